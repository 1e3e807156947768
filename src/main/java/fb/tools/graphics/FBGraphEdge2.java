package fb.tools.graphics;

import fb.tools.FBESpec;

import java.awt.FontMetrics;

/** A stub showing the second label of its model element,
 * e.g. the destination shown at an output. */
public class FBGraphEdge2 extends FBGraphEdge {
	public FBGraphEdge2(FBESpec de,FontMetrics fm,FBGraphNode src,FBGraphNode dst) {
		super(de,fm,src,dst);
	}

	public String label() {
		return decl == null ? "" : decl.label2();
	}
}
