package fb.tools.graphics;

import fb.tools.FBESpec;

import java.awt.FontMetrics;

/** A node showing the second label of its model element. */
public class FBGraphNode2 extends FBGraphNode {
	public FBGraphNode2(FBESpec de,FontMetrics fm,int lw) {
		super(de,fm,lw);
	}

	public String label() {
		return decl == null ? "" : decl.label2();
	}
}
