package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An 32-bit DWORD IEC61499 data type.
 * @see DINT
 */
public class DWORD extends ANY
{
   public int value = 0 ;

   /**
    * Default constructor.
    */
    public DWORD() {

    }

    /**
     * A constructor.
     * Initialize the value of this object to v.
     */
    public DWORD(int v) {
	value = v ;
    }

    public void decodeLV(InputStream s) throws IOException
    {
	value = ASN1.decodeInt(s) ;
    }

    public void encodeLV(OutputStream s) throws IOException
    {
	ASN1.encodeInt(value,s);
    }

    public int getTagNumber() {
	return 19 ;
    }

    /**
     * Initialization string can be one of the following :
     * <ul>
     * <li> "16#" follwed by up to 8 hexa-decimal digits
     * <li> Decimal number
     * </ul>
     */
    public void initialize(String s) throws FBDataTypeException
    {
	if (s == null)
	    throw NULL_OBJECT ;
	    
	Long n ;
	try {
	    if (s.startsWith("16#"))
		n = Long.valueOf(s.substring(3),16) ;
	    else
		n = Long.valueOf(s) ;
	    value = n.intValue() ;
	} catch (NumberFormatException e) {
	    throw FBDataTypeException.invalidObject(s);
	}
    }

    public String toString() {
	String s = Long.toHexString(value).toUpperCase() ;
	int n = s.length() ;
	if (n > 8)
	    s = s.substring(n-8,n) ;
	return "16#"+s;
    }

    public void copyValue(ANY v) 
	throws NullPointerException, ClassCastException
    {
	    value = ((DWORD)v).value ;
    }

    public ANY copy() {
	return new DWORD(value);
    }

    public boolean equals(Object v) {
	if (v == this)
	    return true ;
		
	if (!(v instanceof DWORD))
	    return false ;

	if (value == ((DWORD)v).value)
	    return true ;
	else
	    return false ;
    }

    public int hashCode() {
		return value;
    }
}
