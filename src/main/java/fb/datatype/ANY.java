package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/** Base class of the data type hierarchy. 
* The copy() method allocates an instance of the same class as "this".
* The copyFrom() method accepts any ANY and the copyValue() method expects an 
* instance of the same class as "this".
* @see ASN1
*/
public abstract class ANY
{

/** Exception thrown if the copyFrom() method is passed a null object. */
public static final FBDataTypeException NULL_OBJECT = 
    new FBDataTypeException("NULL_OBJECT");

/** Exception thrown if the copyFrom() method is passed a data type that 
* cannot be coerced to the type of "this".
*/
public static final FBDataTypeException DATA_TYPE_ERROR = 
    new FBDataTypeException("DATA_TYPE_ERROR");

/** Vector with packages for creating data types.
* It must be initialize by a call to initPackages().
*/
static final Vector PACKAGES = new Vector(32);

/** This is the standard list of IEC data type names wanted by clients. */
public static final String DATA_TYPES =
    "ANY ARRAY BOOL BYTE COLOR DATE_AND_TIME DINT DWORD INT LINT LREAL " +
    "LWORD REAL SINT STRING TIME UDINT UINT USINT WORD WSTRING MATRIX";

    protected ANY() {}

/** Create a new instance of the same class with the same value. 
*/
public abstract ANY copy();

/** Copy a value (including type) from another object.
* If the parameter object class is ANYImpl, the copy is from the value.
* Otherwise the call is passed to copyValue().
*@param v ANY object too copy from.
*@exception FBDataTypeException Thrown if the parameter object is null
*           or the class cast is not compatible.
*/
public final void copyFrom(ANY v) throws FBDataTypeException
{
  if (v instanceof ANYImpl) copyFrom(((ANYImpl)v).value);
  else
  try { copyValue(v); }
  catch (NullPointerException e) { throw NULL_OBJECT; }
  catch (ClassCastException e) { throw DATA_TYPE_ERROR; }
}

/** Decode a data value (basic or structured) from a stream.
* This method decodes a leading tag and calls decodeLV().
*@param stream Input stream.
*@exception IOException It is vitally important to catch it!
*       <b>ASN1.TERMINATED</b> (runs off end of message).<br>
*       <b>Other</b> (cannot read from stream).
*@exception FBDataTypeException (wrong tag structure).
*/
public void decodeFrom(InputStream stream)
throws IOException,FBDataTypeException
{
  decodeTag(stream);
  decodeLV(stream);
}

/** Decode a data value (basic or structured) from a stream without a tag. 
*@param stream Input stream.
*@exception IOException It is vitally important to catch it!
*       <b>ASN1.TERMINATED</b> (runs off end of message).<br>
*       <b>Other</b> (cannot read from stream).
*@exception FBDataTypeException (wrong tag structure).
*/
public abstract void decodeLV(InputStream stream)
throws IOException, FBDataTypeException;

/** Decode a tag at the beginning parsing of an object.
*@param stream Input stream.
*@exception IOException It is vitally important to catch it!
*       <b>ASN1.TERMINATED</b> (runs off end of message).<br>
*       <b>Other</b> (cannot read from stream).
*@exception FBDataTypeException Tag missing or invalid.
*/
protected void decodeTag(InputStream stream)
throws IOException, FBDataTypeException
{
   ASN1.decodeTag(stream, getTagClass(), getTagNumber());
}

/** Encode a data value (basic or structured) onto a stream without a tag.
*@param stream Output stream.
*@exception IOException It is vitally important to catch it!
*        <b>Other</b> (cannot write to stream).
*/
public abstract void encodeLV(OutputStream stream) throws IOException;       


/** Encode a data value (basic or structured) onto a stream.
* The tag is written first, followed by the Length and Value parts.
*@param stream Output stream.
*@exception IOException It is vitally important to catch it!
*       <b>Other</b> (cannot write to stream).
*/
public void encodeOn(OutputStream stream) throws IOException
{
  encodeTag(stream);
  encodeLV(stream);
}

/** Encode a tag for an object.
*@param stream Output stream.
*@exception IOException It is vitally important to catch it!
*/
protected void encodeTag(OutputStream stream) throws IOException
{
  ASN1.encodeTag(stream, getTagClass(), getTagNumber());
}

/** Get the short (unqualified) class name of an object.
*/
public static String getClassName(Object obj)
{
  String name = obj.getClass().getName();
  return name.substring(name.lastIndexOf('.')+1);
}

/** Get the data type as a string.
* An alternate test is <b>instanceof</b>.
*/
public String getType() {return getClassName(this);}

/** Initialize reference value from a string.
*@param text Text to interpret.
*@exception FBDataTypeException Text invalid or unsupported.
*/
public abstract void initialize(String text) throws FBDataTypeException;

/** Alternative string initializer that does not generate an exception.
*@param text Text to interpret.
*/
public void initializeNoException(String text)
{
  try { initialize(text); }
  catch (FBDataTypeException e) {}
}

/** Cast test for class ANY.
* The standard <b>instanceof</b> operator works just as well.
*@return Always <b>false</b> except for subclass TYPE ANY.
*/
public boolean isANY() {return false;}

/** Cast test for class ARRAY.
* The standard <b>instanceof</b> operator works just as well.
*@return Always <b>false</b> except for subclass TYPE ARRAY.
*/
public boolean isARRAY() {return false;}

/** Get the class tag.
*/
public int getTagClass() {return ASN1.APPLICATION;}

/** Get the type number to get/check in the tag.
*/
public int getTagNumber() {return 0;}

/** Copy a value from another object of the same class.
*@param v Value to copy from.
*@exception NullPointerException If the value is null.
*@exception ClassCastException If there is a data type mismatch.
*@exception FBDataTypeException Other copy error.
*/
protected abstract void copyValue(ANY v) 
throws NullPointerException, ClassCastException, FBDataTypeException;

/** Test if a character is a digit. */
public static boolean isDigit(char c) {return Character.isDigit(c);}

/** Test if an identifier follows the IEC 1131-3 conventions.
* These prohibit underlines at the end and in pairs.
* They also prohibit identifiers <b>TRUE</b> or <b>FALSE</b>.
*/
public static boolean isIECidentifier(String text)
{
    if (text == null) return false;
    if (text.equalsIgnoreCase("TRUE")) return false;
    if (text.equalsIgnoreCase("FALSE")) return false;
    char c; boolean wasUnderline = false;
    if (text.length() < 1) return false;
    c = text.charAt(0);
    wasUnderline = (c == '_');
    if (!wasUnderline && !isLetter(c)) return false;
    int length = text.length();
    for (int i = 1; i < length; i++)
    {
        c = text.charAt(i);
        if (wasUnderline && (c == '_')) return false;
        wasUnderline = (c == '_');
        if (!wasUnderline && !isLetter(c) && !isDigit(c)) return false;
    }
    if (wasUnderline) return false;
    return true;
}

/** Test if a character is a letter. */    
public static boolean isLetter(char c) {return Character.isLetter(c);}

/** Method to parse a value.
* The text is searched for the first comma, closing parenthesis or
* closing square bracket, and the text before it is used to initialize.
*@param text String to parse.
*@param start Position to start conversion.
*@return Position of the terminating character.
*@exception FBDataTypeException Thrown for invalid or unparseable format.
*/
public int parseFrom(String text, int start) throws FBDataTypeException
{
  if (text == null) throw NULL_OBJECT;

  if ((start < 0) || (start > text.length()-2))
    throw FBDataTypeException.invalidObject(text);

  int end = text.indexOf(',', start);	
  int paren = text.indexOf(')', start);
  if (end < 0) end = paren;
  else if (paren >= 0) end = Math.min(end, paren);
  paren = text.indexOf(']', start);
  if (end < 0) end = paren;
  else if (paren >= 0) end = Math.min(end, paren);
  if (end < 0) throw FBDataTypeException.invalidObject(text);

  initialize(text.substring(start, end));
  return end;
}

/** Create a variable of a specified class type.
*@param dataType A data type supported by the package.
*@return Newly created value object.
*@exception FBDataTypeException When an unsupported data type is passed.
*/
public static final ANY createVar(String dataType)
throws FBDataTypeException
{
  if (dataType == null) throw NULL_OBJECT;
  if (!isIECidentifier(dataType)) return ARRAY.createARRAY(dataType);
  if (dataType.equals("ANY")) return new ANYImpl();

  Class aClass = null;
  Enumeration pkgs = getPackages().elements();
  while (pkgs.hasMoreElements()) 
  {
    try { aClass = Class.forName((String)pkgs.nextElement() + dataType); }
    catch (ClassNotFoundException e) { continue; }
    break;
  }

  if (aClass == null) throw FBDataTypeException.unsupportedType(dataType);

  Object inst;
  try { inst = aClass.newInstance(); }
  catch (InstantiationException e)
  { throw FBDataTypeException.unsupportedType(dataType); }
  catch (IllegalAccessException e)
  { throw FBDataTypeException.unsupportedType(dataType); }

  if (!(inst instanceof ANY)) throw FBDataTypeException.unsupportedType(dataType);
  return (ANY)inst;
}

/** Get the Vector with packages for creating data types.
* It must be initialize by a call to initPackages().
*@return The package Vector.
*/
public static final Vector getPackages() {initPackages(); return PACKAGES;}

/** Add additional packages for creating data types.
*@param newpkgs The new packages, separated by semicolons or commas.
* For example, <b>"mva;pub;"</b>
* Each name is added to the package list as <b>fb.rt.name.</b>
*/
public static final void addPackages(String newpkgs)
{
  initPackages();

  if (newpkgs == null) return;

  String pkgs = newpkgs.replace(';', ',');
  int length = pkgs.length();
  StringBuffer pkgbuf = new StringBuffer(64);
  String pkg = ""; int end = 0; int start = 0;

  while (start < length)
  {
    pkgbuf.setLength(0);
    pkgbuf.append("fb.rt.");
    end = pkgs.indexOf(',', start);
    if (end < 0) { pkgbuf.append(pkgs.substring(start)).append('.'); start = pkgs.length(); }
    else
      if (end == start) start++;
      else { pkgbuf.append(pkgs.substring(start, end)).append('.'); start = end+1; }
    pkg = pkgbuf.toString();
    if (!PACKAGES.contains(pkg)) PACKAGES.addElement(pkg);
  }
}

/** Initialize the package vector with the default packages
* if it is empty.
*/
public static final void initPackages()
{
  if (!PACKAGES.isEmpty()) return;
  PACKAGES.addElement("fb.datatype.");
  PACKAGES.addElement("fb.rt.");
}
}
