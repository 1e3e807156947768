/*
 * Models an enumerated type declaration. EnumeratedValue children are parsed into a named list in
 * document order and written back as XML children. In the textual form they are printed as a
 * parenthesized, comma-separated list of names with an optional initial value.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;

/**
 * An IEC 61499 class which represents an enumerated type
 * declaration.
 */
public class EnumeratedType extends FBESubType {

	private FBENamedList values = new FBENamedList(8);

	public String elementName() { return "EnumeratedType"; }

	public String[] getAttributeNames() {
		String[] ans = {"InitialValue", "Comment"};
		return ans;
	}

	/** The EnumeratedValue elements. */
	public FBENamedList getEnumValues() { return values; }

	public boolean hasElements() { return true; }

	public boolean parseXMLKeyword(String kw, XMLTokenizer p)
		throws XMLException {
		if (kw.equals("EnumeratedValue")) {
			FBEnumeratedValue v = new FBEnumeratedValue();
			v.parseFrom(p);
			values.add(v);
			return true;
		}
		return super.parseXMLKeyword(kw, p);
	}

	public void emitXMLBody(XMLWriter p, String fill) {
		Enumeration e = values.elements();
		while (e.hasMoreElements())
			((FBEnumeratedValue) e.nextElement()).emitXML(p, fill);
	}

	public void emit(FBLineWriter p) {
		// Values RED and GREEN with initial value RED print as "    (RED, GREEN) := RED ;".
		StringBuffer s = new StringBuffer("    (");
		Enumeration e = values.elements();
		while (e.hasMoreElements()) {
			s.append(((FBEnumeratedValue) e.nextElement()).getName());
			// The separator goes only between names, so the list has no trailing comma.
			if (e.hasMoreElements())
				s.append(", ");
		}
		s.append(')');
		if (getInitialValue().length() > 0)
			s.append(" := ").append(getInitialValue());
		p.print(s.append(" ;").toString());
		emitComment(p);
	}
}
