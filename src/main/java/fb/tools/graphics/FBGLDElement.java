package fb.tools.graphics;

/** Ladder Logic element which may have been AND'd and NOT'd in an expression. */
public class FBGLDElement
{
	public FBGLDElement(String name, String symbol)
	{
		// Two extra columns leave a gap around the wider text; name "A" with symbol "[ ]" gives
		// width 5.
		int n = Math.max(name.length(),symbol.length()) + 2;
		strings[0] = center(name,' ',n);
		strings[1] = center(symbol,'-',n);
		strings[2] = center("",' ',n);
	}
	
	/** Create a new string array formed by AND'ing this element with
	* the argument. */
	public void andWith(FBGLDElement e)
	{
		int n1 = Math.min(strings.length,e.strings.length);
		int n2 = Math.max(strings.length,e.strings.length);
		// The fill is as wide as row 0 of the element with fewer rows, so its missing rows keep
		// later columns aligned.
		int n3 = n1<strings.length ? e.strings[0].length() : strings[0].length();
		StringBuffer sb = new StringBuffer(n3);
		int i;
		for (i=0; i<n3; i++)
			sb.append(' ');
		String fill = sb.toString();
		String[] newstrings = new String[n2];
		for (i=0; i<n2; i++)
		{
			if (i < n1)
				newstrings[i] = strings[i]+e.strings[i];
			else if (n1 < strings.length)
				newstrings[i] = strings[i]+fill;
			else
				newstrings[i] = fill+e.strings[i];
		}
		strings = newstrings;
	}
	
	/** Center string s, appending the character fill on both
	 * sides so the length is n. */
	public static String center(String s, char fill, int n)
	{
		// When n does not exceed the length, s comes back unpadded and may be wider than n.
		if (!(n>s.length()))
			return s;
		// The odd extra fill goes to the right, so center("ab",'-',5) gives "-ab--".
		int n1 = (n-s.length())/2;
		StringBuffer sb = new StringBuffer(n);
		int i;
		for (i=0; i<n1; i++)
			sb.append(fill);
		sb.append(s);
		for (i=0; i<n-n1-s.length(); i++)
			sb.append(fill);
		return sb.toString();
	}

	/** Mark the element as negated by replacing the blanks in the
	* symbol line with '/'. */
	public void complement()
	{
		// Only the blanks in the symbol row change, so its '-' padding stays intact.
		if (strings.length > 1)
			strings[1] = strings[1].replace(' ','/');
	}
	
	/** Create a new string array formed by OR'ing this element with
	* the argument. */
	public void orWith(FBGLDElement e)
	{
		int n1 = Math.min(strings[0].length(),e.strings[0].length());
		int n2 = Math.max(strings[0].length(),e.strings[0].length());
		boolean imshort = strings[0].length() < e.strings[0].length();
		// Each combined row grows by four columns for the rails.
		String[] newstrings = new String[strings.length+e.strings.length];
		StringBuffer sb = new StringBuffer(n2-n1);
		int i;
		for (i=0; i<n2-n1; i++)
			sb.append(' ');
		String fill0 = sb.toString();
		String fill1 = fill0.replace(' ','-');
		for (i=0; i<newstrings.length; i++)
		{
			// This element's rows come first and e's rows follow below; rows 1 and
			// strings.length+1 carry the '+' rail joints.
			String newst = (i<strings.length) ? strings[i] : e.strings[i-strings.length];
			if (i == 0)
				newst = "  " + newst + (imshort?fill0:"") + "  ";
			else if (i == 1)
				newst = "-+" + newst + (imshort?fill1:"") + "+-";
			else if (i == strings.length+1)
				newst = " +" + newst + (imshort?"":fill1) + "+ ";
			else if (i == newstrings.length-1)
				newst = "  " + newst + (imshort^(i<strings.length)?"":fill0) + "  ";
			else if (i<strings.length)
				newst = " |" + newst + (imshort?fill0:"") + "| ";
			else if (i==strings.length)
				newst = " |" + newst + (imshort?"":fill0) + "| ";
			else
				newst = "  " + newst + (imshort?"":fill0) + "  ";
			newstrings[i] = newst;
		}
		strings = newstrings;
	}
	
	/** Create a combined human readable string. */
	public String toString()
	{
		StringBuffer sb = new StringBuffer((strings[0].length()+1)*strings.length);
		for (int i=0; i<strings.length; i++)
		{
			sb.append(strings[i]);
			sb.append('\n');
		}
		return sb.toString();
	}
	
	protected String[] strings = new String[3];
}
