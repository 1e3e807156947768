package fb.tools.graphics;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/** A junction point centered on (x,y): a small black square
 * (a WITH mark), or a hidden point where lines end. */
public class FBGraphIntersection extends FBGraphNode {
	private boolean hidden;

	/** Construct a hidden point. */
	public FBGraphIntersection(int x,int y,FontMetrics fm) {
		this(x,y,fm,true);
	}

	public FBGraphIntersection(int x,int y,FontMetrics fm,boolean hidden) {
		super(null,fm,0);
		this.hidden = hidden;
		int s = hidden ? 0 : Math.max(4,fm.getHeight()/3);
		setBounds(x-s/2,y-s/2,s,s);
	}

	/** A point has no label to fit. */
	protected void initBox(FontMetrics fm) {
		setScaleFactor(fm);
	}

	public void paint(Graphics g) {
		if (hidden)
			return;
		Rectangle r = getBounds();
		g.setColor(Color.black);
		g.fillRect(r.x,r.y,r.width,r.height);
	}
}
