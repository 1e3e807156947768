package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 16-bit signed integer (INT) IEC61499 data type.
 * 
 */
public class INT extends ANY
{
    public short value = 0;    

    /**
     * Default constructor.
     * Initialize the value of this object to 0.
     */
    public INT() {

    }

    /**
     * A constructor.
     * Initialize the value of this object to v.
     */
    public INT(short v) {
	value = v ;
    }

    /**
     * Set the value of this object to that of v.
     * Throws a NullPointerException if v is null, and a ClassCastException if
     * v is not of the the same type as this.
     */
    public void copyValue(ANY v) 
	throws NullPointerException, ClassCastException
    {
	value = ((INT)v).value ;
    }

    public void decodeLV(InputStream s) throws IOException
    {
	value = ASN1.decodeShort(s) ;
    }

    public void encodeLV(OutputStream s) throws IOException
    {
	ASN1.encodeShort(value,s);
    }

    public boolean equals(Object v) {
	if (v == this)
	    return true;
	if (!(v instanceof INT))
	    return false;
	else if (value == ((INT)v).value)
	    return true;
	else
	    return false;
    }

    public int getTagNumber() {
	return 3;
    }

    public void initialize(String s) throws FBDataTypeException
    {
	if (s == null)
	    throw NULL_OBJECT ;
	try {
	    value = Short.parseShort(s);
	} catch (NumberFormatException e) {
	    throw FBDataTypeException.invalidObject(s);
	}
    }

    public String toString() {
	return String.valueOf(value);
    }

    public ANY copy() {
	return new INT(value);
    }

    public int hashCode() {
	return value;
    }
}
