/*
 * Models a variable declaration, whose Name, Type, ArraySize, InitialValue and Comment are held
 * through the inherited attribute accessors and checked when parsed. checkBodyNX builds a
 * data-type value from the combined type string and tries the initial value on it, turning
 * data-type errors into XML errors. emit writes one structured-text line. label2 and typeString
 * both join Type and ArraySize into forms such as INT[4].
 */
package fb.tools;

import fb.datatype.ANY;
import fb.datatype.ARRAY;
import fb.datatype.FBDataTypeException;
import fb.xml.XMLException;

/**
 * An IEC 61499 class which represents a variable declaration.
 */
public class FBEVariable extends FBEInstantiation
{
  /**
   * Constructor.
   */
  public FBEVariable()
  {}


  /**
   * Constructor.
   */
  public FBEVariable(final String nm)
  {
    super(nm);
  }


  // override 

  protected boolean checkAttribute(final int i, final String aname, final String value)
  {
    if (aname.equals("ArraySize") && !value.equals(""))
    {
      try
      {
        if (Integer.parseInt(value)>=0)
        {
          return true;
        }
        else
        {
          return false;
        }
      }
      catch (Exception e)
      {
        return false;
      }
    }
    else
    {
      return super.checkAttribute(i, aname, value);
    }
  }


  public void checkBodyNX() throws XMLException
  {
    String ts = typeString();

    try
    {
      ANY v;

      // A bracket after the first character marks an array, e.g. Type INT with ArraySize 4 gives
      // INT[4] and takes the ARRAY path.
      if (ts.indexOf('[')>0)
      {
        v = ARRAY.createARRAY(ts);
      }
      else
      {
        v = ANY.createVar(typeString());
      }

      // check for unrecoverable error
      // examples:
      // - unknown type used
      // - non-existent identifier subrange

      String iv = getInitialValue();

      // An empty initial value is not checked at all.
      if (iv.length()>0)
        v.initialize(iv); // check for recoverable error
    }
    catch (FBDataTypeException e)
    {
      // Passing this ties the XML error to this element.
      throw new XMLException(this, e.getMessage());
    }
  }


  public String elementName()
  {
    return "VarDeclaration";
  }


  public void emit(final FBLineWriter p)
  {
    // attributes are in this order:
    //   Name, Type, ArraySize, InitialValue, Comment
    super.emit(p);

    // Produces e.g. "    count : INT[4] := 0;" followed by the comment.
    p.print("    ");

    p.print(getName());

    p.print(" : ");
    p.print(label2());

    if (getInitialValue().length()>0)
    {
      p.print(" := ");
      p.print(getInitialValue());
    }

    p.print(";");
    emitComment(p);
  }


  public String getArraySize()
  {
    return this.getAttributeNoException("ArraySize");
  }


  public String[] getAttributeNames()
  {
    // XML attributes in the order in which they must
    // appear in the XML file.
    final String[] ans =
    {
      "Name", "Type", "ArraySize", "InitialValue", "Comment"
    };
    return ans;
  }


  public String getInitialValue()
  {
    return getAttributeNoException("InitialValue");
  }


  public boolean isANY()
  {
    return getType().equals("ANY");
  }


  public boolean isARRAY()
  {
    // Any non-empty ArraySize marks an array, even when Type names a scalar.
    return getType().equals("ARRAY") || getArraySize().length()>0;
  }


  public String keyword()
  {
    return "VAR";
  }


  public String label2()
  {
    String as = getArraySize();
    return getType() + (as.length()>0 ? "[" + as + "]" : "");
  }


  public void setArraySize(final String newArraySize)
  {
    setAttributeNoException("ArraySize", newArraySize);
  }


  public void setInitialValue(final String newInitialValue)
  {
    setAttributeNoException("InitialValue", newInitialValue);
  }


  public String typeString()
  {
    String subscr = getArraySize();

    if (subscr.length()>0)
      subscr = '[' + subscr + ']';

    return getType() + subscr;
  }


  public boolean equals(final Object obj)
  {
    // Inherited fields must match first; then ArraySize and InitialValue must match as strings.
    if (!super.equals(obj))
    {
      return false;
    }

    if (!(obj instanceof FBEVariable))
    {
      return false;
    }

    final FBEVariable v = (FBEVariable)obj;

    if (getArraySize().equals(v.getArraySize())
      && getInitialValue().equals(v.getInitialValue()))
    {
      return true;
    }

    return false;
  }
}
