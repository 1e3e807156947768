/*
 * Restricts an element's two attributes to exact XML declaration values.
 */
package fb.tools;

import fb.xml.FBElementImpl;

/**
 * XML declaration in an FBE file
 *
 */
public class XMLDecl extends FBElementImpl {
	
	protected boolean checkAttribute(int i,String aname, String value) {
		// The index is ignored and values must match exactly, so "utf-8" or "1.1" is rejected.
		if (aname.equals("version") && value.equals("1.0"))
			return true;
		else if (aname.equals("encoding") && value.equals("UTF-8"))
			return true;
		else
			return false;
	}

	public String[] getAttributeNames() {
		String[] ans = {"version","encoding"};
		return ans;
	}

}
