package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An 8-bit unsigned integer (USINT) IEC61499 data type.
 * The value is kept in a short and lies in the range 0..255.
 * @see EnumeratedData
 */

public class USINT extends ANY
{
  public short value = 0;

  public USINT()
  {
  }

  public USINT(short v)
  {
    this.value = v;
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    value = ((USINT)v).value;
  }

  public void decodeLV(InputStream s) throws IOException
  {
    int b = s.read();
    if (b < 0)
      throw ASN1.TERMINATED;

    value = (short)b;
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    s.write(value);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof USINT))
      return false;

    if (value == ((USINT)v).value)
      return true;
    else
      return false;
  }

  public int getTagNumber()
  {
    return 6;
  }

  /**
   * Initialization string is a decimal number in the range 0..255.
   */
  public void initialize(String s) throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    short n;
    try
    {
      n = Short.parseShort(s);
    }
    catch (NumberFormatException e)
    {
      throw FBDataTypeException.invalidObject(s);
    }

    if (n < 0 || n > 255)
      throw FBDataTypeException.invalidObject(s);

    value = n;
  }

  public String toString()
  {
    return String.valueOf(value);
  }

  public ANY copy()
  {
    return new USINT(value);
  }

  public int hashCode()
  {
    return value;
  }
}
