package fb.datatype;

/**
 * This class describes an exception occurred in ANY.
 * @see ANY
 */
public class FBDataTypeException
    extends Exception
{
    public FBDataTypeException(String message) {
	super(message) ;
    }

    /**
     * This method returns an exception indicating that the array length
     * in use of ARRAY is not valid.
     * @see ARRAY
     */
    public static FBDataTypeException arrayLengthError(int len) {
	return new fb.datatype.FBDataTypeException("ARRAY_LENGTH_ERROR: "+len);
    }

    /**
     * This method returns an exception indicating that a value of type ANY 
     * has been initialized with an invalid string.
     * @see ANY#initialize(String)
     */
    public static FBDataTypeException invalidObject(String s) {
	return new fb.datatype.FBDataTypeException("INVALID_OBJECT: "+s);
    }

    /**
     * This method returns an exception indicating that the named object
     * does not exist.
     */
    public static FBDataTypeException noSuchObject(String className) {
	return new fb.datatype.FBDataTypeException("NO_SUCH_OBJECT : "+className);
    }

    /**
     * This method returns an exception indicating that the given type is
     * not supported.
     */
    public static FBDataTypeException unsupportedType(String s) {
	return new fb.datatype.FBDataTypeException("UNSUPPORTED_TYPE: "+s);
    }

    /**
     * This method returns an exception saying that the array subscript
     * is not valid.
     */
    public static FBDataTypeException invalidSubscript(int i) {
	return new fb.datatype.FBDataTypeException("INVALID_SUBSCRIPT: "+i);
    }

    /**
     * Creates an exception indicating an unknown fault.
     */
    public FBDataTypeException() {
	super("UNKNOWN_FAULT");
    }
}
