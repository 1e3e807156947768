package fb.xml;

/**
 * Exception raised while parsing or checking an XML library element.
 */
public class XMLException extends Exception {
	private FBElement element = null;

	private int line = 0;

	/**
	 * Exception without an element.
	 * @param message The message.
	 */
	public XMLException(String message) {
		super(message);
	}

	/**
	 * Exception without an element, at a known line of the XML input.
	 */
	XMLException(String message, int line) {
		super(message);
		this.line = line;
	}

	/**
	 * Exception concerning an element.
	 * @param element The faulty element.
	 * @param message The message.
	 */
	public XMLException(FBElement element, String message) {
		super(message);
		this.element = element;
	}

	/** The faulty element, or <b>null</b>. */
	public FBElement getElement() {
		return element;
	}

	/**
	 * The 1-based XML line of the error: the element's line if there is an
	 * element, otherwise the tokenizer line (0 if unknown).
	 */
	public int getLine() {
		return element != null ? element.getXMLline() : line;
	}
}
