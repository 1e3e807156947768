package fb.tools;

/**
 * An IEC 61499 class which represents a function
 * block used in a function block network.
 */
public class FBTypeName extends FBENamedSpec
{


public FBTypeName()
{}


public FBTypeName(final String s)
{
	super(s);
}


public String elementName()
{
	return "FBTypeName";
}


}
