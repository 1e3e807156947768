/*
 * Holds a single float value and converts it to and from decimal text and a stream form that
 * passes the float's raw bit pattern through ASN1's integer coding. Copying, equality and hashing
 * all work on that one field.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple REAL class.
 */

public class REAL extends ANY
{
  public float value;

  public REAL()
  {
    value = 0.0F;
  }

  public REAL(float v)
  {
    this.value = v;
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    value = ((REAL)v).value;
  }

  public void decodeLV(InputStream s) throws IOException
  {
    // Reinterprets the decoded integer as float bits, which reverses encodeLV, so signed zeros and
    // NaN bit patterns come back as they were written.
    value = Float.intBitsToFloat(ASN1.decodeInt(s));
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    ASN1.encodeInt(Float.floatToIntBits(value), s);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof REAL))
      return false;

    // Float == is used, so 0.0 and -0.0 count as equal, while NaN is never equal to another REAL
    // holding NaN.
    if (value == ((REAL)v).value)
      return true;
    else
      return false;
  }

  public int getTagNumber()
  {
    return 10;
  }

  public void initialize(String s) throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    try
    {
      value = Float.valueOf(s).floatValue();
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
    return new REAL(value);
  }

  public int hashCode()
  {
    // Both zeros map to the bits of 0.0f, because equals treats them as equal and their hashes
    // must then match.
    return Float.floatToIntBits(value == 0.0f ? 0.0f : value);
  }
}
