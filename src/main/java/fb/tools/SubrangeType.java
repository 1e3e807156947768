/*
 * Represents a subrange type, made of a BaseType attribute restricted to eight integer type names
 * plus a nested Subrange element that holds the limits. checkBodyNX creates a value of the base
 * type and initializes it with each limit and any initial value, to test that they fit.
 * parseXMLKeyword fills the existing Subrange from a Subrange child, and both emit forms write
 * that same object.
 */
package fb.tools;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

/**
 * An IEC 61499 class which represents an subrange type
 * declaration.
 */
public class SubrangeType extends FBESubType
{
	private Subrange range = new Subrange();

	public SubrangeType()
	{}


	public SubrangeType(final String baseType)
	{
		setAttributeNoException("BaseType", baseType);
	}


	protected boolean checkAttribute(final int i, final String aname, final String value)
	{
		if (aname.equals("BaseType"))
		{
			// Bars around the name force an exact match, so "INT" passes while "NT" fails even
			// though it is a substring.
			final String types = "|SINT|INT|DINT|LINT|USINT|UINT|UDINT|ULINT|";

			if (types.indexOf("|" + value + "|")>=0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return super.checkAttribute(i, aname, value);
		}
	}


	public void checkBodyNX() throws XMLException
	{
		try
		{
			final ANY v = ANY.createVar(getBaseType());

			// Check for unrecoverable error in subrange.
			// Examples: unknown identifiers SL and SU in
			//           ARRAY [SL..SU] OF REAL

			v.initialize(range.getAttribute("LowerLimit"));
			v.initialize(range.getAttribute("UpperLimit"));

			final String iv = getInitialValue();

			if (iv.length()>0)
				v.initialize(iv); // check for recoverable error
		}
		catch (FBDataTypeException e)
		{
			// Any data-type error from the base type, a limit or the initial value is reported as
			// one XMLException carrying its message.
			throw new XMLException(e.getMessage());
		}
	}


	protected boolean elementsEqual(final FBElement element)
	{
		final SubrangeType st = (SubrangeType)element;

		if (   super.elementsEqual(element)
			&& range         .equals(st.range))
		{
			return true;
		}

		return false;
	}


	public void emit(final FBLineWriter p)
	{
		// Prints e.g. "    INT(0..3) := 1 ;", taking the range text from Subrange.toString.
		p.print("    " + getBaseType() + getRange());

		if (!getInitialValue().equals(""))
		{
			p.print(" := " + getInitialValue());
		}

		p.print(" ;");
		emitComment(p);
	}


	public void emitXMLBody(final XMLWriter p, final String fill)
	{
		getRange().emitXML(p, fill);
	}


	public String[] getAttributeNames()
	{
		final String[] ans = {"BaseType", "InitialValue", "Comment"};

		return ans;
	}


	public Subrange getRange()
	{
		// Returns the live Subrange, so changes to it change this type.
		return range;
	}


	public boolean hasElements()
	{
		return true;
	}


	public boolean parseXMLKeyword(final String kw, final XMLTokenizer p) throws XMLException
	{
		if (kw.equals("Subrange"))
		{
			range.parseFrom(p);
			return true;
		}

		return super.parseXMLKeyword(kw, p);
	}


}
