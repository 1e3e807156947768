/*
 * Walks one FBD's sockets, then its function blocks, then its plugs as a single enumeration,
 * draining each source before moving to the next.
 */
package fb.tools;

import java.util.Enumeration;

public class FBEnumerator implements Enumeration
{
private Enumeration sockets;
private Enumeration fbs;
private Enumeration plugs;

public FBEnumerator(final FBEFBD fbd)
{
	plugs  = fbd.enumPlugs();
	fbs    = fbd.enumFBs();
	sockets = fbd.enumSockets();
}


public boolean hasMoreElements()
{
	return sockets.hasMoreElements()
		|| fbs   .hasMoreElements()
		|| plugs .hasMoreElements();
}


public Object nextElement()
{
	if (sockets.hasMoreElements()) return sockets.nextElement();
	if (fbs   .hasMoreElements()) return fbs   .nextElement();
	if (plugs .hasMoreElements()) return plugs .nextElement();
	// Returns null rather than throwing once all three are exhausted.
	return null;
}


}
