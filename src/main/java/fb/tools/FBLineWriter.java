package fb.tools;

/**
 * Buffer for the textual (IEC 61499-1 Annex B) form, counting lines.
 */
public class FBLineWriter {
	private final StringBuffer buff = new StringBuffer();

	private int line = 1;

	/** Current 1-based line number. */
	public int getline() {
		return line;
	}

	/** Append a string. */
	public void print(String s) {
		buff.append(s);
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\n') line++;
		}
	}

	/** Append a character. */
	public void print(char c) {
		buff.append(c);
		if (c == '\n') line++;
	}

	/** End the current line. */
	public void println() {
		buff.append('\n');
		line++;
	}

	/** Append a string and end the line. */
	public void println(String s) {
		print(s);
		println();
	}

	/** The text written so far. */
	public String toString() {
		return buff.toString();
	}
}
