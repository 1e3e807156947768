/*
 * Holds integer LowerLimit and UpperLimit attributes, both defaulting to 0, and derives a range
 * size from them. Attribute checks require parseable integers and, after the inherited checks, a
 * lower limit no greater than the upper limit.
 */
package fb.tools;

import fb.xml.XMLException;

/**
 * An IEC 61499 class which represents a subrange in an IEC 61499
 * subrange type declaration.
 */
public class Subrange extends FBESpec
{


protected boolean checkAttribute(final int i, final String value)
{
	try
	{
		// Accepts anything Integer.parseInt takes, such as "-3"; "1.5" and "" are rejected.
		Integer.parseInt(value);
		return true;
	}
	catch (NumberFormatException e)
	{
		return false;
	}
}


public void checkAttributes() throws XMLException
{
	super.checkAttributes();

	// The lower limit must not exceed the upper limit.

	if (getLowerLimit()>getUpperLimit())
	{
		// For example, limits 5 and 2 give "Invalid subrange: (5..2)".
		throw new XMLException("Invalid subrange: " + toString());
	}
}


public int getArraySize()
{
	// Inclusive count: limits 0 and 3 give 4, and the defaults 0 and 0 give 1.
	return getUpperLimit() - getLowerLimit() + 1;
}


public String[] getAttributeNames()
{
	final String[] ans = {"LowerLimit", "UpperLimit"};

	return ans;
}


protected String[] getDefaultAttributes()
{
	final String[] ans = {"0", "0"};

	return ans;
}


public int getLowerLimit()
{
	try
	{
		return Integer.parseInt(getAttributeNoException("LowerLimit"));
	}
	catch (NumberFormatException e)
	{
		// An unparseable limit reads as 0 instead of throwing.
		return 0;
	}
}


public int getUpperLimit()
{
	try
	{
		return Integer.parseInt(getAttributeNoException("UpperLimit"));
	}
	catch (NumberFormatException e)
	{
		return 0;
	}
}


public void setLowerLimit(final int n)
{
	setAttributeNoException("LowerLimit", String.valueOf(n));
}


public void setUpperLimit(final int n)
{
	setAttributeNoException("UpperLimit", String.valueOf(n));
}


public String toString()
{
	return "(" + getLowerLimit() + ".." + getUpperLimit() + ')';
}


}
