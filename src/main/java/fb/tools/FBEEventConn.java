/*
 * Represents an event connection from a source endpoint to a destination endpoint, each an
 * instance name optionally followed by ".port". Both endpoints are stored as string attributes and
 * split on the last dot by getSrc/getSrc2 and getDst/getDst2, which labels, checks and renames
 * rely on. Three drawing offsets are also exposed as attributes. dx1 and dy live in the inherited
 * X and Y, and dx2 in its own field, with -1 meaning unset. checkIn validates the endpoints
 * against a diagram or a type interface.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLWriter;

import java.util.Enumeration;

public class FBEEventConn extends FBESpec
{
	/**
	 * Second horizontal offset; -1 means unset, and then it is not written to XML.
	 */
	private float dx2;

	public FBEEventConn()
	{
		dx2 = -1;
	}

	public FBEEventConn(String src, String dst)
	{
		this();
		setSource(src);
		setDestination(dst);
	}

	protected boolean checkAttribute(int i, String aname, String value)
	{
		// Source and Destination must be nonempty, while any other attribute may be empty. A
		// nonempty offset must parse as a float, and parsing it also stores the value.
		if ( aname.equals("Source") || aname.equals("Destination") )
		{
			if ( value.length() > 0 )
				return true;
			else
				return false;
		}
		else if ( value.length() == 0 )
			return true;
		else if ( aname.equals("dx1") )
		{
			try
			{
				setDx1(Float.valueOf(value).floatValue());
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else if ( aname.equals("dx2") )
		{
			try
			{
				setDx2(Float.valueOf(value).floatValue());
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else if ( aname.equals("dy") )
		{
			try
			{
				setDy(Float.valueOf(value).floatValue());
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else
			return true;
	}

	public void checkIn(FBEFBD1131 fbd) throws XMLException
	{
		// Duplicates are found through equals, which compares only the raw Source and Destination
		// strings.
		for (Enumeration ecs = fbd.enumEventConnections(); ecs.hasMoreElements(); )
		{
			FBEEventConn ec = (FBEEventConn)ecs.nextElement();
			if ( (ec != this) && ec.equals(this) )
				throw new FBEditParseException(this, "DUPLICATE EVENT CONNECTION");
		}

		// Only a qualified source is checked against an instance. A plug's ports are reversed, so
		// it must name an event input there, while an ordinary instance must name an event output.
		if ( ! getSrc2().equals("") )
		{
			FBEInstantiation fb1 = fbd.fbNamed(getSrc());
			if ( fb1 == null )
				throw new FBEditParseException(this, "NO SUCH FB: " + getSrc());
			FBELibrarySpec fbt = FBELibrarySpec.get(fb1.getType(), false);
			FBEEvent evt = fbd.isPlug(fb1) ? fbt.eventInputNamed(getSrc2()) : fbt.eventOutputNamed(getSrc2());
			if ( evt == null )
				throw new FBEditParseException(this, "NO SUCH EVENT OUTPUT: " + getSrc() + "." + getSrc2());
		}

		if ( ! getDst2().equals("") )
		{
			FBEInstantiation	fb1 = fbd.fbNamed(getDst());
			if ( fb1 == null )
				throw new FBEditParseException(this, "NO SUCH FB: " + getDst());
			FBELibrarySpec fbt = FBELibrarySpec.get(fb1.getType(), false);
			FBEEvent evt = fbd.isPlug(fb1) ? fbt.eventOutputNamed(getDst2()) : fbt.eventInputNamed(getDst2());
			if ( evt == null )
				throw new FBEditParseException(this, "NO SUCH EVENT INPUT: " + getDst() + "." + getDst2());
		}
	}

	public void checkIn(FBELibrarySpec spec) throws FBEditParseException
	{
		// An unqualified source refers to the type's own interface, so it must be one of its event
		// inputs. An unqualified destination must likewise be one of its event outputs.
		if ( getSrc2().equals("") )
		{
			FBEEvent evt = spec.eventInputNamed(getSrc());
			if ( evt == null )
				throw new FBEditParseException(this, "NO SUCH EVENT INPUT: " + getSrc());
		}

		if ( getDst2().equals("") )
		{
			FBEEvent evt = spec.eventOutputNamed(getDst());
			if ( evt == null )
				throw new FBEditParseException(this, "NO SUCH EVENT OUTPUT: " + getDst());
		}
	}

	/**
	 * Returns a copy of this connection, including its dx2 offset.
	 *
	 * @return     a copy of this instance.
	 */
	public FBElement copy()
	{
		FBEEventConn ans = (FBEEventConn)super.copy();
		// dx2 is kept in its own field rather than in X/Y like dx1 and dy, so it is set on the
		// copy here.
		ans.dx2 = dx2;
		return ans;
	}

	public String elementName()
	{
		return "Connection";
	}

	public void emit(FBLineWriter p)
	{
		super.emit(p);
		p.print("    ");
		p.print(label());
		p.print(" TO ");
		p.print(label2());
		p.print(" ;");
		emitComment(p);
	}

	@Override
	public void emitXMLAttribute(XMLWriter p, String aname, String aval)
	{
		if ( aname.equals("dx1") )
		{
			if ( getDx1() >= 0 )
				super.emitXMLAttribute(p, aname, format(getDx1()));
		}
		else if ( aname.equals("dx2") )
		{
			if ( getDx2() >= 0 )
				super.emitXMLAttribute(p, aname, format(getDx2()));
		}
		else if ( aname.equals("dy") )
		{
			// dy is written only when dx2 is set and dy is nonzero.
			if ( getDx2() >= 0 && getDy() != 0 )
				super.emitXMLAttribute(p, aname, format(getDy()));
		}
		else
			super.emitXMLAttribute(p, aname, aval);
	}

	/**
	 * Compares this object against the specified object. The result 
	 * is <tt>true</tt> if and only if the argument is not <tt>null</tt> 
	 * and is a <tt>FBEEventConn</tt> with the same value of
	 * source and destination.
	 *
	 * @param   obj   the object to compare this <tt>FBEEventConn</tt> against.
	 * @return  <code>true</code> if the objects are the same;
	 *          <code>false</code> otherwise.
	 */
	public boolean equals(Object obj)
	{
		if ( obj instanceof FBEEventConn
				&& getSource().equals(((FBEEventConn)obj).getSource())
				&& getDestination().equals(((FBEEventConn)obj).getDestination()) )
					return true;
		else
				return false;
	}

	public String getAttribute(String attName) throws XMLException
	{
		// For the three offsets the value comes from X, Y or dx2, not from stored text. A negative
		// value becomes the empty string. The result is written back through setAttribute, so the
		// stored text follows the numeric value.
		float n = -1f;
		boolean found = false;
		if ( attName.equals("dx1") )
		{
			n = getDx1();
			found = true;
		}
		else if ( attName.equals("dx2") )
		{
			n = getDx2();
			found = true;
		}
		else if ( attName.equals("dy") )
		{
			n = getDy();
			found = true;
		}
		if ( ! found )
			return super.getAttribute(attName);

		String att = n < 0 ? "" : format(n);
		setAttribute(attName, att);
		return att;
	}

	public String[] getAttributeNames()
	{
		String[] names = { "Source", "Destination", "Comment", "dx1", "dx2", "dy" };
		return names;
	}

	public String[] getDefaultAttributes()
	{
		// Defaults line up by position with getAttributeNames: dx1 "2", dx2 "0", dy "0".
		String[] defaults = { "Source", "Destination", "", "2", "0", "0" };
		return defaults;
	}

	public String getDst()
	{
		String dest = getAttributeNoException("Destination");
		// Splits on the last dot: "F1.EI" gives "F1", "EI" gives "EI", and ".EI" gives "".
		int n = dest.lastIndexOf('.');
		if ( n < 0 )
			return dest;
		else if ( n == 0 )
			return "";
		else
			return dest.substring(0,n);
	}

	public String getDst2()
	{
		String dest = getAttributeNoException("Destination");
		int n = dest.lastIndexOf('.');
		// A missing dot or a trailing dot yields no port, so "F1." gives "".
		if ( n < 0 || n > dest.length() - 2 )
			return "";
		else
			return dest.substring(n + 1);
	}

	public float getDx1()
	{
		return getX();
	}

	public float getDx2()
	{
		return dx2;
	}

	public float getDy()
	{
		return getY();
	}

	public String getSrc()
	{
		String s = getAttributeNoException("Source");
		// With no port the whole source is the name. This keeps a constant such as "1.5" intact
		// instead of splitting it at its decimal point.
		if ( getSrc2().equals("") )
			return s;
		else
		{
			int n = s.lastIndexOf('.');
			if ( n < 0 )
				return s;
			else if ( n == 0 )
				return "";
			else
				return s.substring(0, n);
		}
	}

	public String getSrc2()
	{
		String s = getAttributeNoException("Source");
		if (s.length() == 0)
			return s;
		// Sources beginning with a quote, parenthesis, bracket or "16#", or that parse as a
		// number, are constants and have no port.
		char start = s.charAt(0);
		if (start == '"' || start == '\'' || start == '(' || start == '[' || s.startsWith("16#") )
			return ""; // is a constant
		try
		{
			new Double(s);
			return ""; // is a Double constant
		}
		catch (NumberFormatException e)
		{
		}
		int n = s.lastIndexOf('.');
		if ( n < 0 || n > s.length() - 2 )
			return "";
		else
			return s.substring(n + 1);
	}

	public String keyword()
	{
		return "EVENT_CONNECTION";
	}

	public String label()
	{
		return getSrc2().equals("") ? getSrc() : getSrc() + '.' + getSrc2();
	}

	public String label2()
	{
		return getDst2().equals("") ? getDst() : getDst() + '.' + getDst2();
	}

	public void setAttribute(String attName, String attValue) throws XMLException
	{
		// An unparseable offset is stored as -1, that is unset. The raw text is still passed on to
		// the superclass.
		if ( attName.equals("dx1") )
		{
			try
			{
				setDx1(Float.valueOf(attValue).floatValue());
			}
			catch (Exception e)
			{
				setDx1(-1);
			}
		}
		else if ( attName.equals("dx2") )
		{
			try
			{
				setDx2(Float.valueOf(attValue).floatValue());
			}
			catch (Exception e)
			{
				setDx2(-1);
			}
		}
		else if ( attName.equals("dy") )
		{
			try
			{
				setDy(Float.valueOf(attValue).floatValue());
			}
			catch (Exception e)
			{
				setDy(-1);
			}
		}
		super.setAttribute(attName, attValue);
	}

	public void setDx1(float newDx1)
	{
		setX(newDx1);
	}

	public void setDx2(float newDx2)
	{
		dx2 = newDx2;
	}

	public void setDy(float newDy)
	{
		setY(newDy);
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer(keyword());
		buff.append(" ").append(getSrc());
		if ( ! getSrc2().equals("") )
			buff.append(".").append(getSrc2());
		buff.append(" TO ").append(getDst());
		if ( ! getDst2().equals("") )
			buff.append(".").append(getDst2());
		return buff.toString();
	}

	public String getSource()
	{
		return getAttributeNoException("Source");
	}

	public String getDestination()
	{
		return getAttributeNoException("Destination");
	}

	public void setSource(String s)
	{
		setAttributeNoException("Source", s);
	}

	public void setDestination(String s)
	{
		setAttributeNoException("Destination", s);
	}

	public void rename(String oldname, String newname)
	{
		// Only one endpoint is changed: the source if it matches, otherwise the destination.
		if ( getSource().equals(oldname) )
			setSource(newname);
		else if ( getDestination().equals(oldname) )
			setDestination(newname);
	}

	public void rename(FBEInstance fb1, String oldname)
	{
		String	newname = fb1.getName();

		// Only qualified endpoints whose instance part equals oldname are rewritten. For example,
		// "OLD.EO" becomes "NEW.EO", keeping the port.
		String	src2 = getSrc2();
		if ( src2.length() > 0 && getSrc().equals(oldname) )
		{
			setSource(newname + "." + src2);
		}

		String	dst2 = getDst2();
		if ( dst2.length() > 0 && getDst().equals(oldname) )
		{
			setDestination(newname + "." + dst2);
		}
	}
}
