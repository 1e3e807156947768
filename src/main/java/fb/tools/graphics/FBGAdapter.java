/*
 * A graph node whose label marks direction with ">>", appended for a plug and prefixed otherwise.
 */
package fb.tools.graphics;

import fb.tools.FBESpec;

import java.awt.FontMetrics;

public class FBGAdapter extends FBGraphNode {
	private boolean isPlug;

	public FBGAdapter(FBESpec de,FontMetrics fm,boolean plug) {
		super(de,fm,0);
		isPlug = plug;
	}

	public String label() {
		// Without a spec there is no label at all.
		if (decl == null)
			return null;
		String lbl = decl.label();
		// FIXME: The following code is not language-invariant
		if (isPlug)
			lbl = lbl + ">>";
		else
			lbl = ">>" + lbl;
		return lbl;
	}
}
