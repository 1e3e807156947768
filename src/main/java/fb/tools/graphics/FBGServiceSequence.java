/*
 * Lays out a service sequence as a two-column diagram: a title box across the top, two header
 * boxes for the service declaration under it, and one row for each transaction primitive, each
 * with a small intersection marker on its edge. initBox2 makes three passes over the sequence's
 * transactions. The first sizes the node and edge arrays, the second stacks the rows and measures
 * the widest, and the third shifts each marker onto a column line and right-aligns the rows of
 * another interface. paint then draws the two vertical column lines that the markers sit on.
 */
package fb.tools.graphics;

import fb.tools.FBEService;
import fb.tools.FBEServicePrimitive;
import fb.tools.FBEServiceSequence;
import fb.tools.FBEServiceTransaction;
import fb.tools.FBEditParseException;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

public class FBGServiceSequence extends FBGCompositeNode {

	/**
	 * The sequence named in the constructor; initBox2 reads it, so it must be set before that
	 * call.
	 */
	public FBEServiceSequence sequence;

    public FBGServiceSequence(FBEService svc, String sname, FontMetrics fm)
            throws FBEditParseException {
		super(svc, fm);
        sequence= svc.sequenceNamed(sname);
        initBox2(fm);
	}

    protected void initBox2(FontMetrics fm) {
        int wi= fm.stringWidth("XXX");
        int nn= 3;  //initial; includes service input and output lines
        int ne= 0;
        int n2;
        Enumeration trans= sequence.enumTransactions();
        while (trans.hasMoreElements()) {
            FBEServiceTransaction tran=
                (FBEServiceTransaction)trans.nextElement();
            // A primitive is the input, if present, or any output, and each takes a row node and a
            // marker node. Edges are one per primitive plus one link per consecutive pair, so p
            // primitives need 2p-1 edges. For example, an input with two outputs gives n2=6 and 5
            // edges.
            n2= tran.getOutputs().size()*2;
            if (tran.getInput() != null) n2+= 2;
            nn+= n2;
            ne+= n2-1;
        }
        nodes= new FBGraphNode[nn];
        edges= new FBGraphConnection[ne];
        // Slot 2 is the sequence title, and slots 0 and 1 are the left and right headers from
        // decl, pushed down below the title; bh tracks the running bottom of the stack.
        nodes[2]= new FBGraphNode(sequence, fm, 0);
        int bh= nodes[2].getBounds().height;
        nodes[0]= new FBGraphNode(decl, fm, 0);
        nodes[1]= new FBGraphNode2(decl, fm, 0);
        nodes[0].moveBy(0, nodes[2].getBounds().height);
        nodes[1].moveBy(0, nodes[2].getBounds().height);
        int wx= 0;
        bh+= Math.max(nodes[0].getBounds().height,
                      nodes[1].getBounds().height);
        // Reset so the pre-increments put the first row node in slot 3 and the first edge in slot
        // 0.
        nn= 2;
        ne= -1;
        trans= sequence.enumTransactions();
        while (trans.hasMoreElements()) {
            FBEServiceTransaction tran=
                (FBEServiceTransaction)trans.nextElement();
            Enumeration outs= tran.getOutputs().elements();
            FBEServicePrimitive prim= tran.getInput(),
                                lastprim= null;
            // Visits the input first when there is one, then each output; without an input, the
            // first output is fetched here.
            while (true) {
                if (prim == null) {
                    if (outs.hasMoreElements())
                        prim= (FBEServicePrimitive)outs.nextElement();
                    else break;
                }
                nodes[++nn]= new FBGraphNode(prim, fm, 0);
                // Each row sits below the previous bottom, with a gap of a quarter of its own
                // height.
                nodes[nn].moveBy(0, bh+nodes[nn].getBounds().height/4);
                bh= nodes[nn].getBounds().y+nodes[nn].getBounds().height;
                wx= Math.max(wx, nodes[nn].getBounds().width);
                nodes[++nn]=
                    new FBGraphIntersection(0, nodes[nn-1].getCenter().y, fm);
                // Input edges point from the row to its marker and output edges from the marker to
                // the row. An output that follows another primitive of the same transaction also
                // gets a link from the previous marker to this one.
                if (prim == tran.getInput()) {
                    edges[++ne]= new FBGraphEdge(null, fm, nodes[nn-1],
                                                 nodes[nn]);
                }
                else {
                    edges[++ne]= new FBGraphEdge(null, fm, nodes[nn],
                                                 nodes[nn-1]);
                    if (lastprim != null) {
                        edges[++ne]= new FBGraphConnection(fm, nodes[nn-2],
                                                           nodes[nn]);
                    }
                }
                if (!outs.hasMoreElements()) break;
                lastprim= prim;
                prim= (FBEServicePrimitive)outs.nextElement();
            }
        }
        // Column width wx is the widest row plus the gap wi, and at least as wide as either
        // header. The box is two columns around a wi-wide gap: rows up to 80 px with wi=24 give
        // wx=104 and a width of 232.
        wx+= wi;
        wx= Math.max(wx, nodes[0].getBounds().width);
        wx= Math.max(wx, nodes[1].getBounds().width);
        setSize(wx+wi+wx, bh);
        nodes[0].moveBy((wx-nodes[0].getBounds().width)/2, 0);
        nodes[1].moveBy(wx+wi+(wx-nodes[1].getBounds().width)/2, 0);
        nodes[2].moveBy((getSize().width-nodes[2].getBounds().width)/2, 0);
        // Revisits the slots in the same order; nn+=2 lands on each row's marker, and nn-1 is its
        // row node.
        nn= 2;
        ne= -1;
        trans= sequence.enumTransactions();
        while (trans.hasMoreElements()) {
            FBEServiceTransaction tran=
                (FBEServiceTransaction)trans.nextElement();
            Enumeration outs= tran.getOutputs().elements();
            FBEServicePrimitive prim= tran.getInput();
            while (true) {
                if (prim != null) {
                    nn+= 2;
                    // Markers move right by wx+2, onto the left column line. A marker whose
                    // interface differs from the service label moves wi-4 further, near the right
                    // line, and its row is pushed flush to the right edge.
                    nodes[nn].moveBy(wx+2, 0);
                    if (!prim.getInterface().equals(((FBEService)decl).label())) {
                        nodes[nn].moveBy(wi-4, 0);
                        nodes[nn-1].moveBy(
                            getSize().width-nodes[nn-1].getBounds().width, 0);
                    }
                }
                if (outs.hasMoreElements()) {
                    prim= (FBEServicePrimitive)outs.nextElement();
                }
                else break;
            }
        }
    }

	public void paint(Graphics g) {
		super.paint(g);
		int wi= g.getFontMetrics().stringWidth("XXX");
        Rectangle box= getBounds();
		// The two lines run from under the title to the bottom, at box.x+wx and wi further right,
		// matching the gap laid out in initBox2.
		Point p1= new Point(box.x+(box.width-wi)/2,
							box.y+nodes[2].getBounds().height),
			  p2= new Point(p1.x, box.y+box.height);
		drawLine(g, p1, p2);
		p1.x+= wi; p2.x= p1.x;
		drawLine(g, p1, p2);
	}

}
