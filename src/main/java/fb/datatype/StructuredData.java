/*
 * Base for composite values whose members sit in a fixed-order values array, named in the same
 * order by getElementNames. Copying, equality, hashing and stream coding walk the members by index
 * and hand each step to the member, so the encoded form is just the member encodings back to back.
 * Text has the form (name:=value,...), and members are found by name, so they may come in any
 * order or be left out. Subclasses supply the names and, for copy, a new instance whose values
 * array is already filled.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An abstract structured data type, such as STRUCT, BASIC_BLOCK, FUNCTION,
 * etc..  This class assumes there is at least one member, so all empty
 * structured data types need not subclass this class.
 */

public abstract class StructuredData extends ANY
{
  protected ANY[] values;

  /**
   * Returns the names of the elements in the structured data in the order they
   * are in the values array.
   */
  protected abstract String[] getElementNames();

  public void copyValue(ANY struc)
    throws NullPointerException, ClassCastException, FBDataTypeException
  {
    // The classes must match exactly, since members are paired by index, and only the same class
    // guarantees the same layout.
    if (!this.getClass().equals(struc.getClass()))
      throw DATA_TYPE_ERROR;

    StructuredData v = (StructuredData)struc;

    for (int i = 0; i < values.length; i++)
      values[i].copyFrom(v.values[i]);
  }

  public boolean equals(Object obj)
  {
    if (obj == this) return true;
    if (!(obj instanceof StructuredData)) return false;
    StructuredData v = (StructuredData)obj;

    if (!v.getClass().equals(this.getClass()))
      return false;

    // Equal classes mean equal layouts, so members are compared pairwise by index.
    for (int i = 0; i < values.length; i++)
      if (!values[i].equals(v.values[i]))
        return false;

    return true;
  }

  public void initialize(String initString) throws FBDataTypeException
  {
    if (parseFrom(initString, 0) != initString.length())
      throw FBDataTypeException.invalidObject(initString);
  }

  public ANY copy()
  {
    StructuredData ans = newInstanceForCopy();

    for (int i = 0; i < values.length; i++)
    {
      try
      {
        // If one member fails to copy, the loop stops and the partly filled copy is still
        // returned.
        ans.values[i].copyFrom(values[i]);
      }
      catch (FBDataTypeException e)
      {
        break;
      }
    }

    return ans;
  }

  public int hashCode()
  {
    int hash = 0;

    for (int i = 0; i < values.length; i++)
      hash += values[i].hashCode();

    return hash;
  }

  public String toString()
  {
    int n = values.length;
    StringBuffer s = new StringBuffer(16 * n);
    s.append('(');
    String[] elnames = getElementNames();

    for (int i = 0; i < n; i++)
    {
      s.append(elnames[i]).append(":=");
      s.append(values[i]).append(',');
    }

    // delete the trailing ','
    s.deleteCharAt(s.length() - 1);
    s.append(')');

    return s.toString();
  }

  public void decodeLV(InputStream s)
    throws IOException, FBDataTypeException
  {
    for (int i = 0; i < values.length; i++)
      values[i].decodeLV(s);
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    for (int i = 0; i < values.length; i++)
      values[i].encodeLV(s);
  }

  /**
   * Returns the element with the given name.
   */
  protected ANY getElement(String elname) throws FBDataTypeException
  {
    String[] elnames = getElementNames();
    // Only indexes present in both arrays are searched; the first matching name wins, and an
    // unknown name is reported as an invalid object.
    int i, n = Math.min(values.length, elnames.length);

    for (i = 0; i < n; i++)
      if (elnames[i].equals(elname))
        return values[i];

    throw FBDataTypeException.invalidObject(elname);
  }

  /**
   * Prepares a new structured data value to be used as a copy.
   */
  protected abstract StructuredData newInstanceForCopy();

  public int parseFrom(String s, int startpos)
    throws FBDataTypeException
  {
    if (s == null)
      throw NULL_OBJECT;

    int len = s.length();

    if (startpos < 0 || startpos > len - 2)
      throw FBDataTypeException.invalidObject(s);

    if (s.charAt(startpos) != '(')
      throw FBDataTypeException.invalidObject(s);

    String name;
    int n;
    int start = startpos + 1;

    // Each pass reads a name up to ":=", trims it and checks that it is an identifier, then lets
    // that member parse its own value and carries on from the index the member returns.
    while (start < len && s.charAt(start) != ')')
    {
      n = s.indexOf(":=", start);

      if (n < 0)
        throw FBDataTypeException.invalidObject(s);

      name = s.substring(start, n).trim();
      if (!ANY.isIECidentifier(name))
        throw FBDataTypeException.invalidObject(s);

      start = getElement(name).parseFrom(s, n + 2);
      // Some character must follow every value, either a comma or the closing parenthesis.
      if (start >= len)
        throw FBDataTypeException.invalidObject(s);

      // A comma must be followed by another item, so "(a:=1,)" is rejected; any other character
      // after a value is not rejected here but becomes the start of the next name.
      if (s.charAt(start) == ',')
      {
        start++;
  
        if (start >= len - 1 || s.charAt(start) == ')')
          throw FBDataTypeException.invalidObject(s);
      }
    }

    // Returns the index just past the closing parenthesis.
    return start + 1;
  }
}
