package fb.tools;

/**
 * An IEC 61499 class which represents an enumerated value
 * declaration.
 *
 */
public class FBEnumeratedValue extends FBENamedSpec
{


public FBEnumeratedValue()
{}


public FBEnumeratedValue(final String nm)
{
	super(nm);
}


public String elementName()
{
	return "EnumeratedValue";
}


public String[] getAttributeNames()
{
	final String[] ans = {"Name", "Comment"};

	return ans;
}


}
