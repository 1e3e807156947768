/*
 * Checks the IEC data values of fb.datatype. Each VALUES row drives one type through the same
 * cycle: create it by name, initialize it from a literal, print it, ASN.1-encode it, decode it
 * into a new variable, and copy it. The remaining tests cover USINT range checks, repeat counts in
 * array literals, the zero-pivot row swap in MATRIX.inverse, and the exact messages of
 * FBDataTypeException. hex and unhex convert between byte arrays and the uppercase hex strings the
 * table uses for encodings.
 */
package fb.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** IEC data values: by type name, from and to text, ASN.1 and copies. */
public class DataValueTest {

	/** Type name, literal, printed value, ASN.1 encoding (hex). */
	private static final String[][] VALUES = {
		{"BOOL", "TRUE", "true", "41"},
		{"SINT", "-5", "-5", "42FB"},
		{"INT", "-300", "-300", "43FED4"},
		{"DINT", "70000", "70000", "4400011170"},
		{"LINT", "-2", "-2", "45FFFFFFFFFFFFFFFE"},
		{"USINT", "200", "200", "46C8"},
		{"UINT", "65535", "65535", "47FFFF"},
		{"UDINT", "4294967295", "4294967295", "48FFFFFFFF"},
		{"ULINT", "18446744073709551615", "18446744073709551615", "49FFFFFFFFFFFFFFFF"},
		{"REAL", "1.5", "1.5", "4A3FC00000"},
		{"LREAL", "-2.25", "-2.25", "4BC002000000000000"},
		{"TIME", "T#1h2m3s4ms", "t#1h_2m_3s_4ms", "4C00000000DDE88860"}, // microseconds
		{"BYTE", "16#A5", "16#A5", "51A5"},
		{"WORD", "16#BEEF", "16#BEEF", "52BEEF"},
		{"DWORD", "16#DEADBEEF", "16#DEADBEEF", "53DEADBEEF"},
		{"LWORD", "16#FEDCBA9876543210", "16#FEDCBA9876543210", "54FEDCBA9876543210"},
		{"STRING", "'ab'", "'ab'", "5000026162"},
		{"WSTRING", "\"ab\"", "\"ab\"", "55000200610062"},
		// only the first element carries its tag
		{"INT[3]", "[1,-2,3]", "[1,-2,3]", "760003" + "430001" + "FFFE" + "0003"},
	};

	/**
	 * Turns each byte into two uppercase hex digits, for example bytes 0x42, 0xFB into "42FB".
	 * Formatter treats a negative byte as unsigned, so -5 prints as "FB" and not with a sign.
	 */
	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}

	/**
	 * Reads each pair of hex digits as one byte, so "47FFFF" becomes three bytes. The cast wraps
	 * values above 127, so "FF" becomes -1. With an odd length, the last digit is dropped because
	 * length / 2 rounds down.
	 */
	static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	@Test
	public void createInitializePrintEncodeDecodeAndCopy() throws Exception {
		for (String[] v : VALUES) {
			ANY x = ANY.createVar(v[0]);
			// Array types report "ARRAY" and not their declared name, so a name ending in "]" such
			// as "INT[3]" switches the expected type.
			assertEquals(v[0], v[0].endsWith("]") ? "ARRAY" : v[0], x.getType());
			x.initialize(v[1]);
			// The printed form can differ from the literal: BOOL "TRUE" prints "true", and TIME
			// "T#1h2m3s4ms" prints "t#1h_2m_3s_4ms". Column 2 and not column 1 is therefore the
			// expected text.
			assertEquals(v[0], v[2], x.toString());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			x.encodeOn(out);
			assertEquals(v[0], v[3], hex(out.toByteArray()));
			ANY y = ANY.createVar(v[0]);
			// Decoding goes into a separate variable of the same type, so equality with x shows
			// the encoding alone carries the whole value.
			y.decodeFrom(new ByteArrayInputStream(out.toByteArray()));
			assertEquals(v[0], v[2], y.toString());
			assertEquals(v[0], x, y);
			ANY c = x.copy();
			assertEquals(v[0], x, c);
			// Overwriting c with a fresh default must leave x unchanged, which shows that copy()
			// gave c storage of its own.
			c.copyFrom(ANY.createVar(v[0])); // back to the default value
			assertFalse(v[0], x.equals(c));
			assertEquals(v[0], v[2], x.toString()); // the copy shares nothing
		}
	}

	@Test
	public void usintAcceptsOnly0To255() throws Exception {
		ANY u = ANY.createVar("USINT");
		u.initialize("255");
		assertEquals("255", u.toString());
		for (String bad : new String[] {"256", "-1", "1000"}) {
			try {
				u.initialize(bad);
				fail(bad);
			} catch (FBDataTypeException e) {
				assertEquals("INVALID_OBJECT: " + bad, e.getMessage());
			}
		}
		// A rejected initialize leaves the previous value, 255, in place.
		assertEquals("255", u.toString());
	}

	@Test
	public void arrayLiteralsRepeatValuesAnywhere() throws Exception {
		ANY a = ANY.createVar("INT[3]");
		// "2(7)" means two elements of 7, so "[2(7),1]" fills three elements as [7,7,1]. A repeat
		// may also come last, as in "[1,2(5)]". Four values for three elements throw.
		a.initialize("[2(7),1]");
		assertEquals("[7,7,1]", a.toString());
		a.initialize("[1,2(5)]");
		assertEquals("[1,5,5]", a.toString());
		try {
			a.initialize("[1,2,3,4]");
			fail("4 values in INT[3]");
		} catch (FBDataTypeException e) {
		}
	}

	@Test
	public void matrixInverseSwapsRowsOnAZeroPivot() throws Exception {
		MATRIX a = new MATRIX(2, 2), inv = new MATRIX();
		a.value = new float[][] {{0, 2}, {1, 0}};
		MATRIX.inverse(a, inv, new MATRIX());
		assertEquals("[0.0, 1.0] [0.5, 0.0]", Arrays.toString(inv.value[0]) + " " + Arrays.toString(inv.value[1]));
		a.value = new float[][] {{0, 2}, {0, 1}};
		try {
			MATRIX.inverse(a, inv, new MATRIX());
			fail("singular");
		} catch (FBDataTypeException e) {
			assertEquals("DIVISION_BY_0", e.getMessage());
		}
	}

	@Test
	public void rejectsUnknownTypesBadTextWrongCopiesAndWrongTags() throws Exception {
		try {
			ANY.createVar("NO_SUCH_TYPE");
			fail();
		} catch (FBDataTypeException e) {
			assertEquals("UNSUPPORTED_TYPE: NO_SUCH_TYPE", e.getMessage());
		}
		try {
			ANY.createVar("INT").initialize("abc");
			fail();
		} catch (FBDataTypeException e) {
			assertEquals("INVALID_OBJECT: abc", e.getMessage());
		}
		try {
			ANY.createVar("UINT").copyFrom(ANY.createVar("USINT"));
			fail();
		} catch (FBDataTypeException e) {
			assertEquals("DATA_TYPE_ERROR", e.getMessage());
		}
		try { // a UINT tag where a USINT is expected
			ANY.createVar("USINT").decodeFrom(new ByteArrayInputStream(unhex("47FFFF")));
			fail();
		} catch (FBDataTypeException e) {
			assertEquals("INVALID_OBJECT", e.getMessage());
		}
	}
}
