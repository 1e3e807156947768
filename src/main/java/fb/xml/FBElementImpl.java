package fb.xml;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Base class of the XML elements: a fixed, ordered list of string
 * attributes, parsing from an XMLTokenizer and emission to an XMLWriter.
 */
public abstract class FBElementImpl implements FBElement {
	/**
	 * A global switch, so it affects every element parsed after it is set.
	 */
	private static boolean checkBodyEnabled = true;

	/** Attribute values in name order, created on first access. */
	private String[] values = null;

	/** True if the start tag is (to be) written as &lt;X .../&gt;. */
	private boolean empty = false;

	/**
	 * Stays -1 until the element is parsed or emitted.
	 */
	private int xmlline = -1;

	/**
	 * Enable or disable the call of checkBodyNX() after parsing.
	 * @param b True to enable (the default).
	 */
	public static void setCheckBodyEnabled(boolean b) {
		checkBodyEnabled = b;
	}

	/** True if checkBodyNX() is called after parsing. */
	public static boolean isCheckBodyEnabled() {
		return checkBodyEnabled;
	}

	/**
	 * Write s XML-escaped, without surrounding quotes.
	 * @param p The XML writer.
	 * @param s The text.
	 */
	public static void emitUnquoted(XMLWriter p, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': p.print("&amp;"); break;
			case '<': p.print("&lt;"); break;
			case '>': p.print("&gt;"); break;
			case '"': p.print("&quot;"); break;
			// Line breaks and tabs become character references, because XML normalisation turns
			// raw ones in attribute values into spaces.
			case '\n': p.print("&#10;"); break;
			case '\r': p.print("&#13;"); break;
			case '\t': p.print("&#9;"); break;
			default: p.print(c);
			}
		}
	}

	/** True if both are null or have equal elements in the same order. */
	protected static boolean vectorsEqual(Vector<?> a, Vector<?> b) {
		if (a == b) return true;
		if (a == null || b == null || a.size() != b.size()) return false;
		for (int i = 0; i < a.size(); i++) {
			Object o = a.elementAt(i);
			// Nulls are compared by identity, other elements with equals.
			if (o == null ? b.elementAt(i) != null : !o.equals(b.elementAt(i))) return false;
		}
		return true;
	}

	/** The XML tag; defaults to the simple class name. */
	public String elementName() {
		String n = getClass().getName();
		// Text after the last '.' or '$', so a nested class "a.B$C" gives "C".
		return n.substring(Math.max(n.lastIndexOf('.'), n.lastIndexOf('$')) + 1);
	}

	/** The XML attribute names, in emission order. */
	public abstract String[] getAttributeNames();

	/** Default attribute values in name order; null or missing entries mean "". */
	protected String[] getDefaultAttributes() {
		return null;
	}

	/**
	 * Built once on first access; getAttributeNames must keep its length after that. Names beyond
	 * the defaults array start as "".
	 */
	private String[] values() {
		if (values == null) {
			String[] defaults = getDefaultAttributes();
			values = new String[getAttributeNames().length];
			for (int i = 0; i < values.length; i++) {
				boolean given = defaults != null && i < defaults.length && defaults[i] != null;
				values[i] = given ? defaults[i] : "";
			}
		}
		return values;
	}

	private int indexOf(String name) throws XMLException {
		String[] names = getAttributeNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) return i;
		}
		// Unknown names throw, so parseFrom rejects an XML attribute the element does not declare.
		throw new XMLException(this, "INVALID ATTRIBUTE " + name + " IN " + elementName());
	}

	/** Value of the named attribute. */
	public String getAttribute(String name) throws XMLException {
		return values()[indexOf(name)];
	}

	/** Set the named attribute, without validation. */
	public void setAttribute(String name, String value) throws XMLException {
		// Null is stored as "", so attribute values are never null.
		values()[indexOf(name)] = value == null ? "" : value;
	}

	/** Value of the named attribute, or "" if there is no such attribute. */
	public String getAttributeNoException(String name) {
		try {
			return getAttribute(name);
		} catch (XMLException e) {
			return "";
		}
	}

	/** Set the named attribute, ignoring unknown names. */
	public void setAttributeNoException(String name, String value) {
		try {
			setAttribute(name, value);
		} catch (XMLException e) {
		}
	}

	/** Set every attribute back to its default. */
	public void resetAttributes() {
		// The next access rebuilds every value from getDefaultAttributes.
		values = null;
	}

	public String[] getAttributes() {
		String[] names = getAttributeNames();
		String[] ans = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			ans[i] = getAttributeNoException(names[i]);
		}
		return ans;
	}

	/** Set the attributes from values given in name order. */
	public void setAttributes(String[] vals) {
		String[] names = getAttributeNames();
		// Extra values, or names without a value, are ignored.
		for (int i = 0; i < Math.min(names.length, vals.length); i++) {
			setAttributeNoException(names[i], vals[i]);
		}
	}

	public int getAttributeCount() {
		return getAttributeNames().length;
	}

	public String getAttributeName(int i) throws XMLException {
		String[] names = getAttributeNames();
		if (i < 0 || i >= names.length) {
			throw new XMLException(this, "NO ATTRIBUTE " + i + " IN " + elementName());
		}
		return names[i];
	}

	public String getAttributeAt(int i) throws XMLException {
		return getAttribute(getAttributeName(i));
	}

	public void setAttributeAt(int i, String value) throws XMLException {
		String name = getAttributeName(i);
		// Only this setter validates; setAttribute stores any value.
		if (!checkAttribute(i, name, value)) {
			throw new XMLException(this, "INVALID " + name + " ATTRIBUTE IN "
					+ elementName() + ": \"" + value + "\"");
		}
		setAttribute(name, value);
	}

	/**
	 * Check one attribute value; the default accepts everything.
	 * @param i Index of the attribute in getAttributeNames().
	 */
	protected boolean checkAttribute(int i, String name, String value) {
		return true;
	}

	/** Check every attribute value with checkAttribute(). */
	public void checkAttributes() throws XMLException {
		String[] names = getAttributeNames();
		for (int i = 0; i < names.length; i++) {
			String v = getAttributeNoException(names[i]);
			if (!checkAttribute(i, names[i], v)) {
				throw new XMLException(this, "INVALID " + names[i] + " ATTRIBUTE IN "
						+ elementName() + ": \"" + v + "\"");
			}
		}
	}

	/** Check the parsed body; the default does nothing. */
	public void checkBodyNX() throws XMLException {
	}

	/**
	 * Parse the attributes and the body, after the caller has read
	 * &lt;Name.
	 */
	public void parseFrom(XMLTokenizer p) throws XMLException {
		// Recorded before the attributes are read, so it is the line of the start tag.
		xmlline = p.getLine();
		empty = false;
		// Reads name/value pairs up to ">"; any other one-element token ends a self-closing
		// element, which then has no body.
		for (String[] a = p.nextAttribute(); !a[0].equals(">"); a = p.nextAttribute()) {
			if (a.length == 1) {
				empty = true;
				break;
			}
			setAttribute(a[0], a[1]);
		}
		// Runs after all attributes are set, so the defaults of absent attributes are checked too.
		checkAttributes();
		parseBody(p);
		if (checkBodyEnabled) checkBodyNX();
	}

	/** Parse the child elements up to and including the end tag. */
	public void parseBody(XMLTokenizer p) throws XMLException {
		if (empty) return;
		while (true) {
			String kw = p.nextXMLElement();
			// Any end tag must be this element's own, and it must be followed by '>'.
			if (kw.startsWith("/")) {
				if (!isTerminator(kw)) {
					p.throwError("Expecting </" + elementName() + ">, saw <" + kw + ">");
				}
				if (!p.nextAttribute()[0].equals(">")) {
					p.throwError("Expecting '>' after <" + kw);
				}
				return;
			}
			if (!parseXMLKeyword(kw, p)) p.throwBadKeyword(kw);
		}
	}

	/**
	 * Parse the child element kw, whose &lt;kw has been read.
	 * @return True if handled; the default handles nothing.
	 */
	public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException {
		return false;
	}

	/** True if kw is this element's end tag ("/" + elementName()). */
	public boolean isTerminator(String kw) {
		return kw.equals("/" + elementName());
	}

	/**
	 * Write this element as XML.
	 * @param p The XML writer.
	 * @param fill The indentation.
	 */
	public void emitXML(XMLWriter p, String fill) {
		boolean open = hasElements();
		if (!open) {
			XMLWriter scratch = new XMLWriter();
			empty = false;
			emitXMLHeader(scratch, fill);
			emitXMLBody(scratch, fill + "  ");
			open = scratch.getLine() > 2;
		}
		// An element whose body is empty is written as <X ... /> with no end tag.
		empty = !open;
		// Set before writing, so it is the line of the start tag in p.
		setXMLline(p.getLine());
		emitXMLHeader(p, fill);
		if (open) {
			emitXMLBody(p, fill + "  ");
			emitXMLTrailer(p, fill);
		}
	}

	/** Write the start tag with its attributes. */
	public void emitXMLHeader(XMLWriter p, String fill) {
		p.print(fill);
		p.print('<');
		p.print(elementName());
		String[] names = getAttributeNames();
		for (int i = 0; i < names.length; i++) {
			emitXMLAttribute(p, names[i], getAttributeNoException(names[i]));
		}
		p.println(empty ? " />" : " >");
	}

	/** Write the child elements; the default writes nothing. */
	public void emitXMLBody(XMLWriter p, String fill) {
	}

	/** Write the end tag. */
	public void emitXMLTrailer(XMLWriter p, String fill) {
		p.print(fill);
		p.print("</");
		p.print(elementName());
		p.println('>');
	}

	/** Write name="value", or nothing if the value is empty. */
	public void emitXMLAttribute(XMLWriter p, String name, String value) {
		// Null and empty values are left out, so attributes still at the "" default are not
		// written.
		if (value == null || value.length() == 0) return;
		p.print(' ');
		p.print(name);
		p.print("=\"");
		emitUnquoted(p, value);
		p.print('"');
	}

	/** True if always written with a start and an end tag. */
	public boolean hasElements() {
		return false;
	}

	/** This element as XML text. */
	public String toXMLString() {
		XMLWriter w = new XMLWriter();
		emitXML(w, "");
		return w.toString();
	}

	public int getXMLline() {
		return xmlline;
	}

	/** Set the 1-based XML line of the start tag. */
	public void setXMLline(int n) {
		xmlline = n;
	}

	/** A new element of the same class with the same attributes. */
	public FBElement copy() {
		try {
			// Needs a no-argument constructor, which may be private; a reflection failure becomes
			// a RuntimeException.
			Constructor<? extends FBElementImpl> c = getClass().getDeclaredConstructor();
			c.setAccessible(true);
			FBElementImpl ans = c.newInstance();
			ans.copyFrom(this);
			return ans;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot copy " + elementName(), e);
		}
	}

	/** Copy the attributes that e also has. */
	public void copyFrom(FBElement e) {
		if (!(e instanceof FBElementImpl)) return;
		FBElementImpl src = (FBElementImpl) e;
		List<String> srcNames = Arrays.asList(src.getAttributeNames());
		String[] names = getAttributeNames();
		for (int i = 0; i < names.length; i++) {
			// Only attributes that both classes declare are copied; the others keep their current
			// values.
			if (srcNames.contains(names[i])) {
				setAttributeNoException(names[i], src.getAttributeNoException(names[i]));
			}
		}
	}

	/** Same class and elementsEqual(). */
	public boolean equals(Object o) {
		if (o == this) return true;
		// Exact class match, so an instance of a subclass never equals an instance of its base
		// class.
		if (o == null || o.getClass() != getClass()) return false;
		return elementsEqual((FBElement) o);
	}

	/** Hash of the attribute values, as equals() compares them. */
	public int hashCode() {
		// Uses the same attribute values as elementsEqual, so equal elements hash alike.
		return Arrays.hashCode(getAttributes());
	}

	/** True if the attribute values are equal; e has the same class. */
	protected boolean elementsEqual(FBElement e) {
		return Arrays.equals(getAttributes(), e.getAttributes());
	}

	/** True if every attribute is empty. */
	public boolean isEmpty() {
		String[] vals = getAttributes();
		for (int i = 0; i < vals.length; i++) {
			if (vals[i].length() > 0) return false;
		}
		return true;
	}
}
