package fb.tools;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A rung of a ladder diagram, &lt;Rung Output="Q" Expression="A B ! &amp;"/&gt;.
 * The expression is whitespace-separated postfix: operands, '!' (NOT),
 * '&amp;' (AND) and '|' (OR).
 */
public class FBELDRung extends FBESpec {

	public String elementName() { return "Rung"; }

	public String[] getAttributeNames() {
		String[] ans = {"Output", "Expression", "Comment"};
		return ans;
	}

	public String getOutput() {
		return getAttributeNoException("Output");
	}

	public String getExpression() {
		return getAttributeNoException("Expression");
	}

	private static boolean isOperator(String t) {
		return t.equals("!") || t.equals("&") || t.equals("|");
	}

	/** The expression in ST infix form, or <b>null</b> if it is malformed. */
	private String infix() {
		Vector<String> stack = new Vector<String>();
		StringTokenizer t = new StringTokenizer(getExpression());
		while (t.hasMoreTokens()) {
			String tok = t.nextToken();
			int n = stack.size();
			if (tok.equals("!")) {
				if (n < 1)
					return null;
				String x = stack.remove(n - 1);
				stack.addElement("NOT " + (x.indexOf(' ') < 0 ? x : "(" + x + ")"));
			} else if (tok.equals("&") || tok.equals("|")) {
				if (n < 2)
					return null;
				String b = stack.remove(n - 1);
				String a = stack.remove(n - 2);
				stack.addElement(tok.equals("&") ? a + " AND " + b : "(" + a + " OR " + b + ")");
			} else
				stack.addElement(tok);
		}
		return stack.size() == 1 ? stack.firstElement() : null;
	}

	/** Check the output, the operands and the form of the expression. */
	public void checkIn(FBELibrarySpec spec) throws FBEditParseException {
		String o = getOutput();
		if (spec.varOutputNamed(o) == null && spec.varNamed(o) == null)
			throw new FBEditParseException(this, "NO SUCH OUTPUT: " + o);
		StringTokenizer t = new StringTokenizer(getExpression());
		while (t.hasMoreTokens()) {
			String tok = t.nextToken();
			if (isOperator(tok) || tok.equals("TRUE") || tok.equals("FALSE"))
				continue;
			if (spec.varInputNamed(tok) == null && spec.varOutputNamed(tok) == null
				&& spec.varNamed(tok) == null)
				throw new FBEditParseException(this, "NO SUCH VARIABLE: " + tok);
		}
		if (infix() == null)
			throw new FBEditParseException(this, "INVALID EXPRESSION: " + getExpression());
	}

	/** True if the variable is the output or an operand. */
	public boolean uses(FBEVariable v) {
		String n = v.getName();
		if (getOutput().equals(n))
			return true;
		StringTokenizer t = new StringTokenizer(getExpression());
		while (t.hasMoreTokens())
			if (t.nextToken().equals(n))
				return true;
		return false;
	}

	/** Rename the output and the operands; true if anything changed. */
	public boolean rename(String oldname, String newname) {
		boolean changed = false;
		if (getOutput().equals(oldname)) {
			setAttributeNoException("Output", newname);
			changed = true;
		}
		StringBuffer s = new StringBuffer();
		StringTokenizer t = new StringTokenizer(getExpression());
		while (t.hasMoreTokens()) {
			String tok = t.nextToken();
			if (tok.equals(oldname)) {
				tok = newname;
				changed = true;
			}
			s.append(s.length() > 0 ? " " : "").append(tok);
		}
		if (changed)
			setAttributeNoException("Expression", s.toString());
		return changed;
	}

	public void emit(FBLineWriter p) {
		super.emit(p);
		String expr = infix();
		p.print("    " + getOutput() + " := " + (expr == null ? getExpression() : expr) + " ;");
		emitComment(p);
	}
}
