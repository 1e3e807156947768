/*
 * Holds a 64-bit bit string for an IEC 61499 data type, written and read through the same ASN1
 * long routines as a signed long but under tag 20. Text with a "16#" prefix is read as
 * hexadecimal, and any other text as decimal. toString always gives the hexadecimal form.
 */
package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 64-bit bit string (LWORD) IEC61499 data type.
 * 
 */
public class LWORD extends ANY
{
    public long value = 0 ;

   /**
    * Default constructor.
    */
    public LWORD() {

    }

    /**
     * A constructor.
     * Initialize the value of this object to v.
     */
    public LWORD(long v) {
    value = v ;
    }

    public void copyValue(ANY v) 
	throws NullPointerException, ClassCastException
    {
	value = ((LWORD)v).value ;
    }

    public void decodeLV(InputStream s) throws IOException
    {
	value = ASN1.decodeLong(s) ;
    }

    public void encodeLV(OutputStream s) throws IOException
    {
	ASN1.encodeLong(value,s);
    }

    public boolean equals(Object v) {
	if (v == this)
	    return true ;

	if (!(v instanceof LWORD))
	    return false ;

	if (value == ((LWORD)v).value)
	    return true ;
	else
	    return false ;
    }

    public int getTagNumber() {
	return 20 ;
    }

    public void initialize(String s) throws FBDataTypeException
    {
	if (s == null)
	    throw NULL_OBJECT ;

	try {
	    // Each hex digit shifts the total left four bits, so "16#1A" gives 1 and then 16 + 10 =
	    // 26.
	    if (s.startsWith("16#")) {
	    	long result = 0;
	    	int len = s.length(), n = 0 ;
	    	// "16#" on its own has length 3 and has no digits, so it is rejected.
	    	if(len < 4) {
	    		throw FBDataTypeException.invalidObject(s);
	    	}
	    	for (int i = 3; i < len; i++) {
	    		// Character.digit returns -1 for any non-hex character, as in "16#1G".
	    		if((n = Character.digit(s.charAt(i), 16)) < 0) {
	    			throw FBDataTypeException.invalidObject(s);
	    		}
	    		result = (result << 4) + n;
	    	}
	    	value = result;
	    	return;
	    }
	    else
	    	value = Long.parseLong(s);
	    
	} catch (NumberFormatException e) {
	   // A NumberFormatException from the decimal branch becomes invalidObject.
	   throw FBDataTypeException.invalidObject(s);
	}
    }

    public String toString() {
	// toHexString treats the bits as unsigned, so -1 prints as 16#FFFFFFFFFFFFFFFF, and initialize
	// parses that back to -1.
	return "16#" + Long.toHexString(value).toUpperCase();
    }

    public ANY copy() {
	return new LWORD(value);
    }

    public int hashCode() {
	return (int)value;
    }
}
