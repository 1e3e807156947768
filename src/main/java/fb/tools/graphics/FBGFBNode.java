/*
 * Lays out and draws a function block as a set of child nodes. Event inputs and outputs come
 * first, in paired rows, with the block's type name centred below them. Below that, variable
 * inputs and then sockets sit on the left, each row paired with variable outputs and then plugs on
 * the right. The constructors pick which lists feed the five-argument initBox, which fills nodes
 * and sets the overall size. paint then calls super.paint and traces an outline shaped around
 * those rows.
 */
package fb.tools.graphics;

import fb.tools.FBEEvent;
import fb.tools.FBEInstantiation;
import fb.tools.FBELibrarySpec;
import fb.tools.FBENamedList;
import fb.tools.FBESpec;
import fb.tools.FBEVariable;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

public class FBGFBNode extends FBGCompositeNode
{

	public FBGFBNode(FBESpec de, FontMetrics fm)
	{
		super(de,fm);
		initBox(fm,false,true);
	}

	public FBGFBNode(FBESpec de, FontMetrics fm, boolean reversed, boolean showParams)
	{
		super(de,fm);
		initBox(fm,reversed,showParams);
	}

	/** Initialize the nodes that form this FB.*/
	private void initBox(FontMetrics fm, FBENamedList eventInputs,
							FBENamedList eventOutputs,
							FBENamedList varInputs,
							FBENamedList varOutputs)
	{
		FBGraphNode inel;
		FBGraphNode outel;
		FBELibrarySpec td = (FBELibrarySpec)decl;
		int nei = eventInputs.size();
		int neo = eventOutputs.size();
		int nem = Math.max(nei,neo);
		int nvi = varInputs.size();
		int ns = td.getFBD()==null ? 0 : td.getFBD().countSockets();
		int nvo = varOutputs.size();
		int np = td.getFBD()==null ? 0 : td.getFBD().countPlugs();
		int nvm = Math.max(nvi+ns,nvo+np);
		// Index layout: event inputs, event outputs, the type name at nei+neo, then nvi inputs and
		// ns sockets, then nvo outputs and np plugs. paint relies on the name sitting at index
		// nei+neo.
		nodes = new FBGraphNode[nei+neo+1+nvi+ns+nvo+np];
		// Position the event inputs and outputs.
		int wi = 0;
		int hi = 0;
		int dh = 0;
		int i;
		for (i=0; i<nem; i++)
		{
			inel = null;
			outel = null;
			int l = 0;
			dh = 0;
			if (i<nei)
			{
				inel = new FBGraphNode((FBEEvent)eventInputs.elementAt(i),fm,0);
				Rectangle inelbox = inel.getBounds();
				inel.setBounds(0,hi,inelbox.width,inelbox.height);
				l += inelbox.width;
				dh = inelbox.height;
				nodes[i] = inel;
			}
			if (i<neo)
			{
				outel = new FBGraphNode((FBEEvent)eventOutputs.elementAt(i),fm,0);
				Rectangle outelbox = outel.getBounds();
				// Right-side nodes get their right edge at x=0 and are shifted by wi later, once
				// the widest row is known.
				outel.setBounds(-outelbox.width,hi,outelbox.width,outelbox.height);
				l += outelbox.width;
				dh = Math.max(dh,outelbox.height);
				nodes[i+nei] = outel;
			}
			hi += dh + 2;
			wi = Math.max(wi,l);
		}
		// Position the name of the FB type.
		hi += dh + 2;
		inel = new FBGraphNode(td,fm,0);
		Rectangle inelbox = inel.getBounds();
		inel.setBounds(0,hi,inelbox.width,inelbox.height);
		hi += inelbox.height + 2;
		wi = Math.max(wi, inelbox.width);
		nodes[nei+neo] = inel;
		// Position the variable inputs and outputs.
		Enumeration skts = td.getFBD()==null ? null : td.getFBD().enumSockets();
		java.util.Enumeration plgs = td.getFBD()==null ? null : td.getFBD().enumPlugs();
		// One row per pair, so the row count is the longer side; e.g. 3 inputs plus 1 socket
		// against 2 outputs gives 4 rows.
		for (i=0; i<nvm; i++)
		{
			inel = null;
			outel = null;
			int l = 0;
			dh = 0;
			if (i<nvi+ns)
			{
				if (i<nvi)
				{
					inel = new FBGraphNode((FBEVariable)varInputs.elementAt(i),fm,0);
				} else {
					// Sockets follow the declared inputs in enumeration order. ns is nonzero only
					// when getFBD() exists, so skts is never read while null.
					FBEInstantiation adpt = (FBEInstantiation)skts.nextElement();
					inel = new FBGAdapter(adpt,fm,false);
				}
				Rectangle inelbox1 = inel.getBounds();
				inel.setBounds(0,hi,inelbox1.width,inelbox1.height);
				l += inelbox1.width;
				dh = inelbox1.height;
				nodes[nei+neo+i+1] = inel;
			}
			if (i<nvo+np)
			{
				if (i<nvo)
				{
					outel = new FBGraphNode((FBEVariable)varOutputs.elementAt(i),fm,0);
				} else {
					FBEInstantiation adpt = (FBEInstantiation)plgs.nextElement();
					outel = new FBGAdapter(adpt,fm,true);
				}
				Rectangle outelbox1 = outel.getBounds();
				outel.setBounds(-outelbox1.width,hi,outelbox1.width,outelbox1.height);
				l += outelbox1.width;
				dh = Math.max(dh,outelbox1.height);
				nodes[nei+neo+nvi+ns+i+1] = outel;
			}
			hi += dh + 2;
			wi = Math.max(wi,l);
		}
		setSize(wi,hi+2);
		// Fix position of output event and variable node locations now that widest extent is known.
		for (i=nei; i<=nei+neo; i++)
		{
			nodes[i].moveBy(wi,0);
		}
		for (i=nei+neo+nvi+ns+1; i<nodes.length; i++)
		{
			nodes[i].moveBy(wi,0);
		}
		// After the shift the name sits at wi, so subtracting (wi+w)/2 leaves x=(wi-w)/2; e.g.
		// wi=100, w=40 ends at 30.
		nodes[nei+neo].moveBy(-(wi+nodes[nei+neo].getSize().width)/2,0);
	}

