package fb.xml;

import java.io.IOException;
import java.io.Reader;

/**
 * Tokenizer for IEC 61499 XML library elements. Keeps one position in the
 * input and a 1-based line counter.
 */
public class XMLTokenizer {
	private final String text;

	private int pos = 0;

	private int line = 1;

	private String delims = " \t\r\n<>=\"'/";

	/**
	 * Read the whole input.
	 * @param in The XML input.
	 */
	public XMLTokenizer(Reader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
			sb.append(buf, 0, n);
		}
		text = sb.toString();
	}

	/** Current 1-based line number. */
	public int getLine() {
		return line;
	}

	/**
	 * Skip character data, comments, CDATA, DOCTYPE and processing
	 * instructions up to the next tag, and read its name.
	 * @return "Name" for &lt;Name, "/Name" for &lt;/Name, "?xml" for the
	 * XML declaration. Attributes and the closing '&gt;' stay unread.
	 */
	public String nextXMLElement() throws XMLException {
		while (true) {
			while (pos < text.length() && text.charAt(pos) != '<') next();
			if (text.startsWith("<!--", pos)) {
				skipPast("-->");
			} else if (text.startsWith("<![CDATA[", pos)) {
				skipPast("]]>");
			} else if (text.startsWith("<!", pos)) {
				skipDeclaration();
			} else if (text.startsWith("<?", pos)) {
				pos += 2;
				String name = readName();
				if (name.equals("xml")) return "?xml";
				skipPast("?>");
			} else {
				next();
				String prefix = "";
				if (peek() == '/') {
					next();
					prefix = "/";
				}
				String name = readName();
				if (name.length() == 0) throwError("Invalid XML tag");
				return prefix + name;
			}
		}
	}

	/**
	 * Read the next item of a tag.
	 * @return {"&gt;"}, {"/&gt;"}, {"?&gt;"} or {name, unescaped value}.
	 */
	public String[] nextAttribute() throws XMLException {
		skipWhitespace();
		char c = next();
		if (c == '>') return new String[] {">"};
		if (c == '/' || c == '?') {
			if (next() != '>') throwError("Expecting '>' after '" + c + "'");
			return new String[] {c + ">"};
		}
		pos--;
		String name = readName();
		if (name.length() == 0) throwError("Invalid character in tag: '" + c + "'");
		skipWhitespace();
		if (next() != '=') throwError("Expecting '=' after attribute " + name);
		skipWhitespace();
		char q = next();
		if (q != '"' && q != '\'') throwError("Expecting quoted value of attribute " + name);
		int end = text.indexOf(q, pos);
		if (end < 0) throwError("Unterminated value of attribute " + name);
		String value = unescape(text.substring(pos, end));
		while (pos <= end) next();
		return new String[] {name, value};
	}

	/**
	 * Set the delimiter set, then read the next token.
	 * @param delims The delimiter characters.
	 */
	public String nextToken(String delims) throws XMLException {
		this.delims = delims;
		return nextToken();
	}

	/**
	 * Read one delimiter character or the longest run of other characters.
	 */
	public String nextToken() throws XMLException {
		int start = pos;
		if (delims.indexOf(next()) < 0) {
			while (pos < text.length() && delims.indexOf(text.charAt(pos)) < 0) next();
		}
		return text.substring(start, pos);
	}

	/** Throw an exception for an invalid keyword at the current line. */
	public void throwBadKeyword(String kw) throws XMLException {
		throwError("Invalid XML keyword: " + kw);
	}

	/** Throw an exception with the current line. */
	public void throwError(String msg) throws XMLException {
		throw new XMLException("Line " + line + ": " + msg, line);
	}

	/** True if s is a letter or '_' followed by letters, digits or '_'. */
	public static boolean isIECidentifier(String s) {
		if (s == null || s.length() == 0) return false;
		char c = s.charAt(0);
		if (!Character.isLetter(c) && c != '_') return false;
		for (int i = 1; i < s.length(); i++) {
			c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') return false;
		}
		return true;
	}

	/** True if every character of s is whitespace. */
	public static boolean isWhitespace(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) return false;
		}
		return true;
	}

	/** Replace predefined entities and character references. */
	private static String unescape(String s) {
		if (s.indexOf('&') < 0) return s;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			String rep = semi < 0 ? null : entity(s.substring(i + 1, semi));
			if (rep == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(rep);
				i = semi + 1;
			}
		}
		return sb.toString();
	}

	/** Text of an entity (without '&amp;' and ';'), or null if unknown. */
	private static String entity(String e) {
		if (e.equals("lt")) return "<";
		if (e.equals("gt")) return ">";
		if (e.equals("amp")) return "&";
		if (e.equals("quot")) return "\"";
		if (e.equals("apos")) return "'";
		if (!e.startsWith("#")) return null;
		try {
			int cp = e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16)
				: Integer.parseInt(e.substring(1));
			return new String(Character.toChars(cp));
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	private int peek() {
		return pos < text.length() ? text.charAt(pos) : -1;
	}

	private char next() throws XMLException {
		if (pos >= text.length()) throwError("Unexpected end of XML input");
		char c = text.charAt(pos++);
		if (c == '\n') line++;
		return c;
	}

	private void skipWhitespace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			if (text.charAt(pos++) == '\n') line++;
		}
	}

	/** Name characters: letters, digits, '_', '-', '.' and ':'. */
	private String readName() {
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (!Character.isLetterOrDigit(c) && "_-.:".indexOf(c) < 0) break;
			pos++;
		}
		return text.substring(start, pos);
	}

	/** Consume input up to and including end. */
	private void skipPast(String end) throws XMLException {
		int n = text.indexOf(end, pos);
		if (n < 0) throwError("Missing '" + end + "'");
		while (pos < n + end.length()) next();
	}

	/** Skip a &lt;!...&gt; declaration, with quoted strings and a [...] subset. */
	private void skipDeclaration() throws XMLException {
		pos += 2;
		int depth = 0;
		while (true) {
			if (text.startsWith("<!--", pos)) {
				skipPast("-->");
				continue;
			}
			char c = next();
			if (c == '"' || c == '\'') {
				while (next() != c) {
				}
			} else if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
			} else if (c == '>' && depth <= 0) {
				return;
			}
		}
	}
}
