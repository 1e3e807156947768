package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Package of basic routines for encoding and decoding IEC data.
* Multi-byte values are stored most significant byte first.
*/
public abstract class ASN1
{
    
public static final int NULL = 5;
public static final int UNIVERSAL = 0x00;
public static final int APPLICATION = 0x40;
public static final int CONTEXT = 0x80;
public static final int PRIVATE = 0xC0;
public static final int PRIMITIVE = 0x00;
public static final int CONSTRUCTED = 0x20; 
    
public static final int decodeInt(InputStream stream)
throws IOException
{
  int x = 0; int b = 0;
  for (int i = 0; i < 4; i++)
  {
    b = stream.read();
    if (b < 0) throw TERMINATED;
    x = (x << 8) + b;
  }  
  return x;
}
 
public static final long decodeLong(InputStream stream)
throws IOException
{
  long x = 0; long b = 0;
  for (int i = 0; i < 8; i++)
  {
    b = (long)stream.read();
    if (b < 0) throw TERMINATED;
    x = (x << 8) + b;
  }  
  return x;
}

/** Special decode method for reading 2 unsigned bytes.
*@param stream Input stream.
*@exception IOException Stream read error. 
*@return Two unsigned bytes as a signed 16 bit short.
*/
public static final short decodeShort(InputStream stream)
throws IOException
{
    int b; int x = stream.read();
    if (x < 0) throw TERMINATED; 
    b = stream.read();
    if (b < 0) throw TERMINATED; 
    x = (x << 8) + b;
    return (short)x;
}

/** Decode a class and number tag.
*@param stream Input stream.
*@param tclass BER tag class.
*@param tnum Expected tag number.
*@exception IOException Stream read error. 
*@exception FBDataTypeException Tag missing or invalid. 
*/
public static final void decodeTag(InputStream stream, int tclass, int tnum)
throws IOException, FBDataTypeException
{
  int tag = stream.read();
  if (tag < 0) throw TERMINATED; 
  if ((tag & 0xE0) != tclass) throw INVALID_OBJECT;
  tag &= 0x1F;
  if (tag == 31)
  {
     tag = 0; int next = 0;
     boolean getNext = true;
     while (getNext)
     {
         next = stream.read();
         if (next < 0) throw TERMINATED;
         tag = (tag << 7) + (next & 127);
         getNext = (next > 127);
     }
  }
  if (tag != tnum) throw INVALID_OBJECT;
}
 
/** Special decode method for reading 2 unsigned bytes.
*@param stream Input stream.
*@exception IOException Stream read error. 
*@return Two unsigned bytes as an unsigned 16 bit value.
*/
public static final int decodeUint(InputStream stream)
throws IOException
{  return (int)decodeShort(stream) & 0xFFFF; }

public static final void encodeInt(int x, OutputStream stream)
throws IOException
{
 for (int i = 24; i >= 0; i-=8) stream.write(x >> i);
}

public static final void encodeLong(long x, OutputStream stream)
throws IOException
{
 for (int i = 56; i >= 0; i-=8) stream.write((int)(x >> i)); 
}
 
/** Special encode method for writing 2 unsigned bytes.
*@param stream Output stream.
*@param x Short value to be encoded.
*@exception IOException Stream write error. 
*/
public static final void encodeShort(short x, OutputStream stream)
throws IOException
{
    stream.write(x >> 8);
    stream.write(x);
}


/** Encode a class and number tag.
* For tag numbers up to 30, a single byte with the class added to
* the number is written to the stream.
* Otherwise a long tag is written with the low five bits set to 1,
* and the number encoded in seven bit bytes
* with 0 in the top bit on the last byte and 1s on all higher bytes.
*@param stream Output stream.
*@param tclass BER tag class.
*@param tagNum Tag number (its absolute value is used).
*@exception IOException Stream write error. 
*/
public static final void encodeTag(OutputStream stream,
    int tclass, int tagNum)
throws IOException
{
    int tnum = Math.abs(tagNum);
    if (tnum <= 30) {stream.write(tclass + tnum); return;}
    stream.write(tclass + 31);
    encodeTagNumber(stream, tnum, true);
}

/** Encode a tag number in the long form.
* The tag number, if larger than 127, is written to the higher levels.
* Then a byte is written with bit 8 as 1 if this is not the last byte.
* Bit 8 is zero if this is the last byte. Bits 7 to 1 are the tag number.
*@param stream Output stream.
*@param tnum Tag number (positive).
*@param lastbyte Last byte.
*@exception IOException Stream write error. 
*/
public static final void encodeTagNumber(OutputStream stream, 
    int tnum, boolean lastbyte)
throws IOException
{
    if (tnum > 127) encodeTagNumber(stream, tnum >> 7, false);
    stream.write(lastbyte ? tnum & 127 : tnum | 128);
}
 
/** Exception thrown when the invalid data is decoded. */
public static final FBDataTypeException INVALID_OBJECT =
    new FBDataTypeException("INVALID_OBJECT");

/** IO Exception thrown at end of message during decoding. */
public static final IOException TERMINATED = new IOException("TERMINATED");
}
