/*
 * Holds an unsigned 32-bit value in a long and moves it between the stream form, a decimal string
 * and other UDINT objects. Streams use ASN1's 32-bit integer coding, with the high bits masked off
 * on the way in. initialize accepts only decimal text from 0 to 4294967295.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 32-bit unsigned integer (UDINT) IEC61499 data type.
 * The value is kept in a long and lies in the range 0..4294967295.
 */

public class UDINT extends ANY
{
  public long value = 0;

  public UDINT()
  {
  }

  public UDINT(long v)
  {
    this.value = v;
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    value = ((UDINT)v).value;
  }

  public void decodeLV(InputStream s) throws IOException
  {
    // The mask keeps only the low 32 bits, so a decoded -1 becomes 4294967295.
    value = ASN1.decodeInt(s) & 0xFFFFFFFFL;
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    // The cast keeps the low 32 bits, so 4294967295 is written as -1, which decodeLV turns back
    // into 4294967295.
    ASN1.encodeInt((int)value, s);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof UDINT))
      return false;

    if (value == ((UDINT)v).value)
      return true;
    else
      return false;
  }

  public int getTagNumber()
  {
    return 8;
  }

  /**
   * Initialization string is a decimal number in the range 0..4294967295.
   */
  public void initialize(String s) throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    long n;
    try
    {
      n = Long.parseLong(s);
    }
    catch (NumberFormatException e)
    {
      throw FBDataTypeException.invalidObject(s);
    }

    if (n < 0 || n > 0xFFFFFFFFL)
      throw FBDataTypeException.invalidObject(s);

    value = n;
  }

  public String toString()
  {
    return String.valueOf(value);
  }

  public ANY copy()
  {
    return new UDINT(value);
  }

  public int hashCode()
  {
    return (int)value;
  }
}
