/*
 * Supplies the element base class with the names, defaults and position-based checks for five
 * version attributes. The constructor replaces the default Date with today's date in yyyy-MM-dd
 * form.
 */
package fb.tools;

import fb.xml.FBElementImpl;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VersionInfo extends FBElementImpl {

	public static final SimpleDateFormat formatter
		= new SimpleDateFormat("yyyy-MM-dd");

	public VersionInfo() {
		try {
			// Any failure while setting the date is ignored, so the Date attribute keeps its
			// default value.
			setAttribute("Date",formatter.format(new Date()));
		} catch (Exception e) {
		}
	}
	
	// The first three attributes must be nonempty; Date must parse.
	protected boolean checkAttribute(int i,String name, String value) {
		if (i < 3)
			return value.length() > 0;
		else if (i == 3) {
			try {
				formatter.parse(value);
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return true;
		}
	}

	public String[] getAttributeNames() {
		String[] ans = {"Organization","Version","Author","Date","Remarks"};
		return ans;
	}

	protected String[] getDefaultAttributes() {
		// The default Date uses the same pattern as formatter, so it passes the index-3 check.
		String[] ans = {"Unknown","0.0","Unknown","2000-08-09",""};
		return ans;
	}

}
