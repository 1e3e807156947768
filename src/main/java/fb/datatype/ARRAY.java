package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Data type for an array of data.
*/
public class ARRAY extends ANY
{
     
public int getTagClass() {return ASN1.APPLICATION + ASN1.CONSTRUCTED;}

public int getTagNumber() {return ASN1.PRIMITIVE + 22;}

/** This is the empty array value used for the default. */
private static final ANY[] EMPTY_ARRAY = {};

/** Data value.
* Defaults to an empty array.
*/
public ANY[] value = EMPTY_ARRAY;

public ARRAY() {}

/** Constructor to set the ANY array.
*@param v ANY array to create an array of.
*/
public ARRAY(ANY[] v) {this(); value = v;}

/** Construct a new ARRAY filled with copies of one element.
*@param v Object to copy as the all elements.
*@param count Number of elements.
*/
public ARRAY(ANY v, int count) 
{this(); value = new ANY[count]; for (int i = 0; i < count; i++) value[i] = v.copy();}

public ANY copy()
{
  ANY[] newval = new ANY[value.length];
  // Each element is copied, so the new array shares no elements with this one.
  for (int i = 0; i < value.length; i++) newval[i] = value[i].copy();
  return new ARRAY(newval);
}

/** Copy values from another ARRAY object.
* The values within the range of the shorter ARRAY are transferred.
*@param v ARRAY source object.
*@exception FBDataTypeException Thrown if an element cannot be copied.
*@exception ClassCastException If the value is not of the same Class as "this".
*/
public void copyValue(ANY v) 
throws NullPointerException, ClassCastException, FBDataTypeException
{
    // Only the overlapping range is copied, e.g. 5 source elements into 3 fills 3; this array's
    // length never changes.
    ANY[] src = ((ARRAY)v).value;
    int n = Math.min(src.length, value.length);
    for (int i = 0; i < n; i++) value[i].copyFrom(src[i]);
}
 
/** Decode array data.
*@param stream Input stream.
*@exception IOException It is vitally important to catch it!
*       <b>ASN1.TERMINATED</b> (runs off end of message).<br>
*       <b>Other</b> (cannot read from stream).
*/
public void decodeLV(InputStream stream) 
throws IOException,FBDataTypeException
{
    int len = ASN1.decodeUint(stream);
    // A zero count leaves the existing elements untouched.
    if (len < 1) return;
    // Element zero is the prototype that fixes the element type.
    if (value.length < 1) throw DATA_TYPE_ERROR;
    // A different count rebuilds the array from copies of element zero, e.g. 3 elements and a
    // count of 5 give 5 copies.
    if (len != value.length) value = new ARRAY(value[0], len).value;
    // Only the first element carries a tag; the rest share its type and are read as length and
    // value only.
    value[0].decodeFrom(stream); 
    for (int i = 1; i < len; i++) value[i].decodeLV(stream);
}
 
/** Encode array data.
*@param stream Output stream.
*@exception IOException It is vitally important to catch it!
*        <b>Other</b> (cannot write to stream).
*@exception NullPointerException If the array is null (internal error).
*/
public void encodeLV(OutputStream stream) throws IOException
{
    ASN1.encodeShort((short)value.length, stream);
    if (value.length < 1) return;
    // Same layout as decodeLV: a tagged first element, then untagged ones.
    value[0].encodeOn(stream); 
    for (int i = 1; i < value.length; i++) value[i].encodeLV(stream);
}
 
/** Check for object equality.
* The same class and identical values must be present.
*@param v Object to test.
*@return <b>true</b> if the objects are the same, else <b>false</b>.
*/
public boolean equals(Object v)
{
    if (v == this) return true;
    if (!(v instanceof ARRAY)) return false;
    ANY[] other = ((ARRAY)v).value;
    int n = other.length;
    if (n != value.length) return false;
    // Order matters: the same elements in another order are not equal.
    for (int i = 0; i < n; i++) if (!value[i].equals(other[i])) return false;
    return true;
}

public void initialize(String text) throws FBDataTypeException
{
    // The whole text must be consumed; trailing characters make it invalid.
    if (parseFrom(text, 0) == text.length()) return;
    throw FBDataTypeException.invalidObject(text);
}

public boolean isARRAY() {return true;}

/** Method to create a new array.
*@param dataType Basic IEC 1131-3 type for the array data.
*@param count Number of elements in the new array (> 0).
*@return New array object.
*@exception FBDataTypeException Thrown if anything goes wrong.
*/
public static ARRAY newArray(String dataType, int count)
throws FBDataTypeException
{
  if (count < 1) throw FBDataTypeException.arrayLengthError(count);
  return new ARRAY(ANY.createVar(dataType), count);
}

/** Method to convert the array to a string.
*@return Array converted to a string of the form <b>[a,b,...]</b>.
*/
public String toString()
{
  // Reserves 64 characters per element, e.g. 10 elements give 640.
  StringBuffer buf= new StringBuffer(value.length<<6);
  buf.append('[');
  for (int i = 0; i< value.length; i++)
  {
    buf.append(value[i].toString());
    if (i < value.length -1) buf.append(',');
  }
  buf.append(']');
  return buf.toString();
}

public int hashCode()
{
        int ans = 0;
        // Null elements are skipped and the sum ignores order.
        for (int i = 0; i < value.length; i++) 
        if (value[i] != null) ans += value[i].hashCode();
        return ans;
}

public int parseFrom(String text, int start) throws FBDataTypeException
{
  // At least two characters must remain from start, the first being '['.
  if ((start < 0) || (start > text.length() -2) || (text.charAt(start) != '['))
    throw FBDataTypeException.invalidObject(text);
  // "[]" returns past the bracket and leaves every element unchanged.
  if (text.charAt(start +1) == ']') return start +2;
  if (value.length == 0) throw FBDataTypeException.invalidObject(text);
  int i;
  int valueIndex = 0;
  int nparen = -1;
  int ncomma = -1;
  int repfac = 0;
  // Scratch element that repeat groups such as "3(x)" are parsed into.
  ANY temp = value[0].copy();
  // Each pass starts on '[' or ','; the pre-increment below skips it. Slots not named in the text
  // keep their old values.
  do
  { if (text.charAt(start) == ']') return start +1;
    // More items than elements is invalid.
    if (valueIndex > value.length-1) throw FBDataTypeException.invalidObject(text);
    nparen = text.indexOf('(', ++start);
    if ((nparen <= start) || !Character.isDigit(text.charAt(start))) 
    {
      start = value[valueIndex].parseFrom(text, start);
      valueIndex++; continue;
    }
    ncomma = text.indexOf(',', start);
    if (ncomma < 0) ncomma = text.indexOf(']', start);	
    // A '(' past the next ',' or ']' belongs to a later item, so this one is a plain element.
    if ((nparen > ncomma) || ((nparen + 1) > ncomma))
    {
      start = value[valueIndex].parseFrom(text, start);
      valueIndex++; continue;
    }
    try
      { String repeat = text.substring(start, nparen);
      repfac = Integer.parseInt(repeat); }
    catch (NumberFormatException e) 
      { throw FBDataTypeException.invalidObject(text); }
    // The repeat factor must fit the remaining slots, e.g. "[1,2(5)]" fills three elements as
    // 1,5,5.
    if ((repfac <= 0) || (repfac > value.length - valueIndex))
      throw FBDataTypeException.invalidObject(text);
    start = temp.parseFrom(text, nparen + 1);
    if (text.charAt(start) != ')') throw FBDataTypeException.invalidObject(text);
    for (i = 0; i < repfac;i++) value[valueIndex + i].copyFrom(temp);
    valueIndex += repfac;
    start++;		
  }
  while (start < text.length());
  // Text ran out before a closing ']'.
  throw FBDataTypeException.invalidObject(text);
}

/** Method to construct an <b>ARRAY</b> from a string.
*@param arraySpec Text specification of the array.
*@return <b>ARRAY</b> object.
*@exception FBDataTypeException Thrown for invalid or unparseable format.
*/
public static ARRAY createARRAY(String arraySpec) 
throws FBDataTypeException
{
  if (arraySpec == null) throw ANY.NULL_OBJECT;
  
  // The spec has the form "TYPE[n]", e.g. "INT[5]" gives five INT elements.
  int open = arraySpec.indexOf('[');
  int close = arraySpec.length()-1;
  if ((open < 0) || (arraySpec.charAt(close) != ']'))
    throw FBDataTypeException.invalidObject(arraySpec);
  
  String dataType = arraySpec.substring(0, open);

  int n;
  try { n = Integer.parseInt(arraySpec.substring(open+1, close)); }
  catch (NumberFormatException e) { throw FBDataTypeException.invalidObject(arraySpec); }
  
  try { return newArray(dataType, n); }
  catch (FBDataTypeException e) { throw FBDataTypeException.invalidObject(arraySpec); }
}
 
}
