/*
 * Shows a state as its label node. When the state is not empty, an action node follows one "XXX"
 * width to the right; the two are centered vertically on each other and joined by one connection.
 */
package fb.tools.graphics;

import fb.tools.FBEState;

import java.awt.FontMetrics;
import java.awt.Point;

public class FBGState extends FBGCompositeNode {
	
	public FBGState(FBEState de, FontMetrics fm) {
		super(de, fm);
		initBox(fm);
	}

    /**
     * Until initBox fills nodes, the inherited center applies; after that, connections attach to
     * the label node instead of the whole group.
     */
    public Point getCenter() {
        return nodes==null ? super.getCenter() : nodes[0].getCenter();
    }

	protected void initBox(FontMetrics fm) {
		FBEState d= (FBEState)decl;
		if (!d.isEmpty())  nodes= new FBGraphNode[2];
		else nodes= new FBGraphNode[1];
		nodes[0]= new FBGraphNode(decl, fm);
		setSize(nodes[0].getSize());
		if (nodes.length < 2) return;
		nodes[1]= new FBGAction(d, fm);
		int x1= nodes[0].getSize().width+fm.stringWidth("XXX");
		nodes[1].moveBy(x1, 0);
		int h= Math.max(getSize().height, nodes[1].getSize().height);
		setSize(x1+nodes[1].getSize().width, h);
		nodes[0].moveBy(0, (h-nodes[0].getSize().height)/2);
		edges= new FBGraphConnection[1];
		edges[0]= new FBGraphConnection(fm, nodes[0], nodes[1]);
	}

    /**
     * Only the label node's outline changes; the action node keeps its own width.
     */
    public void setLineWidth(int lw) {
        nodes[0].setLineWidth(lw);
    }

}
