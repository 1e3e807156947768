/*
 * Represents a function block network that reads its event and adapter connection sections from
 * XML. Each section is a flat run of `Connection` elements closed by its own end tag. The network
 * counts as empty only when the inherited content and all connection, plug and socket lists are
 * empty. `addTags` walks the blocks, following nested resources into their own networks.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;

import java.util.Enumeration;

public class FBEFBD extends FBEFBD1131
{
	public String elementName()
	{
		return "FBNetwork";
	}

	public Enumeration getAllFBs()
	{
		return new FBEnumerator(this);
	}

	/**
	 * Each check needs only one element to exist, so any single connection, plug or socket makes
	 * the network non-empty.
	 */
	public boolean isEmpty()
	{
		if ( ! super.isEmpty() )
			return false;

		if ( enumEventConnections().hasMoreElements() )
			return false;
		if ( enumAdapterConnections().hasMoreElements() )
			return false;

		if ( enumPlugs().hasMoreElements() )
			return false;
		if ( enumSockets().hasMoreElements() )
			return false;

		return true;
	}

	/**
	 * One parser serves plain, resource and device networks, so any of their three closing tags
	 * ends the parse.
	 */
	public boolean isTerminator(String kw)
	{
		if ( kw.equals("/FBNetwork") || kw.equals("/ResourceFBNetwork") || kw.equals("/DeviceFBNetwork") )
			return true;
		else
			return false;
	}

	/**
	 * Reads elements until the closing tag; anything other than `Connection` aborts with an
	 * exception. `nextAttribute` is called once the end tag is seen, mirroring the call made
	 * before the loop in `parseXMLKeyword`.
	 */
	protected void parseAdapterConnections(XMLTokenizer p) throws XMLException
	{
		for (String kw = p.nextXMLElement(); ! kw.equals("/AdapterConnections"); kw = p.nextXMLElement())
		{
			if ( kw.equals("Connection") )
			{
				FBEAdapterConn conn = new FBEAdapterConn();
				conn.parseFrom(p);
				addAdapterConnection(conn);
			}
			else
			{
				throw new XMLException("Expecting Connection, saw " + kw);
			}
		}
		p.nextAttribute();
	}

	protected void parseEventConnections(XMLTokenizer p) throws XMLException
	{
		for (String kw = p.nextXMLElement(); ! kw.equals("/EventConnections"); kw = p.nextXMLElement())
		{
			if ( kw.equals("Connection") )
			{
				FBEEventConn conn = new FBEEventConn();
				conn.parseFrom(p);
				addEventConnection(conn);
			}
			else
			{
				throw new XMLException("Expecting Connection, saw " + kw);
			}
		}
		p.nextAttribute();
	}

	public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException
	{
		if ( kw.equals("EventConnections") )
		{
			p.nextAttribute();
			parseEventConnections(p);
			return true;
		}
		else if ( kw.equals("AdapterConnections") )
		{
			p.nextAttribute();
			parseAdapterConnections(p);
			return true;
		}
		return super.parseXMLKeyword(kw, p);
	}

	/**
	 * The resource type comes from the library entry for `res` and is used for every direct
	 * instance here. A nested resource instead recurses into the network that shares its own name,
	 * passing itself as the new `res`. Elements that are neither resources nor instances are
	 * ignored.
	 */
	public void addTags(TagList ans, FBEResource res) throws XMLException
	{
		FBEResourceType restype = (FBEResourceType)FBELibrarySpec.get(res.getType(), false);
		for (Enumeration e = enumFBs(); e.hasMoreElements(); )
		{
			Object obj = e.nextElement();
			if (obj instanceof FBEResource)
			{
				FBEResource res2 = (FBEResource)obj;
				FBEFBD fbd = (FBEFBD)res2.fbdNamed(res2.getName());
				fbd.addTags(ans, res2);
			}
			else if ( obj instanceof FBEInstance )
			{
				ans.addFB((FBEInstance)obj, this, restype);
			}
		}
	}
}
