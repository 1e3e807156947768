/*
 * A graph node that only differs from its base by reporting that it can be moved.
 */
package fb.tools.graphics;

import fb.tools.FBESpec;

import java.awt.FontMetrics;

public class FBGMovableNode extends FBGraphNode
{
	public FBGMovableNode(FBESpec de, FontMetrics fm)
	{
		super(de,fm);
	}

	public FBGMovableNode(FBESpec de, FontMetrics fm, int lw)
	{
		super(de,fm,lw);
	}

	/** This node can be moved. */
	public boolean isMoveable()
	{	return true;
	}

}
