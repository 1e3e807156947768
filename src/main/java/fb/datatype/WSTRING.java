/*
 * Holds a UCS-2 string in a char buffer whose capacity may exceed the used `length`. Only the
 * first `length` chars take part in equality, hashing, copying, encoding and text. Decoding,
 * copying and parsing grow the buffer when needed and never shrink it. parseFrom reads one
 * double-quoted literal, and initialize accepts it only if it fills the whole string.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A double-byte character string (WSTRING) IEC61499 data type.
 * Literals are enclosed in double quotes, e.g. <b>"text"</b>.
 * The encoding is a 2-byte length followed by 2 bytes (UCS-2) per character.
 * @see STRING
 */

public class WSTRING extends ANY
{
  public static final int DEFAULT_LENGTH = 128;

  public char[] value = new char[DEFAULT_LENGTH];

  /** The actual string length. */
  public int length = 0;

  public WSTRING()
  {
  }

  public WSTRING(char[] v)
  {
    if (v == null) return;

    length = v.length;
    value = new char[length];
    System.arraycopy(v, 0, value, 0, length);
  }

  public WSTRING(String v)
  {
    if (v == null) return;

    value = v.toCharArray();
    length = value.length;
  }

  /**
   * A negative maxlength keeps the default capacity of 128.
   */
  public WSTRING(int maxlength)
  {
    this();
    if (maxlength >= 0)
      value = new char[maxlength];
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    WSTRING vs = (WSTRING)v;
    // When the buffer must grow, it takes the source's capacity, not just its used length.
    if (vs.length > value.length)
      value = new char[vs.value.length];

    length = vs.length;
    System.arraycopy(vs.value, 0, value, 0, length);
  }

  public void decodeLV(InputStream s) throws IOException
  {
    // The length and each character are read as unsigned 16-bit values.
    length = ASN1.decodeUint(s);
    if (length > value.length)
      value = new char[length];

    for (int i = 0; i < length; i++)
      value[i] = (char)ASN1.decodeUint(s);
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    // The casts keep only the low 16 bits of the length and of each char.
    ASN1.encodeShort((short)length, s);
    for (int i = 0; i < length; i++)
      ASN1.encodeShort((short)value[i], s);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof WSTRING))
      return false;

    WSTRING v2 = (WSTRING)v;
    if (length != v2.length)
      return false;

    for (int i = 0; i < length; i++)
      if (value[i] != v2.value[i])
        return false;

    return true;
  }

  public int getTagNumber()
  {
    return 21;
  }

  public void initialize(String s) throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    // parseFrom returns the index after the closing quote, so trailing text fails: for "\"ab\"x",
    // 4 != 5.
    if (parseFrom(s, 0) != s.length())
      throw FBDataTypeException.invalidObject(s);
  }

  public String toString()
  {
    return "\"" + stringValue() + "\"";
  }

  public String stringValue()
  {
    return new String(value, 0, length);
  }

  public ANY copy()
  {
    WSTRING ans = new WSTRING(value.length);

    ans.length = length;
    System.arraycopy(value, 0, ans.value, 0, length);

    return ans;
  }

  public int hashCode()
  {
    int hash = 0;

    // Shifts 4 bits per char, e.g. "AB" gives (65<<4)+66 = 1106.
    for (int i = 0; i < length; i++)
      hash = (hash << 4) + value[i];

    return hash;
  }

  public int parseFrom(String s, int start)
    throws FBDataTypeException
  {
    // There must be room for both quotes; "\"\"" passes with start 0.
    if (start < 0 || start > s.length() - 2 || s.charAt(start) != '"')
      throw FBDataTypeException.invalidObject(s);

    int n = s.indexOf('"', start + 1);

    if (n < 0)
      throw FBDataTypeException.invalidObject(s);

    // There are no escapes, so the first later quote ends the literal: for "\"hi\"", n=3,
    // length=2, and it returns 4.
    length = n - start - 1;

    if (length > value.length)
      value = new char[length];

    s.getChars(start + 1, n, value, 0);

    return n + 1;
  }
}
