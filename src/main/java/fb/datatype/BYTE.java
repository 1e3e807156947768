package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 8-bit (BYTE) IEC61499 data type.
 *
 */
public class BYTE extends ANY
{
    /**
     * Holds the value as a signed Java byte, so bit patterns 0x80 to 0xFF read as -128 to -1.
     */
    public byte value = 0;    

    /**
     * Default constructor.
     */
    public BYTE() {

    }
    
    /**
     * A constructor.
     * Initialize the value of this object to v.
     */
    public BYTE(byte v) {
	value = v;
    }
		     
    /**
     * Set the value of this object to that of v.
     * Throws a NullPointerException if v is null, and a ClassCastException if
     * v is not of the the same type as this.
     */
    public void copyValue(ANY v) 
	throws NullPointerException, ClassCastException
    {
	value = ((BYTE)v).value;
    }

    public int getTagNumber() {
	return 17;
    }

    /**
     * Initialzation string can be any one of the following 
     * <ul>
     * <li> "16#" followed by hexa-decimal digits;
     * <li> Decimal number.
     * </ul>
     * Only the low 8 bits of the parsed number are kept.
     * @see INT#initialize(String)
     */
    public void initialize(String s) throws FBDataTypeException
    {
	if (s == null)
	    throw NULL_OBJECT ;

	Integer n ;
	try {
	    if (s.startsWith("16#"))
		n = Integer.valueOf(s.substring(3),16) ;
	    else
		n = Integer.valueOf(s) ;
	    // Keeps only the low 8 bits without range checking. For example, "16#1FF" gives 0xFF (-1)
	    // and "200" gives -56.
	    value = (byte)n.intValue();
	} catch (NumberFormatException e) {
	    throw FBDataTypeException.invalidObject(s);
	}
    }
    

    public String toString() {
	// A negative byte sign-extends in toHexString, so -1 gives "FFFFFFFF". Only the last two
	// digits are kept. Values below 16 are not padded, so 5 gives "16#5".
	String s = Integer.toHexString(value).toUpperCase() ;
	int n = s.length() ;
	if (n > 2)
	    s = s.substring(n-2,n) ;
	return "16#" + s ;
    }

    public void decodeLV(InputStream s) throws IOException
    {
	int b = s.read();
	// A result of -1 means the stream ended before the byte arrived.
	if (b < 0)
		throw ASN1.TERMINATED;
	// read returns 0..255, and the cast maps that back to the same bit pattern that encodeLV
	// writes.
	value = (byte)b;
    }

    public void encodeLV(OutputStream s) throws IOException
    {
	s.write(value) ;
    }

    public ANY copy() {
	return new BYTE(value);
    }

    public boolean equals(Object v) {
	if (v == this)
	    return true;
	if (!(v instanceof BYTE))
	    return false;
	else if (value == ((BYTE)v).value)
	    return true;
	else
	    return false;
    }

    public int hashCode() {
	return (int)value;
    }
}
