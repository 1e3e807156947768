/*
 * Pictures a ladder-logic rung. The rung's postfix expression is folded into one text-drawn
 * element, whose lines paint draws between two vertical power rails.
 */
package fb.tools.graphics;

import fb.tools.FBELDRung;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

/** A picture for a Ladder Logic Rung. */
public class FBGLDRung extends FBGraphNode
{
	public FBGLDRung(FBELDRung de, FontMetrics fm)
	{
		super(de,fm);
	}

	/** Initialize the picture to be drawn for this Rung. */
	protected void initBox(FontMetrics fm)
	{
		// Tokens are whitespace-separated postfix. An operand pushes a contact at index 0, the
		// stack top; ! complements the top; & and | merge the top into the one below and pop it.
		// For example, a b & ! yields NOT(a AND b). An empty expression makes firstElement throw.
		FBELDRung r = (FBELDRung)decl;
		StringTokenizer t = new StringTokenizer(r.getExpression());
		Vector stack = new Vector(t.countTokens());
		FBGLDElement top, next;
		while (t.hasMoreTokens())
		{
			String token = t.nextToken();
			top = null;
			if (stack.size() > 0)
			{
				top = (FBGLDElement)stack.firstElement();
			}
			next = null;
			if (stack.size() > 1)
			{
				next = (FBGLDElement)stack.elementAt(1);
			}
			if (token.equals("!"))
			{
				top.complement();
			} else if (token.equals("&"))
			{
				next.andWith(top);
				stack.removeElementAt(0);
			} else if (token.equals("|"))
			{
				next.orWith(top);
				stack.removeElementAt(0);
			} else
			{
				stack.insertElementAt(new FBGLDElement(token,"| |"),0);
			}
		}
		element = (FBGLDElement)stack.firstElement();
		// The output coil is ANDed on last so it closes the rung; the width comes from the second
		// text line and the height from the line count.
		element.andWith(new FBGLDElement(((FBELDRung)decl).getOutput(),"( )"));
		setSize(fm.stringWidth(element.strings[1]),
			fm.getHeight()*element.strings.length);
	}

	/** Drawing function. */
	public void paint(Graphics g)
	{
		if (decl != null)
		{
			Rectangle r = getBounds();
			g.setColor(fill.equals(SELECTED_FILL)?SELECTED_FILL:Color.white);
			g.fillRect(r.x,r.y,r.width,r.height);
			g.setColor(Color.black);
			int h = g.getFontMetrics().getHeight();
			Point p = getLocation();
			int y = p.y;
			for (int i=0; i<element.strings.length; i++)
			{
				y += h;
				g.drawString(element.strings[i],p.x,y);
			}
			// Draw the power lines.
			g.drawLine(r.x,r.y,r.x,r.y+r.height);
			g.drawLine(r.x+r.width,r.y,r.x+r.width,r.y+r.height);
		}
	}
	
	private FBGLDElement element;
}
