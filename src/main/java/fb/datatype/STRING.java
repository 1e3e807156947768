/*
 * Holds a byte string as a buffer plus a separate length, where only the first length bytes count
 * and the buffer may be larger. Text parsing accepts a single-quoted literal, and the stream form
 * is a length followed by the raw bytes. Copying, equality and hashing look only at the first
 * length bytes.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple STRING class.
 *
 */

public class STRING extends ANY
{
  public static final int DEFAULT_LENGTH = 128;

  /**
   * copyValue, decodeLV and parseFrom reuse this buffer and replace it only when a longer value
   * arrives, so none of them shrinks it.
   */
  public byte[] value = new byte[DEFAULT_LENGTH];

  /** The actual string length. */
  public int length = 0;

  public STRING()
  {
  }

  public STRING(byte[] v)
  {
    if (v == null) return;

    length = v.length;
    value = new byte[length];
    System.arraycopy(v, 0, value, 0, length);
  }

  public STRING(String v)
  {
    if (v == null) return;

    value = v.getBytes();
    length = value.length;
  }

  public STRING(int maxlength)
  {
    this();
    if (maxlength >= 0)
      value = new byte[maxlength];
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    STRING vs = (STRING)v;
    // For a longer source the new buffer takes the size of the source's whole buffer, not just its
    // length; either way only length bytes are copied.
    if (vs.length > value.length)
      value = new byte[vs.value.length];

    length = vs.length;
    System.arraycopy(vs.value, 0, value, 0, length);
  }

  public void decodeLV(InputStream s) throws IOException
  {
    length = ASN1.decodeUint(s);
    if (length > value.length)
      value = new byte[length];

    for (int i = 0; i < length; i++)
    {
      int b = s.read();
      if (b < 0)
        throw ASN1.TERMINATED;
      value[i] = (byte)b;
    }
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    ASN1.encodeShort((short)length, s);
    for (int i = 0; i < length; i++)
      s.write(value[i]);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof STRING))
      return false;

    STRING v2 = (STRING)v;
    if (length != v2.length)
      return false;

    for (int i = 0; i < length; i++)
      if (value[i] != v2.value[i])
        return false;

    return true;
  }

  public int getTagNumber()
  {
    return 16;
  }

  public void initialize(String s) throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    if (parseFrom(s, 0) != s.length())
      throw FBDataTypeException.invalidObject(s);
  }

  public String toString()
  {
    return "'" + stringValue() + "'";
  }

  public String stringValue()
  {
    return new String(value, 0, length);
  }

  public ANY copy()
  {
    // The copy gets a buffer of the same capacity as this one, not just length bytes.
    STRING ans = new STRING(value.length);

    ans.length = length;
    System.arraycopy(value, 0, ans.value, 0, length);

    return ans;
  }

  public int hashCode()
  {
    int hash = 0;

    // Each byte shifts the hash four bits left before being added, and bytes are signed, so "ab"
    // gives (97<<4)+98 = 1650.
    for (int i = 0; i < length; i++)
      hash = (hash << 4) + value[i];

    return hash;
  }

  public int parseFrom(String s, int start)
    throws FBDataTypeException
  {
    // start must point at an opening quote with at least one character after it; the literal ends
    // at the next quote and has no escape for an embedded quote.
    if (start < 0 || start > s.length() - 2 || s.charAt(start) != '\'')
      throw FBDataTypeException.invalidObject(s);

    int n = s.indexOf('\'', start + 1);

    if (n < 0)
      throw FBDataTypeException.invalidObject(s);

    // For "'ab'" parsed from 0 the closing quote is at 3, so length is 2 and the method returns 4,
    // one past the quote.
    length = n - start - 1;

    if (length > value.length)
      value = new byte[length];

    // Each char is cast to byte, so only its low eight bits are kept.
    for (int i = start + 1; i < n; i++)
      value[i - start - 1] = (byte)s.charAt(i);

    return n + 1;
  }
}
