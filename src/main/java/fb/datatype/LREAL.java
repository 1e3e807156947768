package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IEC61499 Double precision floating-point (LREAL) data type.
 *
 */
public class LREAL extends ANY
{
    public double value  = 0.0 ;

    /**
     * Default constructor.
     * Initialize the value of this object to 0.
     */
    public LREAL() {

    }

    /**
     * A constructor.
     * Initialize the value of this object to v.
     */
    public LREAL(double v) {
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
	value = ((LREAL)v).value ;
    }

    public void decodeLV(InputStream s) throws IOException 
    {
	value = Double.longBitsToDouble(ASN1.decodeLong(s)) ;
    }

    public void encodeLV(OutputStream s) throws IOException {
	ASN1.encodeLong(Double.doubleToLongBits(value),s) ;
    }

    public boolean equals(Object v) {
	if (v == this)
	    return true;
	if (!(v instanceof LREAL))
	    return false;
	else if (value == ((LREAL)v).value)
	    return true;
	else
	    return false;
    }

    public int getTagNumber() {
	return 11 ;
    }

    public void initialize(String s) throws FBDataTypeException
    {
	if (s == null) {
	    throw NULL_OBJECT ;
	}

	try {
	    value = Double.valueOf(s) ;
	} catch (NumberFormatException e) {
	    throw FBDataTypeException.invalidObject(s);
	}
    }

    public String toString() {
	return String.valueOf(value);
    }

    public ANY copy() {
	return new LREAL(value);
    }

    public int hashCode() {
	return (int)Double.doubleToLongBits(value);
    }
}
