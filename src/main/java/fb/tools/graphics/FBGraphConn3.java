/*
 * Draws an event connection as three segments: right from the source by dx1, vertically to the
 * destination's middle, then right into the destination, with each bend cut by corner pixels. dx1
 * is the only draggable parameter, and each change is written back, scaled, to the FBEEventConn.
 */
package fb.tools.graphics;

import fb.tools.FBEEventConn;
import fb.tools.FBEditParseException;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class FBGraphConn3 extends FBGraphConnection {

	protected static final int corner= 5;

	protected int dx1;

	public FBGraphConn3(FBEEventConn decl, FontMetrics fm, FBGraphNode n1,
                        FBGraphNode n2, int dx1) {
        super(fm, n1, n2);
		this.decl= decl;
        setDx1(dx1);
    }

	public void adjustLocation(Graphics g) {}

	/**
	 * Covers only the vertical segment, corner pixels wide, so hit tests find the draggable part.
	 */
	public Rectangle getBounds() {
		Rectangle sbox= src.getBounds();
		Point sloc= src.getCenter();
		Point dloc= dst.getCenter();
		Point p1= new Point(sbox.x+sbox.width+dx1, sloc.y),
			  p2= new Point(p1.x, dloc.y);
		if (p2.y > p1.y)
			return new Rectangle(p1.x-corner/2, p1.y,
								 corner, p2.y-p1.y);
		return new Rectangle(p2.x-corner/2, p2.y,
							 corner, p1.y-p2.y);
	}

	public int getDx1() { return dx1; }

	/**
	 * Only the horizontal drag counts, and setDx1 raises the result to at least corner.
	 */
	public void moveBy(int x, int y) {
        setDx1(Math.max(dx1+x, 2));
	}

	public void paint(Graphics g) {
		int x[]= new int[6], y[]= new int[6];
		Rectangle box= src.getBounds();
		x[0]= box.x+box.width;
		y[0]= box.y+box.height/2;
		box= dst.getBounds();
		x[5]= box.x;
		y[5]= box.y+box.height/2;
		x[1]= x[0]+dx1; x[2]= x[1]; x[3]= x[2]; x[4]= x[2];
		y[1]= y[0]; y[2]= y[1]; y[3]= y[5]; y[4]= y[3];

		// Example: a source edge at (100,50), a destination at (200,80) and dx1=20 give
		// (100,50),(115,50),(120,55),(120,75),(125,80),(200,80).
		if (dx1 >= corner) x[1]-= corner;
		int ydelta= y[3]-y[2];
		final int ycorn= ydelta>0 ? corner : -corner;
		if (Math.abs(ydelta) > corner)
			y[2]+= ycorn;
		if (Math.abs(ydelta)-corner > corner)
			y[3]-= ycorn;
		if (x[5]-x[4] >= corner)
			x[4]+= corner;
		g.drawPolyline(x, y, 6);
	}

	/**
	 * Needs decl already set, which the constructor does before this call. A parse error from the
	 * write-back is swallowed, and the local value keeps the change.
	 */
	public void setDx1(int newDx1) {
		dx1= Math.max(corner, newDx1);
		try {
			((FBEEventConn)decl).setDx1(scale(dx1));
		}
		catch (FBEditParseException ep) {}
	}

	public void updateXY() {
		/* implicitly updated w. paint() */
	}

}
