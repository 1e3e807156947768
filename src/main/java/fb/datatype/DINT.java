package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 32-bit signed integer (DINT) IEC61499 data type.
 *
 */
public class DINT extends ANY 
{
    public int value = 0 ;

    /**
     * Default constructor.
     * Initialize the object value to 0.
     */
    public DINT() {

    }

    /**
     * A constructor.
     * Initialize the object value to v.
     */
    public DINT(int v) {
	value = v;
    }

    /**
     * Set the value of this object to that of v.
     * Throws a NullPointerException if v is null, and a ClassCastException if
     * v is not at the same type as this.
     */
    public void copyValue(ANY v) 
	throws NullPointerException, ClassCastException
    {
	value = ((DINT)v).value ;
    }
     
    public int getTagNumber() {
	return 4;
    }

    public void initialize(String s) throws FBDataTypeException
    {
	if (s == null)
	    throw NULL_OBJECT ;

	try {
	    value = Integer.valueOf(s) ;
	} catch (NumberFormatException e) {
	    throw FBDataTypeException.invalidObject(s);
	}
    }	

    public String toString() {
	return String.valueOf(value);
    }

    public void decodeLV(InputStream s) throws IOException
    {
	value = ASN1.decodeInt(s) ;
    }

    public void encodeLV(OutputStream s) throws IOException
    {
	ASN1.encodeInt(value,s);
    }

    public ANY copy() {
	return new DINT(value);
    }

    public boolean equals(Object v) {
	if (v == this)
	    return true;
	if (!(v instanceof DINT))
	    return false;
	else if (value == ((DINT)v).value)
	    return true;
	else
	    return false;
    }

    public int hashCode() {
	return value;
    }
}
