/*
 * AWT event carrying one of six graph-interaction codes from a spec element, with optional x and y
 * coordinates.
 */
package fb.tools;

import java.awt.AWTEvent;

public class FBGraphEvent extends AWTEvent
{
private int x = 0;
private int y = 0;

/**
 * Codes start at 2000, above the range AWT reserves for its own event IDs.
 */
public static final int SINGLE_CLICKED       = 2000;
public static final int DOUBLE_CLICKED       = 2001;
public static final int CONNECTION_STARTING = 2002;
public static final int CONNECTION_FINISHED = 2003;
public static final int DRAGGED             = 2004;
public static final int POPUP_REQUEST       = 2005;


/**
 * Leaves x and y at zero.
 */
public FBGraphEvent(final FBESpec source, final int id)
{
	super(source, id);
}


public FBGraphEvent(final FBESpec source, final int id, final int x, final int y)
{
	this(source, id);
	this.x = x;
	this.y = y;
}


public int getX()
{
	return x;
}


public int getY()
{
	return y;
}


}
