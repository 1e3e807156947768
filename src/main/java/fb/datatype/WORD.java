package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 16-bit bit string (WORD) IEC61499 data type.
 * @see BYTE
 * @see DWORD
 */

public class WORD extends ANY
{
  public short value = 0;

  public WORD()
  {
  }

  public WORD(short v)
  {
    this.value = v;
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    value = ((WORD)v).value;
  }

  public void decodeLV(InputStream s) throws IOException
  {
    value = ASN1.decodeShort(s);
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    ASN1.encodeShort(value, s);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof WORD))
      return false;

    if (value == ((WORD)v).value)
      return true;
    else
      return false;
  }

  public int getTagNumber()
  {
    return 18;
  }

  /**
   * Initialization string can be one of the following:
   * <ul>
   * <li> "16#" followed by hexadecimal digits;
   * <li> Decimal number.
   * </ul>
   * Only the low 16 bits of the parsed number are kept.
   * @see BYTE#initialize(String)
   */
  public void initialize(String s) throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    Integer n;
    try
    {
      if (s.startsWith("16#"))
        n = Integer.valueOf(s.substring(3), 16);
      else
        n = Integer.valueOf(s);
      value = (short)n.intValue();
    }
    catch (NumberFormatException e)
    {
      throw FBDataTypeException.invalidObject(s);
    }
  }

  public String toString()
  {
    String s = Integer.toHexString(value).toUpperCase();
    int n = s.length();
    if (n > 4)
      s = s.substring(n - 4, n);
    return "16#" + s;
  }

  public ANY copy()
  {
    return new WORD(value);
  }

  public int hashCode()
  {
    return value;
  }
}
