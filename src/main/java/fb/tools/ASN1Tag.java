package fb.tools;

import fb.xml.FBElementImpl;
import fb.xml.XMLWriter;

/**
 * Model &lt;ASN1Tag Class=".." Number=".."/&gt; of a data type.
 */
public class ASN1Tag extends FBElementImpl {

	public String elementName() { return "ASN1Tag"; }

	public String[] getAttributeNames() {
		String[] ans = {"Class", "Number"};
		return ans;
	}

	/** Emit nothing while the tag is unset (no Number). */
	public void emitXML(XMLWriter p, String fill) {
		if (getAttributeNoException("Number").length() > 0)
			super.emitXML(p, fill);
	}
}
