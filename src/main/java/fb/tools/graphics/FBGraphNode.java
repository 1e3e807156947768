package fb.tools.graphics;

import fb.tools.FBESpec;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/** A node showing the label of its model element, as text only
 * (line width 0) or in a box with 1 or more borders. */
public class FBGraphNode extends FBGraphElement {
	public static final Color DEFAULT_FILL = new Color(255,255,224);
	public static final Color SELECTED_FILL = new Color(192,255,255);

	/** The background color. */
	protected Color fill = DEFAULT_FILL;

	/** The number of borders; 0 = text only. */
	protected int lineWidth;

	public FBGraphNode(FBESpec de,FontMetrics fm) {
		this(de,fm,1);
	}

	/** Construct a node at (0,0), sized by initBox. */
	public FBGraphNode(FBESpec de,FontMetrics fm,int lw) {
		decl = de;
		lineWidth = lw;
		setScaleFactor(fm);
		initBox(fm);
	}

	/** Size the node to fit its label; the location is kept. */
	protected void initBox(FontMetrics fm) {
		setScaleFactor(fm);
		int px = lineWidth > 0 ? 6 : 3;
		int py = lineWidth > 0 ? 4 : 1;
		setSize(fm.stringWidth(label())+2*px,fm.getHeight()+2*py);
	}

	public boolean isMoveable() {
		return false;
	}

	/** Return the inner node with the given name; a simple node has none. */
	public FBGraphNode nodeNamed(String s) {
		return null;
	}

	public void setFill(Color newfill) {
		fill = newfill;
	}

	/** Set the number of borders; the size is not changed. */
	public void setLineWidth(int lw) {
		lineWidth = lw;
	}

	public void paint(Graphics g) {
		Rectangle r = getBounds();
		if (lineWidth > 0) {
			g.setColor(fill);
			g.fillRect(r.x,r.y,r.width,r.height);
			g.setColor(Color.black);
			for (int i=0;i<lineWidth;i++)
				g.drawRect(r.x+2*i,r.y+2*i,r.width-1-4*i,r.height-1-4*i);
		}
		g.setColor(Color.black);
		String s = label();
		FontMetrics fm = g.getFontMetrics();
		g.drawString(s,r.x+(r.width-fm.stringWidth(s))/2,
			r.y+(r.height-fm.getHeight())/2+fm.getAscent());
	}
}
