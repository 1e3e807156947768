/*
 * Draws a function block type as a central FBGFBNode with outer port labels, each linked to the
 * matching port inside the central node. Event inputs, variable inputs and sockets go on the left;
 * event outputs, variable outputs and plugs go on the right. initBox sizes the arrays, creates the
 * labels and widens the area to fit them and the WITH columns. It then right-aligns the outputs
 * and adds vertical WITH lines tying each event to the variables it carries. Label indices mirror
 * the central node's own port indices, so both arrays must share one ordering.
 */
package fb.tools.graphics;

import fb.tools.FBEEvent;
import fb.tools.FBEInstantiation;
import fb.tools.FBELibrarySpec;
import fb.tools.FBEVariable;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class FBGType extends FBGCompositeNode {

    public FBGType(FBELibrarySpec de, FontMetrics fm) {
		super(de, fm);
		initBox(fm);
	}

	protected void initBox(FontMetrics fm) {
        FBELibrarySpec td= (FBELibrarySpec)decl;
		int nei= td.getEventInputs().size(),
			neo= td.getEventOutputs().size(),
			nvi= td.getVarInputs().size(),
			nvo= td.getVarOutputs().size();
        int ns= 0, np= 0;
        if (td.getFBD() != null) {
            ns= td.getFBD().countSockets(); np= td.getFBD().countPlugs();
        }
        // Counts one label per port plus the central node, and one edge per port. Each event with
        // WITH entries adds an origin marker, one marker per entry and one extra edge. Two input
        // events (one with 2 WITHs), one output event, three variables in, one out and no FBD give
        // 8+3=11 nodes and 7+1=8 edges.
        int nnodes= nei+neo+nvi+ns+nvo+np+1,
			nedges= nnodes-1;
        int nwi= 0, nwo= 0;
        int i;
        for (i= 0; i < nei; ++i) {
			int nw= ((FBEEvent)td.getEventInputs().elementAt(i)).countWiths();
			if (nw > 0) {
                ++nwi;
				nnodes+= nw+1;
			}
		}
		for (i= 0; i < neo; ++i) {
			int nw= ((FBEEvent)td.getEventOutputs().elementAt(i)).countWiths();
			if (nw > 0) {
                ++nwo;
				nnodes+= nw+1;
			}
        }
		// Slot order is event inputs, event outputs, the central node at nei+neo, variable inputs
		// then sockets, variable outputs then plugs, and last the WITH markers.
		nodes= new FBGraphNode[nnodes];
        edges= new FBGraphConnection[nedges+nwi+nwo];
		FBGFBNode inode= new FBGFBNode(td, fm);
		nodes[nei+neo]= inode;
        setSize(getSize().width, inode.getSize().height);
        int wl= 0, wr= 0;
        for (i= 0; i < nei; ++i) {
			nodes[i]= new FBGraphNode2((FBEEvent)td.getEventInputs().elementAt(i), fm, 0);
			// Each label takes the y of the port with the same index inside the central node.
			// Output edges wait until the right-alignment below.
			nodes[i].moveBy(0, inode.nodes[i].getBounds().y);
            wl= Math.max(wl, nodes[i].getSize().width);
			edges[i]= new FBGraphConnection(fm, inode.nodes[i], nodes[i]);
        }
        for (i= 0; i < neo; ++i) {
			nodes[nei+i]= new FBGraphNode2((FBEEvent)td.getEventOutputs().elementAt(i), fm, 0);
			nodes[nei+i].moveBy(0, inode.nodes[nei+i].getBounds().y);
            wr= Math.max(wr, nodes[nei+i].getSize().width);
        }
        FBEInstantiation v;
        Enumeration plgs= td.getFBD() != null ? td.getFBD().enumPlugs() : null,
            skts= td.getFBD() != null ? td.getFBD().enumSockets() : null;
        // Indices past nvi draw from the socket enumeration, which exists only with an FBD;
        // otherwise ns is 0 and skts is never read.
        for (i= 0; i < nvi+ns; ++i) {
            if (i < nvi)
                v= (FBEVariable)td.getVarInputs().elementAt(i);
            else
                v= (FBEInstantiation)skts.nextElement();
            nodes[nei+neo+i+1]= new FBGraphNode2(v, fm, 0);
            nodes[nei+neo+i+1].moveBy(0,
                inode.nodes[nei+neo+i+1].getBounds().y);
            wl= Math.max(wl, nodes[nei+neo+i+1].getSize().width);
            edges[nei+neo+i]= new FBGraphConnection(fm, nodes[nei+neo+i+1],
                inode.nodes[nei+neo+i+1]);
        }
        for (i= 0; i < nvo+np; ++i) {
            if (i < nvo)
                v= (FBEVariable)td.getVarOutputs().elementAt(i);
            else
                v= (FBEInstantiation)plgs.nextElement();
            nodes[nei+neo+nvi+ns+i+1]= new FBGraphNode2(v, fm, 0);
            nodes[nei+neo+nvi+ns+i+1].moveBy(0,
                inode.nodes[nei+neo+nvi+ns+i+1].getBounds().y);
            wr= Math.max(wr, nodes[nei+neo+nvi+ns+i+1].getSize().width);
        }
        // Beyond its widest label, each side reserves one font height per WITH column and per
        // socket or plug, plus one more; the central node then shifts right past the left side.
        int h= fm.getHeight();
        wl+= h*(nwi+ns+1);
        wr+= h*(nwo+np+1);
		inode.moveBy(wl, 0);
		setSize(wl+inode.getSize().width+wr, getSize().height);
		for (i= 0; i < neo; ++i) {
			Rectangle r= nodes[nei+i].getBounds();
			// Moving by the width minus the right edge puts each output label flush against the
			// right border.
			nodes[nei+i].moveBy(getSize().width-r.x-r.width, 0);
			edges[nei+i]= new FBGraphConnection(fm, inode.nodes[nei+i],
				nodes[nei+i]);
        }
        for (i= 0; i < nvo+np; ++i) {
            Rectangle r= nodes[nei+neo+nvi+ns+i+1].getBounds();
            nodes[nei+neo+nvi+ns+i+1].moveBy(getSize().width-r.x-r.width, 0);
            edges[nei+neo+nvi+ns+i]= new FBGraphConnection(fm,
                nodes[nei+neo+nvi+ns+i+1], inode.nodes[nei+neo+nvi+ns+i+1]);
        }
        // nn and ne point at the last filled slots, so the pre-increments append the WITH markers
        // and edges after the port ones.
        int nn= nei+neo+nvi+ns+nvo+np, ne= nei+neo+nvi+ns+nvo+np-1, y1, y2;
		int x= inode.getBounds().x;
        FBGraphNode wdst;
        FBGraphIntersection org;
        for (i= 0; i < nei; ++i) {
			int nw= ((FBEEvent)td.getEventInputs().elementAt(i)).countWiths();
			if (nw > 0) {
                // Each input event with WITHs gets its own column, one font height further left
                // than the previous one; its origin marker sits at the height of that event's
                // edge.
                x-= h;	y1= edges[i].getCenter().y;
				org= new FBGraphIntersection(x, y1, fm, false);
				nodes[++nn]= org;
				wdst= null;
				StringTokenizer withs= new StringTokenizer(
					((FBEEvent)td.getEventInputs().elementAt(i)).getWiths(),
								",", false);
                String with;
                // Each comma-separated WITH name is matched against the variable input names.
                // Every match adds a marker on that variable's edge, and wdst keeps the lowest
                // one, so one vertical line from the event spans them all.
                for (int j= 0; j < nw; ++j) {
					with= withs.nextToken();
					for (int k= 0; k < td.getVarInputs().size(); ++k) {
						if (((FBEVariable)td.getVarInputs().elementAt(k)).getName().equals(with)) {
							y2= edges[nei+neo+k].getCenter().y;
							nodes[++nn]= new FBGraphIntersection(
								x, y2, fm, false);
							if (wdst == null || wdst.getCenter().y < y2)
								wdst= nodes[nn];
						}
					}
				}
				edges[++ne]= new FBGraphConnection(fm, org, wdst);
			}
		}
		// Output WITH columns mirror the input side, stepping right from the central node's right
		// edge and matching against the variable outputs.
		x= inode.getBounds().x+inode.getBounds().width;
		for (i= 0; i < neo; ++i) {
			int nw= ((FBEEvent)td.getEventOutputs().elementAt(i)).countWiths();
			if (nw > 0) {
				StringTokenizer withs= new StringTokenizer((
						(FBEEvent)td.getEventOutputs().elementAt(i)).getWiths(),
						",", false);
                x+= h;	y1= edges[nei+i].getCenter().y;
				org= new FBGraphIntersection(x, y1, fm, false);
				nodes[++nn]= org;
				wdst= null;
                String with;
                for (int j= 0; j < nw; ++j) {
					with= withs.nextToken();
					for (int k= 0; k < td.getVarOutputs().size(); ++k) {
						if (((FBEVariable)td.getVarOutputs().elementAt(k)).getName().equals(with)) {
							y2= edges[nei+neo+nvi+ns+k].getCenter().y;
							nodes[++nn]= new FBGraphIntersection(
								x, y2, fm, false);
							if (wdst == null || wdst.getCenter().y < y2)
								wdst= nodes[nn];
						}
					}
				}
                edges[++ne]= new FBGraphConnection(fm, org, wdst);
			}
		}
	}

	/**
	 * These overrides are empty, so marking, unmarking and fill changes leave this diagram as
	 * drawn.
	 */
	public void mark(Graphics g) {
	}

	public void unmark(Graphics g) {
	}

	public void setFill(Color newfill) {
	}

}
