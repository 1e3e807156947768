package fb.tools;

import fb.xml.FBElementImpl;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Model &lt;CompilerInfo header=".." classdef=".."&gt; with its
 * &lt;Compiler&gt; children.
 */
public class CompilerInfo extends FBElementImpl {

	/** Model &lt;Compiler Language Vendor Product Version/&gt;. */
	public static class Compiler extends FBElementImpl {

		public String elementName() { return "Compiler"; }

		public String[] getAttributeNames() {
			String[] ans = {"Language", "Vendor", "Product", "Version"};
			return ans;
		}
	}

	private Vector<Compiler> compilers = new Vector<Compiler>(2);

	public String elementName() { return "CompilerInfo"; }

	public String[] getAttributeNames() {
		String[] ans = {"header", "classdef"};
		return ans;
	}

	public boolean hasElements() { return true; }

	/** True if there are no attributes and no compilers. */
	public boolean isEmpty() {
		return getAttributeNoException("header").length() == 0
			&& getAttributeNoException("classdef").length() == 0
			&& compilers.isEmpty();
	}

	/** The Compiler elements. */
	public Vector<Compiler> getCompilers() { return compilers; }

	/**
	 * The package named by the <b>package</b> statement in the header
	 * attribute, or "fb.rt" if there is none.
	 */
	public String getPackage() {
		StringTokenizer t = new StringTokenizer(getAttributeNoException("header"), " \t\r\n;");
		while (t.hasMoreTokens())
			if (t.nextToken().equals("package") && t.hasMoreTokens())
				return t.nextToken();
		return "fb.rt";
	}

	public boolean parseXMLKeyword(String kw, XMLTokenizer p)
		throws XMLException {
		if (kw.equals("Compiler")) {
			Compiler c = new Compiler();
			c.parseFrom(p);
			compilers.addElement(c);
			return true;
		}
		return super.parseXMLKeyword(kw, p);
	}

	public void emitXMLBody(XMLWriter p, String fill) {
		Enumeration<Compiler> e = compilers.elements();
		while (e.hasMoreElements())
			e.nextElement().emitXML(p, fill);
	}
}
