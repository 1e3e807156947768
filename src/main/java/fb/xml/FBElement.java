package fb.xml;

/**
 * An XML element with an ordered list of named string attributes.
 */
public interface FBElement {

	/** Number of attributes. */
	int getAttributeCount();

	/** Name of attribute <code>i</code>. */
	String getAttributeName(int i) throws XMLException;

	/** Value of attribute <code>i</code>. */
	String getAttributeAt(int i) throws XMLException;

	/** Check and set the value of attribute <code>i</code>. */
	void setAttributeAt(int i, String value) throws XMLException;

	/** A new array of the attribute values, in name order. */
	String[] getAttributes();

	/** 1-based line of the start tag in the XML text, or -1. */
	int getXMLline();
}
