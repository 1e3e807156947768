package fb.tools;

import fb.xml.FBElementImpl;

public class FBIdentification extends FBElementImpl
{
public String elementName()
{
	return "Identification";
}


public String[] getAttributeNames()
{
	// XML attributes in the order in which they must
	// appear in the XML file.
	final String[] ans =
	{
		"Standard", "Classification", "ApplicationDomain", "Function",
		"Type",  "Description"
	};

	return ans;
}


protected String[] getDefaultAttributes()
{
	final String[] ans =
	{
		"IEC 61499-1", "", "", "", "", ""
	};
	return ans;
}


}
