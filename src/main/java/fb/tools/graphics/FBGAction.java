/*
 * Lays out a state's actions as a two-column table, with one row per action. Each row pairs a
 * plain node with a second node kind.
 */
package fb.tools.graphics;

import fb.tools.FBEAction;
import fb.tools.FBEState;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Enumeration;

class FBGAction extends FBGCompositeNode {
	public FBGAction(FBEState de,FontMetrics fm) {
		super(de,fm);
		initBox(fm);
	}

	protected void initBox(FontMetrics fm) {
		FBEState d = (FBEState)decl;
		int n = d.getActions().size();
		// With no actions, nodes stays empty and the box keeps the size set by the superclass.
		if (n == 0)
			return;
		// Slots 0..n-1 hold left-column nodes and slots n..2n-1 hold right-column nodes, so row i
		// pairs nodes[i] with nodes[n+i].
		nodes = new FBGraphNode[n*2];
		Enumeration acts = d.enumActions();
		int h = 0,w1 = 0,w2 = 0,i;
		for (i=0;i<n;i++) {
			FBEAction act = (FBEAction)acts.nextElement();
			nodes[i] = new FBGraphNode(act,fm);
			nodes[n+i] = new FBGraphNode2(act,fm,1);
			nodes[i].moveBy(0,h);
			nodes[n+i].moveBy(0,h);
			// A row advances h by the taller cell of its pair; heights 12 and 16 advance it by 16.
			h += Math.max(nodes[i].getSize().height,
				nodes[n+i].getSize().height);
			w1 = Math.max(w1,nodes[i].getSize().width);
			w2 = Math.max(w2,nodes[n+i].getSize().width);
		}
		// This second pass makes every left cell w1 wide and places each right cell at x=w1 with
		// width w2.
		for (i=0;i<n;i++) {
			nodes[i].setSize(w1,nodes[i].getSize().height);
			Rectangle r = nodes[n+i].getBounds();
			nodes[n+i].setBounds(w1,r.y,w2,r.height);
		}
		setSize(w1+w2,h);
	}
}
