/*
 * Holds a signed 64-bit integer for an IEC 61499 data type, written and read through ASN1 long
 * routines under tag 5, parsed from decimal text, and compared, hashed and copied by value.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 64-bit integer (LINT) IEC61499 data type.
 *
 */
public class LINT extends ANY
{
    public long value = 0 ;

   /**
    * Default constructor.
    */
    public LINT() {

    }

    /**
     * A constructor.
     * Initialize the value of this object to v.
     */
    public LINT(long v) {
    value = v ;
    }

    public void decodeLV(InputStream s) throws IOException
    {
    value = ASN1.decodeLong(s) ;
    }

    public void encodeLV(OutputStream s) throws IOException
    {
	    ASN1.encodeLong(value,s);
    }

    public int getTagNumber() {
	    return 5 ;
    }

    /**
     * A null string throws NULL_OBJECT, and text Long.valueOf rejects, such as "12a" or
     * "9223372036854775808", becomes invalidObject.
     */
    public void initialize(String s) throws FBDataTypeException
    {
	    if (s == null)
	        throw NULL_OBJECT ;

    	try {
    	    value = Long.valueOf(s) ;
    	} catch (NumberFormatException e) {
    	    throw FBDataTypeException.invalidObject(s);
    	}
    }
    
    public String toString() {
    return String.valueOf(value);
    }

    public ANY copy() {
	return new LINT(value);
    }
    
    public void copyValue(ANY v) 
	throws NullPointerException, ClassCastException
    {
	// A null argument gives NullPointerException and a non-LINT gives ClassCastException.
	value = ((LINT)v).value ;
    }
    
    public boolean equals(Object v) {
	if (v == this)
	    return true ;
		
	if (!(v instanceof LINT))
	    return false ;

	if (value == ((LINT)v).value)
	    return true ;
	else
	    return false ;
    }

    public int hashCode() {
		// Only the low 32 bits are kept, so 4294967297 hashes to 1.
		return (int)value;
    }

}
