package fb.datatype;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IEC61499 COLOR data type.
 * The VALUE can be initialized by one of the following names : black, blue,
 * cyan, darkGray, gray, green, lightGray, magenta, orange, pink, red, white,
 * yellow.
 */
public class COLOR extends ANY
{
    public java.awt.Color value = java.awt.Color.black;

    /**
     * Default constructor
     * Initialize the value of this object to black.
     */
    public COLOR() {

    }

    /**
     * A constructor.
     * Initialize the value of this object to c.
     */
    public COLOR(java.awt.Color c) {
	value = c ;
    }
    
    /**
     * List of color names.
     */
    static public final String COLOR_NAMES[] = {
	"black",
	"blue",
	"cyan",
	"darkGray",
	"gray",
	"green",
	"lightGray",
	"magenta",
	"orange",
	"pink",
	"red",
	"white",
	"yellow"
    };

    /**
     * Array of java.awt.Color objects corresponding to the list of color
     * names in the string array COLOR_NAMES.
     */
    static public final Color COLORS[] = {
	Color.black,
	Color.blue,
	Color.cyan,
	Color.darkGray,
	Color.gray,
	Color.green,
	Color.lightGray,
	Color.magenta,
	Color.orange,
	Color.pink,
	Color.red,
	Color.white,
	Color.yellow
    };


    /**
     * Return the COLOR named.
     */
    public static Color colorNamed(String n) throws FBDataTypeException {
	// A null name fails with a NullPointerException at startsWith.
	String s2 = n;
	if (n.startsWith("COLOR#")) 
	    s2 = n.substring(6);

	// COLOR_NAMES and COLORS must stay index-aligned, because a name match returns the color at
	// the same index. Matching is exact and case-sensitive.
	for (int i = 0 ; i < COLOR_NAMES.length ; i++)
	    if (s2.equals(COLOR_NAMES[i]))
		return COLORS[i] ;

	throw FBDataTypeException.invalidObject(n);
    }

    /**
     * Set the value of this object to that of v.
     * Throws a NullPointerException if v is null, and a ClassCastException if
     * v is not of the the same type as this.
     */
    public void copyValue(ANY v) 
	throws NullPointerException, ClassCastException
    {
	value = ((COLOR)v).value ;
    }

    public void decodeLV(InputStream s) throws IOException
    {
	// new Color(int) ignores the top byte and makes the color opaque, so any alpha from getRGB is
	// lost on a round trip.
	value = new Color(ASN1.decodeInt(s)) ;
    }

    public void encodeLV(OutputStream s) throws IOException
    {
	ASN1.encodeInt(value.getRGB(),s);
    }

    public boolean equals(Object v) {
	if (v == this)
	    return true ;

	if (!(v instanceof COLOR))
	    return false ;

	return value.equals(((COLOR)v).value);
    }
  
    // COLOR uses a private tag class.
    public int getTagClass() {
	return ASN1.PRIVATE;
    }

    public int getTagNumber() {
	return 2 ;
    }

    /**
     * Initialization string is either of the form "[red,green,blue]", each
     * component being a USINT, or one of the names in COLOR_NAMES,
     * optionally prefixed by "COLOR#".
     */
    public void initialize(String s) throws FBDataTypeException
    {
	if (s == null) {
	    throw NULL_OBJECT ;
	} else if (s.length() == 0) {
	    // This check is required because charAt(0) below would fail on an empty string.
	    throw FBDataTypeException.invalidObject(s);
	}

	if (s.charAt(0) == '[') {
	    // Exactly three USINT components are parsed. Color throws IllegalArgumentException if any
	    // component is outside 0..255.
	    ARRAY fba = new ARRAY(new USINT(),3);
	    fba.initialize(s);
	    int red   = ((USINT)fba.value[0]).value ;
	    int green = ((USINT)fba.value[1]).value ;
	    int blue  = ((USINT)fba.value[2]).value ;
	    value = new Color(red,green,blue) ;
	} else {
	    value = colorNamed(s);
	}
    }

    /**
     * Return a string of the form : "[red,green,blue]"
     */
    public String toString() {
	// The bracket form is always written, even for a named color. For example, red gives
	// "[255,0,0]", which initialize accepts back.
	StringBuffer buff = new StringBuffer();
	buff.append("[").append(value.getRed());
	buff.append(",").append(value.getGreen());
	buff.append(",").append(value.getBlue());
	buff.append("]");
	return buff.toString();
    }

    public ANY copy() {
	return new COLOR(value);
    }

    public int hashCode() {
	return value.hashCode();
    }
}
