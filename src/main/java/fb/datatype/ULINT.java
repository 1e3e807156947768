package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 64-bit unsigned integer (ULINT) IEC61499 data type.
 * The value is kept in a long, interpreted as unsigned
 * (range 0..18446744073709551615).
 */

public class ULINT extends ANY
{
  public long value = 0;

  public ULINT()
  {
  }

  public ULINT(long v)
  {
    this.value = v;
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    value = ((ULINT)v).value;
  }

  public void decodeLV(InputStream s) throws IOException
  {
    value = ASN1.decodeLong(s);
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    ASN1.encodeLong(value, s);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof ULINT))
      return false;

    if (value == ((ULINT)v).value)
      return true;
    else
      return false;
  }

  public int getTagNumber()
  {
    return 9;
  }

  /**
   * Initialization string is an unsigned decimal number
   * in the range 0..18446744073709551615.
   */
  public void initialize(String s) throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    try
    {
      value = Long.parseUnsignedLong(s);
    }
    catch (NumberFormatException e)
    {
      throw FBDataTypeException.invalidObject(s);
    }
  }

  public String toString()
  {
    return Long.toUnsignedString(value);
  }

  public ANY copy()
  {
    return new ULINT(value);
  }

  public int hashCode()
  {
    return (int)value;
  }
}
