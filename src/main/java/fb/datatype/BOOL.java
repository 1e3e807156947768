package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A bit-valued (BOOL) IEC61499 data type.
 *
 */
public class BOOL
    extends ANY
{
    public boolean value = false;    

    /**
     * Default constructor.
     * <pre>
     * Initializes the value of this object to false.
     * </pre>
     */
    public BOOL() {

    }

    /**
     * A constructor.
     * <pre>
     * Initializes the value of this object to v.
     * </pre>
     */
    public BOOL(boolean v) {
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
	value = ((BOOL)v).value;
    }

    /**
     * Reads a single byte holding the value: ASN1_TRUE_TAG or ASN1_FALSE_TAG.
     */
    public void decodeLV(InputStream s) throws IOException, FBDataTypeException
    {
	switch (s.read()) {
	case ASN1_TRUE_TAG :
	    value = true;
	    break;
	case ASN1_FALSE_TAG :
	    value = false;
	    break;
	case -1 :
	    throw ASN1.TERMINATED;
	default :
	    throw DATA_TYPE_ERROR;
	}
    }

    /**
     * Initialization string is either
     * <ul>
     * <li> "TRUE" or "true" or "1" or "FALSE" or "false" or "0"
     * <li> "BOOL#" followed by one of the above
     * <li> "bool#" followed by one of the above
     * </ul>
     */
    public void initialize(String s) throws FBDataTypeException
    {
	if (s == null)
	    throw NULL_OBJECT ;

	if (s.length() > 5) {
	    String  test = s.substring(0,5);
	    if (test.equals("BOOL#") || test.equals("bool#"))
		s = s.substring(5) ;
	}

	if (s.equals("TRUE") || s.equals("true") || s.equals("1")) {
	    value = true ;
	    return;
	}

	if (s.equals("FALSE") || s.equals("false") || s.equals("0")) {
	    value = false ;
	    return;
	}

	throw FBDataTypeException.invalidObject(s);
    }

    /**
     * Return a string of either "true" or "false".
     * @see BOOL#initialize(String)
     */
    public String toString() {
	return String.valueOf(value);
    }


    // no tag is emitted for BOOL data type.
    protected void encodeTag(OutputStream s) {
    }

    // no tag is read for BOOL data type.
    protected void decodeTag(InputStream s) {
    }

    // only the value, not the length, is encoded.
    public void encodeLV(OutputStream s) throws IOException {
	if (value)
	    s.write(ASN1_TRUE_TAG);
	else
	    s.write(ASN1_FALSE_TAG);
    }

    public ANY copy() {
	return new BOOL(value);
    }

    public boolean equals(Object v) {
	if (v == this)
	    return true;
	if (v instanceof BOOL && value == ((BOOL)v).value)
	    return true;
	return false;
    }

    public int hashCode() {
	if (value)
	    return 1;
	else
	    return 0;
    }

    static final int ASN1_FALSE_TAG = 0x40;
    static final int ASN1_TRUE_TAG = 0x41;
}
