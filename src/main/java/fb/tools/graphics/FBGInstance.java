package fb.tools.graphics;

import fb.tools.FBEInstantiation;
import fb.tools.FBELibrarySpec;
import fb.tools.FBEditParseException;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

/** Class to represent an IEC 61499 Function Block instance as a DFB. */
public class FBGInstance
	extends FBGCompositeNode
{
	/** Construct a DFB picture, not reversed and without parameters shown.
	 */
	public FBGInstance(FBEInstantiation de, FBELibrarySpec fbt, FontMetrics fm)
	{
		this(de,fbt,fm,false,false);
	}

	/** Construct a DFB picture populated by the supplied instance and type information */
	public FBGInstance(FBEInstantiation de, FBELibrarySpec fbt, FontMetrics fm, boolean reversed, boolean showParams)
	{
		super(de,fm);
		fbType = fbt;
		if (fbt != null)
			initBox2(fm,reversed,showParams);
	}

	/** Add the elements connected to the inner type nodes to the drag list. */
	public void addDragElements(Vector conns, Vector dragList)
	{
		FBGraphNode[] typeNodes = ((FBGFBNode)nodes[0]).nodes;
		Enumeration e = conns.elements();
		while (e.hasMoreElements())
		{
	 		FBGraphConnection conn = (FBGraphConnection)e.nextElement();
			if (conn instanceof FBGraphConn3)
				continue;
			for (int j=0; j<typeNodes.length; j++)
				if (conn.src == typeNodes[j])
				{
					if (conn.src == conn.dst)
						dragList.addElement(conn);
					else
						dragList.addElement(conn.dst);
					break;
				} else {
					if (conn.dst == typeNodes[j])
					{
						dragList.addElement(conn.src);
					}
				}
		}
	}

	/** Return a reference to the FBType for this DFB. */
	public FBELibrarySpec getType()
	{
		return fbType;
	}

	/** Initialize the picture to be drawn for this DFB. */
	protected void initBox2(FontMetrics fm, boolean reversed, boolean showParams)
	{
		nodes = new FBGraphNode[2];
		nodes[0] = new FBGFBNode(fbType,fm,reversed,showParams);	// Function Block shape.
		nodes[1] = new FBGraphNode(decl,fm,0);		// Name entry field.
		Dimension d0 = nodes[0].getSize();
		Dimension d1 = nodes[1].getSize();
		setSize(d0.width,d0.height+d1.height);
		nodes[0].moveBy(0,d1.height);
		nodes[1].moveBy((d0.width-d1.width)/2,0);
	}

	/** Find the inner box with the given name.
	 * @param s	The name of the data element (variable or event,
	 * 	or adapter name).
	 */
	public FBGraphNode nodeNamed(String s)
	{
		return nodes[0].nodeNamed(s);
	}

	/** Set the declarations X and Y positions based on the origin of this Graph Node. */
	public void updateXY()
	{
		if (decl == null)
			return;
		Point p = getLocation();
		try
		{
			decl.setX(scale(p.x));
			decl.setY(scale(p.y));
		} catch(FBEditParseException e)
				{}
	}

	/** A reference to the type definition for this DFB. */
	protected FBELibrarySpec fbType;

}
