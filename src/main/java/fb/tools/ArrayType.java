/*
 * Models an array type declaration read from XML. Each Subrange child is parsed into a list in
 * document order, and that list drives the element count, the XML output and the textual ARRAY
 * form. Initial values are stored under the InitialValues attribute rather than InitialValue, so
 * the getter and setter are pointed there.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An IEC 61499 class which represents an array type declaration.
 */
public class ArrayType extends FBESubType {

	private Vector<Subrange> subranges = new Vector<Subrange>(2);

	public String elementName() { return "ArrayType"; }

	public String[] getAttributeNames() {
		String[] ans = {"BaseType", "InitialValues", "Comment"};
		return ans;
	}

	/** The number of elements: the product of the subrange sizes. */
	public int getArraySize() {
		// With no subranges the size is 0, not the empty product 1.
		if (subranges.isEmpty())
			return 0;
		// The subrange sizes are multiplied in turn, so subranges of sizes 3 and 4 give 12.
		int n = 1;
		Enumeration<Subrange> e = subranges.elements();
		while (e.hasMoreElements())
			n *= e.nextElement().getArraySize();
		return n;
	}

	/** Arrays keep their initial values in "InitialValues". */
	public String getInitialValue() {
		return getAttributeNoException("InitialValues");
	}

	public void setInitialValue(String value) {
		setAttributeNoException("InitialValues", value);
	}

	public boolean hasElements() { return true; }

	public boolean parseXMLKeyword(String kw, XMLTokenizer p)
		throws XMLException {
		if (kw.equals("Subrange")) {
			Subrange r = new Subrange();
			r.parseFrom(p);
			subranges.addElement(r);
			return true;
		}
		return super.parseXMLKeyword(kw, p);
	}

	public void emitXMLBody(XMLWriter p, String fill) {
		Enumeration<Subrange> e = subranges.elements();
		while (e.hasMoreElements())
			e.nextElement().emitXML(p, fill);
	}

	public void emit(FBLineWriter p) {
		// Subranges 0..2 and 1..4 over INT print as "    ARRAY [0..2, 1..4] OF INT ;", with " :=
		// [...]" added before the semicolon when initial values are set.
		StringBuffer s = new StringBuffer("    ARRAY [");
		Enumeration<Subrange> e = subranges.elements();
		while (e.hasMoreElements()) {
			Subrange r = e.nextElement();
			s.append(r.getLowerLimit()).append("..").append(r.getUpperLimit());
			// The separator is checked after each subrange, so it goes only between bounds and
			// never after the last one.
			if (e.hasMoreElements())
				s.append(", ");
		}
		s.append("] OF ").append(getBaseType());
		if (getInitialValue().length() > 0)
			s.append(" := [").append(getInitialValue()).append(']');
		p.print(s.append(" ;").toString());
		emitComment(p);
	}
}
