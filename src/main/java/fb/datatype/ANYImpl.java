package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A data type for containing an arbitrary value.
* Operations are delegated to the contained value if there is one.
*/
public class ANYImpl
extends ANY
{

/** Data value (this may be of any type).
*/
public ANY value = null;

public ANYImpl() {}

/** Construct a new instance with the specified value.
*@param v Initial value.
*/
public ANYImpl(ANY v) {this(); value = v;}

/** Copy value from another object.
*@param v Object too copy from.
*@exception ClassCastException Non-compatible data types.
*/
public void copyValue(ANY v) throws ClassCastException, FBDataTypeException
{
  // A null source leaves the current value unchanged.
  if (v == null) return;
  // An empty wrapper stores a copy of the source rather than the source itself; a filled one
  // copies into its existing value and keeps that value's type.
  if (value == null) value = v.copy();
  else value.copyFrom(v);
}

/** Decode the tag, if any, from a stream.
* If the object has a value, no tag is decoded.
*@param stream Input stream.
*/
public void decodeTag(InputStream stream)
throws IOException, FBDataTypeException
{
  // A filled wrapper reads its tag through the value's own decodeFrom in decodeLV; only an empty
  // one expects the single NULL tag byte here.
  if (value != null) return;
  int val = stream.read();
  if (val == -1) throw ASN1.TERMINATED;
  if (val != ASN1.NULL) throw ASN1.INVALID_OBJECT;
}

/** Encode a tag for an object.
* If the object has a value, no tag is encoded.
*@param stream Output stream.
*@exception IOException It is vitally important to catch it!
*/
public void encodeTag(OutputStream stream) throws IOException
{
  // Mirrors decodeTag: only the empty wrapper writes a NULL tag.
  if (value == null) stream.write(ASN1.NULL);
}

/** Encode the contained value, if any, onto a stream.
*@param stream Output stream as passed to encodeOn().
*/
public void encodeLV(OutputStream stream)
throws IOException
{
  // encodeOn writes the value's own tag as well, which is why encodeTag writes none.
  if (value != null) value.encodeOn(stream);
}

public boolean equals(Object v)
{
  if (v == this) return true;
  if (!(v instanceof ANY)) return false;
  // Two wrappers are equal when their contents are; a bare ANY equals a wrapper holding an equal
  // value.
  if (v instanceof ANYImpl)
  {
    ANYImpl v1 = (ANYImpl)v;
    if (value == null)
      if (v1.value == null) return true;
      else return false;
    else return value.equals(v1.value);
  }
  else return value != null && value.equals(v);
}

public String getType() {return "ANY";}

public void initialize(String text) throws FBDataTypeException
{
  // An empty wrapper has no type to parse text into.
  if (value != null) value.initialize(text);
  else throw ASN1.INVALID_OBJECT;
}

public boolean isANY() {return true;}

public String toString()
{
  if (value == null) return "null";
  return value.toString();
}

public void decodeLV(InputStream stream)
throws IOException, FBDataTypeException
{
  // An empty wrapper reads nothing past its NULL tag.
  if (value != null) value.decodeFrom(stream);
}

public ANY copy()
{
  ANYImpl ans = new ANYImpl();
  if (value != null) ans.value = value.copy();
  return ans;
}

/** Hash code for containment.
* The hash code is the same as the value hash code.
* If there is no value, the superclass hash code is returned.
*/
public int hashCode()
{
  // Matches the value's hash so a wrapper and an equal bare value hash alike.
  if (value == null) return super.hashCode();
  return value.hashCode();
}

}
