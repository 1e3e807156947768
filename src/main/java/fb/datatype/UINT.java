package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 16-bit unsigned integer (UINT) IEC61499 data type.
 * The value is kept in an int and lies in the range 0..65535.
 */

public class UINT extends ANY
{
  public int value = 0;

  public UINT()
  {
  }

  public UINT(int v)
  {
    this.value = v;
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    value = ((UINT)v).value;
  }

  public void decodeLV(InputStream s) throws IOException
  {
    value = ASN1.decodeUint(s);
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    ASN1.encodeShort((short)value, s);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof UINT))
      return false;

    if (value == ((UINT)v).value)
      return true;
    else
      return false;
  }

  public int getTagNumber()
  {
    return 7;
  }

  /**
   * Initialization string is a decimal number in the range 0..65535.
   */
  public void initialize(String s) throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    int n;
    try
    {
      n = Integer.parseInt(s);
    }
    catch (NumberFormatException e)
    {
      throw FBDataTypeException.invalidObject(s);
    }

    if (n < 0 || n > 0xFFFF)
      throw FBDataTypeException.invalidObject(s);

    value = n;
  }

  public String toString()
  {
    return String.valueOf(value);
  }

  public ANY copy()
  {
    return new UINT(value);
  }

  public int hashCode()
  {
    return value;
  }
}
