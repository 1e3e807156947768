/*
 * Extends the three-segment connection to five segments: out by dx1, vertical by dy, across to dx2
 * left of the destination, vertical to the destination's middle, then in. containsPoint records
 * which of the three middle segments was hit, and moveBy drags only that segment's parameter, so a
 * hit test must come before each drag. Each setter writes its scaled value back to the
 * FBEEventConn.
 */
package fb.tools.graphics;

import fb.tools.FBEEventConn;
import fb.tools.FBEditParseException;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class FBGraphConn5 extends FBGraphConn3 {

	/**
	 * Public, but assigning it directly skips the write-back that setDy performs.
	 */
	public int dy= 0;
	private int dx2= 0;
	private int selectedSegment= 0;

	public FBGraphConn5(FBEEventConn decl, FontMetrics fm, FBGraphNode n1,
                        FBGraphNode n2, int dx1, int dx2, int dy)
    {
		super(decl, fm, n1, n2, dx1);
        setDx2(dx2);
        setDy(dy);
	}

    /**
     * True only when x2 lies strictly between x1 and x3, in either order; equal values give false.
     */
    public static boolean between(int x1, int x2, int x3)
	{
		if ((x1-x2)*(x2-x3) > 0)
			return true;
		else return false;
	}

	public boolean containsPoint(int x, int y)
	{
        Rectangle sbox= src.getBounds(),
			dbox= dst.getBounds();
		Point sloc= src.getCenter(), dloc= dst.getCenter();

		// Each test allows 3 pixels on either side across the segment; a point exactly at a
		// segment end fails the strict between test.
		int x1= sbox.x+sbox.width+getDx1(), y1= sloc.y,
			y2= y1+dy;
		if (between(x1-3, x, x1+3) && between(y1, y, y2)) {
			selectedSegment= 1;
			return true;
		}

		x1= dbox.x-dx2;
		if (between(x1, x, (sbox.x+sbox.width+getDx1()))
			&& between(y2-3, y, y2+3)) {
				selectedSegment= 2;
			return true;
		}

		if (between(x1-3, x, x1+3) && between(y1+dy, y, dloc.y)) {
			selectedSegment= 3;
			return true;
		}

		selectedSegment= 0;
		return false;

	}

	public int getDx2() { return dx2; }

	public int getDy() { return dy; }

	/**
	 * Dragging segment 3 right shrinks dx2, since dx2 is measured leftward from the destination.
	 * dx1 ends up at least corner through setDx1, and a drag keeps dx2 at least 2.
	 */
	public void moveBy(int x, int y)
	{
		switch (selectedSegment) {
		case 0:	return;
		case 1: setDx1(Math.max(this.getDx1()+x, 2));
			break;
		case 2: setDy(dy+y);
			break;
		case 3: setDx2(Math.max(dx2-x, 2));
		}

	}

	public void paint(Graphics g) {
		// Each bend is two coincident points that the cuts below pull apart. Points 1-4 share
		// x0+dx1, points 5-8 share x9-dx2, and points 3-6 share y0+dy.
		int x[]= new int[10], y[]= new int[10];
		Rectangle box= src.getBounds();
		x[0]= box.x+box.width;
		y[0]= box.y+box.height/2;
		box= dst.getBounds();
		x[9]= box.x;
		y[9]= box.y+box.height/2;
		x[1]= x[0]+dx1; x[2]= x[1]; x[3]= x[2]; x[4]= x[2]; x[8]= x[9]-dx2;
		x[7]= x[8]; x[6]= x[7]; x[5]= x[6];
		y[1]= y[0]; y[2]= y[1]; y[3]= y[2]+dy; y[4]= y[3];
		y[5]= y[4]; y[6]= y[5]; y[8]= y[9]; y[7]= y[8];

		if (dx1 >= corner) x[1]-= corner;
		int ycorn= dy>0 ? corner : -corner; 
		if (Math.abs(dy) > corner)
			y[2]+= ycorn;
		if (Math.abs(dy)-corner > corner)
			y[3]-= ycorn;
		// The middle horizontal segment can run either way, so its cuts follow the sign of dx45,
		// as the verticals follow their own signs.
		int dx45= x[5]-x[4];
		int xcorn= dx45>0 ? corner : -corner; 
		if (Math.abs(dx45) > corner)
			x[4]+= xcorn;
		if (Math.abs(dx45)-corner > corner)
			x[5]-= xcorn;
		int dy67= y[7]-y[6];
		ycorn= dy67>0 ? corner : -corner; 
		if (Math.abs(dy67) > corner)
			y[6]+= ycorn;
		if (Math.abs(dy67)-corner > corner)
			y[7]-= ycorn;
		if (dx2 > corner)
			x[8]+= corner;
		g.drawPolyline(x, y, 10);
	}

	public void setDx2(int newDx2)
	{
		dx2= newDx2;
		try {
			((FBEEventConn)decl).setDx2(scale(dx2));
		}
		catch (FBEditParseException ep) {}
	}

	public void setDy(int newDy)
	{
		dy= newDy;
		try {
			((FBEEventConn)decl).setDy(scale(dy));
		}
		catch (FBEditParseException ep) {}
	}

}