	/** Initialize the nodes that form this FB.*/
	private void initBox(FontMetrics fm, boolean reversed, boolean showParams)
	{
		FBELibrarySpec td = (FBELibrarySpec)decl;
		if (reversed)
		{
			// Swaps both the event sides and the variable sides; showParams is not consulted on
			// this path.
			initBox(fm,td.getEventOutputs(),td.getEventInputs(),td.getVarOutputs(),td.getVarInputs());
		} else {
			FBENamedList v = showParams ? td.getVarInputs() : td.getNonParamInputs();
			initBox(fm,td.getEventInputs(),td.getEventOutputs(),v,td.getVarOutputs());
		}
	}

	/** Drawing function. */
	public void paint(Graphics g)
	{
		Rectangle r = getBounds();
		super.paint(g);
		// Draw the poly-hexagon shaped outline.
		int[] x = new int[20];
		int[] y = new int[20];
		int n = 20;
		FBELibrarySpec td = (FBELibrarySpec)decl;
		int ne = td.getEventInputs().size() + td.getEventOutputs().size();
		x[0] = r.x+corner; y[0] = r.y;
		x[1] = r.x+r.width-corner; y[1] = r.y;
		x[2] = r.x+r.width; y[2] = r.y+corner;
		// Twenty points: a cap around the event rows, narrowed by a quarter of the width on each
		// side down to just above the name (nodes[ne]), then full width around the body.
		if (ne != 0)
		{
			x[3] = x[2]; y[3] = y[2]+2;
			for (int i=0; i<ne; i++)
			{
				Rectangle boxi = nodes[i].getBounds();
				y[3] = Math.max(y[3],boxi.y+boxi.height+2);
			} 
			y[3] -= corner;
			x[4] = x[3]-corner; y[4] = y[3]+corner;
			x[5] = x[4]-r.width/4; y[5] = y[4];
			x[6] = x[5]; y[6] = nodes[ne].getBounds().y-2;
			x[7] = x[1]; y[7] = y[6];
			x[8] = x[2]; y[8] = y[7]+corner;
			x[9] = x[8]; y[9] = r.y+r.height-corner;
			x[10] = x[1]; y[10] = y[9]+corner;
			x[11] = r.x+corner; y[11] = y[10];
			x[12] = r.x; y[12] = y[11]-corner;
			x[13] = x[12]; y[13] = y[8];
			x[14] = x[0]; y[14] = y[7];
			x[15] = r.x+r.width/4; y[15] = y[14];
			x[16] = x[15]; y[16] = y[4];
			x[17] = x[0]; y[17] = y[16];
			x[18] = r.x; y[18] = y[3];
			x[19] = r.x; y[19] = r.y+corner;
		} else {
			x[3] = x[2]; y[3] = r.y+r.height-corner;
			x[4] = x[3]-corner; y[4] = y[3]+corner;
			x[5] = x[0]; y[5] = y[4];
			x[6] = r.x; y[6] = y[3];
			x[7] = x[6]; y[7] = y[2];
			n = 8;
		}
		g.drawPolygon(x,y,n);
		// XOR against white turns white pixels into the fill colour, while pixels already painted
		// by super.paint take another colour instead of being covered.
		g.setXORMode(java.awt.Color.white);
		g.setColor(fill);
		g.fillPolygon(x,y,n);
		g.setPaintMode();
		insetShape(x,y,n);
		g.setColor(java.awt.Color.lightGray);
		g.drawPolygon(x,y,n);
	}

	/**
	 * Moves each vertex one pixel inward, following the vertex order built in paint; any n other
	 * than 8 takes the 20-point branch.
	 */
	private void insetShape(int[] x, int[] y, int n)
	{
		y[0]++; y[1]++;
		x[2]--; x[3]--;
		y[4]--;
		if (n==8)
		{
			y[5]--; 
			x[6]++; x[7]++;
		} else {
			x[5]--; y[5]--;
			x[6]--; y[6]++;
			y[7]++;
			x[8]--;
			x[9]--;
			y[10]--;
			y[11]--;
			x[12]++; x[13]++; y[14]++;
			x[15]++; y[15]++;
			x[16]++; y[16]--;
			y[17]--; x[18]++; x[19]++;
		}
	}

	private static final int corner = 4;

}
