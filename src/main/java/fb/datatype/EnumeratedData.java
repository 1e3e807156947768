package fb.datatype;

/**
 * This class is Enumerated Data type.
 * This class should be inherited by an IEC61499 enumerated data types
 */
abstract public class EnumeratedData
    extends USINT
{
    protected EnumeratedData() {
	// nothing to initialize.
    }

    /**
     * Return an array of possible values for this enumerated object.
     * Subclasses should provide this method a implementation.
     */
    public abstract String[] getValues();

    public void initialize(String initString) throws FBDataTypeException
    {
	if (initString == null)
	    throw NULL_OBJECT ;

	// An optional prefix is the type name plus '#', which is stripped before matching.
	String t = getType()+'#' ;

	String s = initString ;
	if (s.startsWith(t))
	    s = s.substring(t.length());

	String v[] = getValues() ;
	for (int i = 0 ; i < v.length ; i++ )
	    if (v[i].equals(s)) {
		// The stored value is the index into getValues(), so reordering that array changes the
		// meaning of stored values.
		value = (short)i ;
		return ;
	    }
	throw FBDataTypeException.invalidObject(initString);
    }

    public String toString() {
	String v[] = getValues() ;

	// An index outside the array yields "*ERROR*" instead of throwing.
	if (value >= 0 && value < v.length)
	    return (getType()+'#'+v[value]);
	else
	    return "*ERROR*";
    }
}
