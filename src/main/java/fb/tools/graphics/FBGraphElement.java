package fb.tools.graphics;

import fb.tools.FBESpec;
import fb.tools.FBEditParseException;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/** Base class of the nodes and connections drawn on a graph canvas.
 * An element has a pixel box; its model coordinates are the pixel
 * coordinates times a scale factor that depends on the font height. */
public abstract class FBGraphElement {
	/** The model element shown, or null. */
	public FBESpec decl;

	/** The box in pixels. Read it through getBounds(). */
	protected Rectangle bounds = new Rectangle();

	/** Model units per pixel; 0 until setScaleFactor is called. */
	private float scaleFactor = 0;

	/** Return a copy of the box in pixels. */
	public Rectangle getBounds() {
		return new Rectangle(bounds);
	}

	public void setBounds(int x,int y,int w,int h) {
		bounds.setBounds(x,y,w,h);
	}

	public Dimension getSize() {
		return getBounds().getSize();
	}

	/** Change the size, keeping the location. */
	public void setSize(int w,int h) {
		bounds.setSize(w,h);
	}

	public void setSize(Dimension d) {
		setSize(d.width,d.height);
	}

	/** Return the top left corner. */
	public Point getLocation() {
		return getBounds().getLocation();
	}

	/** Move the top left corner to (x,y). */
	public void setLocation(int x,int y) {
		Point p = getLocation();
		moveBy(x-p.x,y-p.y);
	}

	public Point getCenter() {
		Rectangle r = getBounds();
		return new Point(r.x+r.width/2,r.y+r.height/2);
	}

	/** Move the element so that getCenter() returns (x,y). */
	public void setCenter(int x,int y) {
		Point c = getCenter();
		moveBy(x-c.x,y-c.y);
	}

	public void moveBy(int x,int y) {
		bounds.translate(x,y);
	}

	public boolean containsPoint(int x,int y) {
		return getBounds().contains(x,y);
	}

	/** Return the model element at (x,y), or null. */
	public FBESpec specAt(int x,int y) {
		return containsPoint(x,y) ? decl : null;
	}

	/** The text shown; never null when decl is null. */
	public String label() {
		return decl == null ? "" : decl.label();
	}

	/** If true, a drag moves this element along with its owner only vertically. */
	public boolean isMoveable() {
		return true;
	}

	/** Called after the element has been dragged. */
	public void adjustLocation(Graphics g) {
		updateXY();
	}

	/** Store the scaled center in the model x and y. */
	public void updateXY() {
		if (decl == null)
			return;
		Point p = getCenter();
		try {
			decl.setX(scale(p.x));
			decl.setY(scale(p.y));
		} catch (FBEditParseException e) {}
	}

	/** Use 100 model units per text line of the given font. */
	protected void setScaleFactor(FontMetrics fm) {
		scaleFactor = 100f/fm.getHeight();
	}

	/** Convert pixels to model units. */
	public float scale(int px) throws FBEditParseException {
		if (scaleFactor <= 0)
			throw new FBEditParseException("NO SCALE FACTOR");
		return px*scaleFactor;
	}

	/** Convert model units to pixels. */
	public int unscale(float v) throws FBEditParseException {
		if (scaleFactor <= 0)
			throw new FBEditParseException("NO SCALE FACTOR");
		return Math.round(v/scaleFactor);
	}

	protected void drawLine(Graphics g,Point p1,Point p2) {
		g.drawLine(p1.x,p1.y,p2.x,p2.y);
	}

	public abstract void paint(Graphics g);
}
