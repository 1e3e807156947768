/*
 * Wraps one signed byte, parsed from decimal text with Byte.valueOf and written to a stream as a
 * single raw byte.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple SINT class.
 *
 */

public class SINT extends ANY
{
  public byte value;

  public SINT()
  {
  }

  public SINT(byte v)
  {
    this.value = v;
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    value = ((SINT)v).value;
  }

  public void decodeLV(InputStream s) throws IOException
  {
    // read returns 0..255, or -1 at end of stream, which becomes ASN1.TERMINATED; the cast maps
    // 128..255 back to negatives, so 200 becomes -56.
    int b = s.read();
    if (b < 0)
      throw ASN1.TERMINATED;
    value = (byte)b;
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    // write keeps only the low eight bits, so -56 goes out as 200.
    s.write(value);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof SINT))
      return false;

    if (value == ((SINT)v).value)
      return true;
    else
      return false;
  }

  public int getTagNumber()
  {
    return 2;
  }

  public void initialize(String s) throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    try
    {
      // Text outside -128..127, such as "200", makes Byte.valueOf throw, and that is reported as
      // an invalid object.
      value = Byte.valueOf(s).byteValue();
    }
    catch (NumberFormatException e)
    {
      throw FBDataTypeException.invalidObject(s);
    }
  }

  public String toString()
  {
    return String.valueOf(value);
  }

  public ANY copy()
  {
    return new SINT(value);
  }

  public int hashCode()
  {
    return value;
  }
}
