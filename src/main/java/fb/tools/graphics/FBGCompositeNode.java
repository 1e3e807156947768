/*
 * A graph node built from child nodes and edges. Moving, painting, hit testing and fill changes
 * are passed on to the children.
 */
package fb.tools.graphics;

import fb.tools.FBESpec;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public abstract class FBGCompositeNode extends FBGraphNode {
	public FBGraphConnection[] edges;
	public FBGraphNode[] nodes;

	public FBGCompositeNode(FBESpec de,FontMetrics fm) {
		super(de,fm);
		nodes = new FBGraphNode[0];
		edges = new FBGraphConnection[0];
	}

	protected boolean componentSpecsVisible() {
		return true;
	}

	/**
	 * Children and edges move by the same offset, so their positions relative to the box are kept.
	 */
	public void moveBy(int x,int y) {
		int i;
		for (i=0;i<nodes.length;i++)
			if (nodes[i] != null)
				nodes[i].moveBy(x,y);
		for (i=0;i<edges.length;i++)
			if (edges[i] != null)
				edges[i].moveBy(x,y);
		super.moveBy(x,y);
	}

	public FBGraphNode nodeNamed(String s) {
		for (int i=0;i<nodes.length;i++) {
			// A label also matches with ">>" on either side, so adapter nodes can be found by
			// their base name.
			String lbl = nodes[i].label();
			if (lbl.equals(s)
				// I think that the next two lines
				// are not acceptable in a language-invariant
				// program.
				|| (lbl.equals(s + ">>"))
				|| (lbl.equals(">>" + s)))
				return nodes[i];
		}
		return null;
	}

	public void paint(Graphics g) {
		int n = nodes.length;
		// The node's own box is drawn only when it has no children. Edges are painted before
		// nodes, so nodes cover edge ends.
		if (n < 1)
			super.paint(g);
		for (int i=0;i<edges.length;i++)
			if (edges[i] != null)
				edges[i].paint(g);
		for (int i=0;i<n;i++)
			if (nodes[i] != null)
				nodes[i].paint(g);
	}

	public FBESpec specAt(int x,int y) {
		if (!containsPoint(x,y))
				return null;
		// When component specs are hidden, any point inside resolves to this node's own spec.
		if (!componentSpecsVisible())
			return decl;
		for (int i=0;i<nodes.length;i++)
			if (nodes[i] != null) {
				FBESpec spec = nodes[i].specAt(x,y);
				if (spec != null)
					return spec;
			}
		// Fall back to this node's spec when no child claims the point.
		return decl;
	}

	public FBGraphNode nodeAt(int x,int y) {
		if (!containsPoint(x,y))
			return null;
		// Only direct children are tested, and a point between children returns null.
		for (int i=0;i<nodes.length;i++)
			if (nodes[i] != null && nodes[i].containsPoint(x,y))
				return nodes[i];
		return null;
	}

	public void setFill(Color newfill) {
		super.setFill(newfill);
		for (int i=0;i<nodes.length;i++)
			nodes[i].setFill(newfill);
	}

}
