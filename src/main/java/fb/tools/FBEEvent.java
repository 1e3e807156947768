/*
 * Models an event declaration with a name, an optional type and a list of associated variables
 * held as one comma-separated "With" attribute. The list helpers edit that string directly. In XML
 * the attribute is left out, and each entry is written and read as a child With element carrying a
 * Var attribute.
 */
package fb.tools;

import fb.xml.FBElementImpl;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.io.IOException;
import java.util.StringTokenizer;

public class FBEEvent extends FBENamedSpec
{
	/**
	 * Adds a comma only when the list already has entries, so "" plus "A" gives "A" and "A" plus
	 * "B" gives "A,B"; duplicates are not checked.
	 */
	public void addWith(String with)
	{
		String withs = getWiths();
		setWiths(withs.equals("") ? with : withs + ',' + with);
	}

	protected boolean checkAttribute(int i, String aname, String value)
	{
		// A nonempty Type must be an IEC identifier; an empty one falls through to the inherited
		// check.
		if ( aname.equals("Type") && ! value.equals("") )
			return XMLTokenizer.isIECidentifier(value);
		return super.checkAttribute(i, aname, value);
	}

	protected void checkType() throws FBEditParseException, IOException
	{
	}

	public void clearWiths()
	{
		setWiths("");
	}

	/**
	 * Counts commas plus one, so "A,B,C" gives 3 and the empty string gives 0.
	 */
	public int countWiths()
	{
		String withs = getWiths();
		if ( withs.equals("") )
			return 0;
		else
		{
			int n = 1;
			for (int i = 0; i < withs.length(); i++)
				if ( withs.charAt(i) == ',' )
					n++;
			return n;
		}
	}

	public String elementName()
	{
		return "Event";
	}

	public void emit(FBLineWriter p)
	{
		super.emit(p);
		p.print("    ");
		p.print(getName());
		if ( getType().length() > 0 )
			p.print(" : " + getType());
		if ( ! isEmpty() )
			p.print(" WITH " + getWiths());
		p.print(";");
		emitComment(p);
	}

	public String[] getAttributeNames()
	{
		String[] ans = { "Name", "Type", "With", "Comment" };
		return ans;
	}

	public String getType()
	{
		return getAttributeNoException("Type");
	}

	public String getWiths()
	{
		return getAttributeNoException("With");
	}

	public void setWiths(String withs)
	{
		setAttributeNoException("With", withs);
	}

	public boolean hasElements()
	{
		return true;
	}

	public boolean isEmpty()
	{
		return getWiths().equals("");
	}

	public String keyword()
	{
		return "EVENT";
	}

	public String label2()
	{
		return getType().equals("") ? "EVENT" : getType();
	}

	/**
	 * Each nested With element is parsed on its own, and only its Var value is appended to the
	 * list.
	 */
	public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException
	{
		if ( kw.equals("With") )
		{
			With w = new With(this);
			w.parseFrom(p);
			addWith(w.getAttribute("Var"));
			return true;
		}
		else
			return super.parseXMLKeyword(kw, p);
	}

	/**
	 * Rebuilds the list and drops every entry equal to the argument; empty pieces between doubled
	 * commas are dropped too, because the tokenizer skips them.
	 */
	public void removeWith(String with)
	{
		StringTokenizer	toker = new StringTokenizer(getWiths(), ",", false);
		setWiths("");
		while ( toker.hasMoreTokens() )
		{
			String with2 = toker.nextToken();
			if ( ! with2.equals(with) )
			{
				addWith(with2);
			}
		}
	}

	@Override
	public void emitXMLBody(XMLWriter p, String fill)
	{
		for (StringTokenizer e = new StringTokenizer(getWiths(), ","); e.hasMoreTokens(); )
		{
			new With(this, e.nextToken()).emitXML(p, fill);
		}
	}

	public void setType(String newType)
	{
		setAttributeNoException("Type", newType);
	}

	public void emitXMLAttribute(XMLWriter p, String aname, String aval)
	{
		// The With attribute is skipped because emitXMLBody writes the same entries as child
		// elements.
		if ( ! aname.equals("With"))
			super.emitXMLAttribute(p, aname, aval);
	}

	public boolean containsWith(String vname)
	{
		String	withs = getWiths();

		// Matching on comma boundaries keeps "A" from matching inside "AB,C".
		if 		( withs.equals(vname) )								return true; // Single element
		else if	( withs.startsWith(vname + ',') )					return true; // At the beginning
		else if	( withs.endsWith(',' + vname) )						return true; // At the end
		else if	( withs.indexOf("," + vname + ",") > 0 )			return true; // In the middle
		return false; // not found
	}

	public void rename(String oldname, String newname)
	{
		// Commas come back as tokens and pass through unchanged, so only whole entries are
		// replaced: "A,B,A" renaming A to C gives "C,B,C".
		StringTokenizer	t = new StringTokenizer(getWiths(), ",", true);
		StringBuffer	b = new StringBuffer(getWiths().length() + newname.length());

		while ( t.hasMoreTokens() )
		{
			String	s = t.nextToken();
			b.append(s.equals(oldname) ? newname : s);
		}
		setWiths(b.toString());
	}

	public boolean equals(Object obj)
	{
		// Adds the type to the inherited comparison; the with list is not compared.
		if ((obj instanceof FBEEvent) &&
				super.equals(obj) &&
				((FBEEvent)obj).getType().equals(getType()))
			return true;
		else
			return false;
	}

	/**
	 * Element used only to carry one with entry through XML parsing and writing.
	 */
	static class With extends FBElementImpl
	{
		final FBEEvent owner;

		public With(FBEEvent event)
		{
			owner = event;
		}

		public With(FBEEvent event, String s)
		{
			owner = event;
			setAttributeNoException("Var", s);
		}

		public String elementName()
		{
			return "With";
		}

		public String[] getAttributeNames()
		{
			String[] ans = { "Var" };
			return ans;
		}
	}
}
