/*
 * A node with no spec of its own, drawn as a circle sized to the font, that carries a connection
 * spec.
 */
package fb.tools.graphics;

import fb.tools.FBESpec;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class FBGCEP extends FBGraphNode {
	private FBESpec conn;

	public FBGCEP(FontMetrics fm,FBESpec conn) {
		super(null,fm);
		this.conn = conn;
	}

	public void paint(Graphics g) {
		Rectangle r = getBounds();
		g.drawOval(r.x,r.y,r.width,r.height);
	}

	protected void initBox(FontMetrics fm) {
		setScaleFactor(fm);
		// The diameter is the font height plus 4; a height of 14 gives an 18x18 box.
		int w = fm.getHeight() + 4;
		setSize(w,w);
	}

	public FBESpec getConnection() {
		return conn;
	}

}
