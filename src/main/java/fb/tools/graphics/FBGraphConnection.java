package fb.tools.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/** A straight line between the borders of two nodes.
 * Either end may be null; then nothing is drawn. */
public class FBGraphConnection extends FBGraphElement {
	public FBGraphNode src;
	public FBGraphNode dst;

	public FBGraphConnection(FontMetrics fm,FBGraphNode src,FBGraphNode dst) {
		this.src = src;
		this.dst = dst;
		setScaleFactor(fm);
		if (src != null && dst != null)
			setLineBounds(src.getCenter(),dst.getCenter());
	}

	/** Return the midpoint of the end centers. */
	public Point getCenter() {
		if (src == null || dst == null)
			return super.getCenter();
		Point p1 = src.getCenter();
		Point p2 = dst.getCenter();
		return new Point((p1.x+p2.x)/2,(p1.y+p2.y)/2);
	}

	protected boolean isHorizontal() {
		return src != null && dst != null && src.getCenter().y == dst.getCenter().y;
	}

	protected boolean isVertical() {
		return src != null && dst != null && src.getCenter().x == dst.getCenter().x;
	}

	/** Set the hit box to the box spanned by the line, 5 wide if it is
	 * horizontal or vertical. */
	protected void setLineBounds(Point p1,Point p2) {
		int x = Math.min(p1.x,p2.x), y = Math.min(p1.y,p2.y);
		int w = Math.abs(p1.x-p2.x), h = Math.abs(p1.y-p2.y);
		if (isVertical()) {
			x -= 2; w = 5;
		}
		if (isHorizontal()) {
			y -= 2; h = 5;
		}
		setBounds(x,y,w,h);
	}

	/** Draw the line in the current color. */
	public void paint(Graphics g) {
		if (src == null || dst == null)
			return;
		Rectangle r1 = boxOf(src);
		Rectangle r2 = boxOf(dst);
		Point p1 = border(r1,middle(r2));
		Point p2 = border(r2,middle(r1));
		drawLine(g,p1,p2);
		setLineBounds(p1,p2);
	}

	/** The box a line attaches to: the state box of an ECC state,
	 * otherwise the bounds of the node. */
	protected static Rectangle boxOf(FBGraphNode n) {
		if (n instanceof FBGState)
			return ((FBGState)n).nodes[0].getBounds();
		return n.getBounds();
	}

	protected static Point middle(Rectangle r) {
		return new Point(r.x+r.width/2,r.y+r.height/2);
	}

	/** Return the point where the line from the middle of r toward p
	 * leaves r, or p if p is inside r. */
	protected static Point border(Rectangle r,Point p) {
		Point c = middle(r);
		int dx = p.x-c.x, dy = p.y-c.y;
		double t = 1.0;
		if (dx != 0)
			t = Math.min(t,r.width/2.0/Math.abs(dx));
		if (dy != 0)
			t = Math.min(t,r.height/2.0/Math.abs(dy));
		return new Point(c.x+(int)Math.round(t*dx),c.y+(int)Math.round(t*dy));
	}
}
