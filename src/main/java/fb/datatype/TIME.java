/*
 * Stores a duration as a long count of microseconds and converts it to and from text of the form
 * t#1h_30m, with ASN1's long coding as the stream form. Parsing and printing share DELIMS and
 * MULTS, where MULTS[i] is how many of the next smaller unit fit in field i: days times 24 give
 * hours, then 60, 60 and 1000 lead to milliseconds, and a final 1000 gives microseconds.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A simple TIME class.
 *
 */

public class TIME extends ANY
{
  /**
   * Microseconds, so one day is 86,400,000,000.
   */
  public long value;

  public TIME()
  {
  }

  public TIME(long v)
  {
    this.value = v;
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    value = ((TIME)v).value;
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

    if (!(v instanceof TIME))
      return false;

    if (value == ((TIME)v).value)
      return true;
    else
      return false;
  }

  public int getTagNumber()
  {
    return 12;
  }

  public void initialize(String initString) throws FBDataTypeException
  {
    if (initString == null)
      throw NULL_OBJECT;

    // Texts shorter than four characters, such as "t#5", are rejected before any parsing.
    if (initString.length() < 4)
      throw FBDataTypeException.invalidObject(initString);

    String s = initString.toLowerCase();
    if (!s.startsWith("t#"))
      throw FBDataTypeException.invalidObject(initString);

    double t = 0.0;
    int num = 0;
    int denom = 1;

    boolean isFract = false;
    int start, end = 2, len;

    start = end;
    len = s.length();

    final int n = DELIMS.length;

    char c = '0';

    // Fields are tried in the fixed order d, h, m, s, ms; t is scaled by MULTS[i] after every
    // field, present or not, so it ends in microseconds. For "t#1h_30m": 0 days, then (0+1)*60 =
    // 60, then (60+30)*60 = 5400, then times 1000 twice, giving 5,400,000,000.
    for (int i = 0; i < n; i++)
    {
      // Reset the numerator and denominator for the next field
      num = 0;
      denom = 1;

      end = s.indexOf(DELIMS[i], start);
      if (end > 0)
      {
        // A fractional field must be the last one present; finding any later delimiter after it is
        // rejected.
        if (isFract)
          throw FBDataTypeException.invalidObject(initString);

        // distinguish between "m" and "ms"
        if ((i == 2 && end < len - 1 && s.charAt(end + 1) == 's') ||
             (i == 3 && s.charAt(end - 1) == 'm'))
        {
          // The "m" found here is really the start of "ms", or the "s" is really its end, so this
          // field is absent and t is only scaled to the next unit.
          t *= MULTS[i];
          continue;
        }

        isFract = false;

        if (!Character.isDigit(s.charAt(start)))
          throw FBDataTypeException.invalidObject(initString);

        for (int j = start; j < end; j++)
        {
          c = s.charAt(j);
          if (c == '.')
          {
            if (isFract)
              throw FBDataTypeException.invalidObject(initString);
            isFract = true;
          }
          else
          {
            if (!Character.isDigit(c))
              throw FBDataTypeException.invalidObject(initString);
            num = num * 10 + Character.digit(c, 10);

            // Each digit after the point multiplies denom by ten, so "2.5s" gives num 25 and denom
            // 10, which adds 2500 ms.
            if (isFract)
              denom *= 10;
          }
        }

        start = end + DELIMS[i].length();
        // One underscore may separate fields.
        if (start < len - 1 && s.charAt(start) == '_') start++;
      }

      t = (t * denom + num) / denom * MULTS[i];
    }

    // Leftover text, such as an unknown unit or a stray character, is rejected.
    if (start < len)
      throw FBDataTypeException.invalidObject(initString);

    if (t > Long.MAX_VALUE)
      throw FBDataTypeException.invalidObject(initString);

    // The cast drops any fraction of a microsecond.
    value = (long)t;
  }

  public String toString()
  {
    if (value == 0)
      return "t#0ms";

    // div starts at 86,400,000,000, a day in microseconds, and each step below divides it down by
    // one unit.
    long div = 1L;
    int i;
    for (i = 0; i < MULTS.length; i++)
      div *= MULTS[i];

    long t = value;

    int dt = 0;
    StringBuffer buf = new StringBuffer(128);
    buf.append("t#");

    // Leading zero fields are skipped, but after the first nonzero field every field down to
    // seconds is printed, zeros included, so 5,400,000,000 gives "t#1h_30m_0s".
    boolean printing = false;

    for (i = 0; i < MULTS.length - 1; i++)
    {
      if (printing)
        buf.append('_');

      dt = (int)(t / div);
      t -= dt * div;
      div /= MULTS[i];
      printing |= dt > 0;

      if (printing)
        buf.append(dt).append(DELIMS[i]);
    }
    // The remainder is under one second; it prints as whole milliseconds plus three microsecond
    // digits when nonzero, so 1500 gives "1.500ms".
    if (t > 0)
    {
      if (printing)
        buf.append('_');
        
      buf.append(t / 1000L);
      t %= 1000L;

      if (t > 0)
      {
        buf.append('.');

        div = 100L;

        for (i = 0; i < 3; i++)
        {
          dt = (int)(t / div);
          t -= dt * div;
          div /= 10L;
          buf.append(dt);
        }
      }

      buf.append("ms");
    }

    return buf.toString();
  }

  public ANY copy()
  {
    return new TIME(value);
  }

  public int hashCode()
  {
    // Keeps only the low 32 bits of the count.
    return (int)value;
  }

  private static final String[] DELIMS = { "d", "h", "m", "s", "ms" };
  private static final int[] MULTS = { 24, 60, 60, 1000, 1000 };
}
