package fb.tools;

/**
 * An IEC 61499 class which represents a resource
 * used in a system definition.
 */
public class ResourceTypeName extends FBENamedSpec
{


public ResourceTypeName()
{}


public ResourceTypeName(final String s)
{
	super(s);
}


public String elementName()
{
	// Element name is the same as this class's simple name.
	return "ResourceTypeName";
}


}
