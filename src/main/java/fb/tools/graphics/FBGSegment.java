/*
 * Draws a segment as a labelled bar with pointed ends, sized from its label and its dx1 spacing,
 * which initBox writes back.
 */
package fb.tools.graphics;

import fb.tools.FBESegment;
import fb.tools.FBEditParseException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public class FBGSegment extends FBGraphNode
{
	public FBGSegment(FBESegment seg, FontMetrics fm)
	{
		super(seg,fm);
	}

	/** Initialize the picture to be drawn for this Segment. */
	protected void initBox(FontMetrics fm)
	{
		// The centre is saved first so the resized box grows evenly around it.
		Point p = getCenter();
		super.initBox(fm);
		Dimension d = getSize();
		int w = d.width+20;
		FBESegment seg = (FBESegment)decl;
		// Make Segment wide enough to include dx1 spacing.
		try
		{ w = Math.max(w,unscale(seg.getDx1()));
		  seg.setDx1(scale(w));
		} catch (FBEditParseException e) {}
		setSize(w,d.height+10);
		setCenter(p.x,p.y);
	}

	/** Drawing function. */
	public void paint(Graphics g)
	{
		if (decl == null)
		{
			return;
		}
		Rectangle r = getBounds();
		String txt = label();
		g.setColor(Color.white);
		g.fillRect(r.x,r.y+5,r.width,r.height-10);
		// Draw the poly-hexagon shaped outline.
		int[] xp = new int[10];
		int[] yp = new int[10];
		// The tips sit at mid-height on both ends; between x+10 and width-10 the band is 5 pixels
		// shorter at the top and bottom.
		xp[0] = r.x; yp[0] = r.y+r.height/2;
		xp[1] = r.x+10; yp[1] = r.y;
		xp[2] = xp[1]; yp[2] = yp[1]+5;
		xp[3] = r.x+r.width-10; yp[3] = yp[2];
		xp[4] = xp[3]; yp[4] = yp[1];
		xp[5] = r.x+r.width; yp[5] = yp[0];
		xp[6] = xp[3]; yp[6] = r.y+r.height;
		xp[7] = xp[6]; yp[7] = yp[6]-5;
		xp[8] = xp[1]; yp[8] = yp[7];
		xp[9] = xp[8]; yp[9] = yp[6];
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(fill);
		g2.fillPolygon(xp,yp,10);
		g2.setColor(Color.black);
		g2.drawPolygon(xp,yp,10);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		FontMetrics fm = g.getFontMetrics();
		// The baseline (height+maxAscent)/2 centres the text vertically; e.g. a height of 30 and
		// an ascent of 12 give r.y+21.
		g.drawString(txt,r.x+(r.width-fm.stringWidth(txt))/2,r.y+(r.height+fm.getMaxAscent())/2);
	}
}
