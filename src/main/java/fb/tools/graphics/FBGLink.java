package fb.tools.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/** Graph Connection between controlling Segment and Device to be actuated. */
public class FBGLink extends FBGraphConnection
{
	public FBGLink(FontMetrics fm, FBGraphNode seg, FBGraphNode dev)
	{
		super(fm,seg,dev);
	}

	/** Draw the link. */
	public void paint(Graphics g)
	{
		Point sc = src.getCenter();
		Point dc = dst.getCenter();
		Rectangle db = dst.getBounds();
		// Use the edge of the destination box that faces the source.
		int y1 = db.y;
		if (sc.y > dc.y)
			y1 += db.height;
		// Draw the line.
		g.drawLine(dc.x,y1,dc.x,sc.y);
		// Make it 5 wide so it can be selected.
		setBounds(dc.x-2,Math.min(y1,sc.y),5,Math.abs(y1-sc.y));
	}

	/** Return false, because a link is always vertical. */
	protected boolean isHorizontal()
	{
		return false;
	}

	/** Return true, because a link is always vertical. */
	protected boolean isVertical()
	{
		return true;
	}

	/** The link is not moveable. */
	public boolean isMoveable()
	{
		return false;
	}
}
