package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An instance of this class consists of a calandar data and a time of the day
 * expressed in milliseconds since January 1, 1970, 00:00:000.
 *
 */
public class DATE_AND_TIME extends ANY
{
    /**
     * The object value.
     * This is the result of the conversion of an initialized string.
     * It is zero if no string has been initialized.
     */
    public Date value = new Date(0) ;

    /**
     * A constructor.
     * This constructor takes the number of milliseconds since January 1, 
     * 1970, 00:00:000 as parameter.
     * @see Date#Date(long)
     */
    public DATE_AND_TIME(long millis) {
	// Sets the time on this object's own Date rather than keeping a caller's object.
	value.setTime(millis);
    }

    /**
     * Default constructor.
     * The value is left at zero milliseconds.
     */
    public DATE_AND_TIME() {

    }

    /**
     * A constructor.
     * Initialize the value of this object to that of date v.
     */
    public DATE_AND_TIME(Date v) {
	if (v != null)
	    value.setTime(v.getTime());
    }

    /**
     * Set the value of this object to that of v.
     * Throws a NullPointerException if v is null, and a ClassCastException if
     * v is not of the the same type as this.
     */
    public void copyValue(ANY v) 
	throws NullPointerException, ClassCastException
    {
	// Copies the milliseconds instead of the Date reference, so two objects never share one
	// mutable Date through this call.
	value.setTime(((DATE_AND_TIME)v).value.getTime());
    }

    public int getTagNumber() {
	return 15 ;
    }

    public void initialize(String initString) throws FBDataTypeException {
	if (initString == null) {
	    throw NULL_OBJECT ;
	}

	// Uppercasing lets a lowercase "dt#" prefix match the literal 'DT#' in the pattern.
	String s = initString.toUpperCase();
	try {
	    // FORMATTER is a single shared SimpleDateFormat, which is not thread-safe, so every use
	    // locks on it. Fields are read in the JVM's default time zone.
	    synchronized (FORMATTER) { value = FORMATTER.parse(s); }
	} catch (ParseException e) {
	    throw FBDataTypeException.invalidObject(s);
	}
    }    

    public void decodeLV(InputStream s) throws IOException
    {
	value.setTime(ASN1.decodeLong(s)) ;
    }

    public void encodeLV(OutputStream s) throws IOException
    {
	ASN1.encodeLong(value.getTime(),s);
    }

    /**
     * Format of the form "DT#yyyy-MM-dd-HH:mm:ss.SSS".
     */
    private static final SimpleDateFormat FORMATTER = 
	new java.text.SimpleDateFormat("'DT#'yyyy-MM-dd-HH:mm:ss.SSS");
    public String toString() {
	synchronized (FORMATTER) { return FORMATTER.format(value); }
    }

    public ANY copy() {
	return new DATE_AND_TIME(value.getTime());
    }

    public boolean equals(Object v) {
	if (v == this)
	    return true ;

	if (!(v instanceof DATE_AND_TIME))
	    return false ;

	return value.equals(((DATE_AND_TIME)v).value);
    }

    public int hashCode() {
	return value.hashCode();
    }
}
