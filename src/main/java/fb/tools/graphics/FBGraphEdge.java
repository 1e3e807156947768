package fb.tools.graphics;

import fb.tools.FBESpec;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/** A connection with a label box, e.g. an ECC transition with its
 * condition, drawn src -> box -> dst with an arrowhead at dst.
 * If src == dst it is a stub: the box is joined to the node by one
 * line, e.g. a constant or a source shown at an input.
 * With an empty label it is a plain arrow from src to dst. */
public class FBGraphEdge extends FBGraphConnection {
	public FBGraphEdge(FBESpec de,FontMetrics fm,FBGraphNode src,FBGraphNode dst) {
		super(fm,src,dst);
		decl = de;
		// Before setBounds, the superclass gives the midpoint between the nodes, and the box is
		// centred there; after that, getCenter is the box centre.
		Point c = super.getCenter();
		// 4 px wider and 2 px taller than the text; e.g. a label 30 px wide gives a 34 px box.
		int w = fm.stringWidth(label())+4;
		int h = fm.getHeight()+2;
		setBounds(c.x-w/2,c.y-h/2,w,h);
	}

	/** Return the center of the label box. */
	public Point getCenter() {
		Rectangle r = getBounds();
		return new Point(r.x+r.width/2,r.y+r.height/2);
	}

	/** The label box follows its node exactly when dragged. */
	public boolean isMoveable() {
		return false;
	}

	/** Store the label position; a stub has none of its own. */
	public void updateXY() {
		// A stub's box has no stored position of its own.
		if (src != dst)
			super.updateXY();
	}

	/** Draw the lines and the label in the current color. */
	public void paint(Graphics g) {
		// An edge that has lost an end draws nothing.
		if (src == null || dst == null)
			return;
		Rectangle rs = boxOf(src);
		Rectangle rd = boxOf(dst);
		String s = label();
		if (s.length() == 0) {
			drawArrow(g,border(rs,middle(rd)),border(rd,middle(rs)));
			return;
		}
		Rectangle r = getBounds();
		if (src == dst)
			drawLine(g,border(r,middle(rd)),border(rd,middle(r)));
		else {
			drawLine(g,border(rs,middle(r)),border(r,middle(rs)));
			drawArrow(g,border(r,middle(rd)),border(rd,middle(r)));
		}
		FontMetrics fm = g.getFontMetrics();
		// The text is centred in the box; the baseline is placed from the ascent.
		g.drawString(s,r.x+(r.width-fm.stringWidth(s))/2,
			r.y+(r.height-fm.getHeight())/2+fm.getAscent());
	}

	/** Draw a line from p1 to p2 with an arrowhead at p2. */
	private void drawArrow(Graphics g,Point p1,Point p2) {
		drawLine(g,p1,p2);
		double d = p1.distance(p2);
		// Below 1 px there is no direction to point the head, and the division below would blow
		// up.
		if (d < 1)
			return;
		// Unit vector from p1 to p2.
		double ux = (p2.x-p1.x)/d, uy = (p2.y-p1.y)/d;
		int[] x = new int[3];
		int[] y = new int[3];
		x[0] = p2.x; y[0] = p2.y;
		// The head reaches 7 px back along the line and 3 px to each side; e.g. pointing right it
		// is (x-7, y+3) and (x-7, y-3).
		x[1] = (int)Math.round(p2.x-7*ux-3*uy); y[1] = (int)Math.round(p2.y-7*uy+3*ux);
		x[2] = (int)Math.round(p2.x-7*ux+3*uy); y[2] = (int)Math.round(p2.y-7*uy-3*ux);
		g.fillPolygon(x,y,3);
	}
}
