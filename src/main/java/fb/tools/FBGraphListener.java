/*
 * Single-method callback that receives FBGraphEvent notifications.
 */
package fb.tools;

public interface FBGraphListener
{
void handleGraphEvent(final FBGraphEvent e);
}
