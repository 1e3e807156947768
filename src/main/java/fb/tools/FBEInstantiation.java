/*
 * Handles the "Type" attribute of a named element. Attribute checks send "Type" to an
 * IEC-identifier test and pass every other attribute to the superclass. Equality adds a type
 * comparison to the inherited check. The attribute list fixes the order Name, Type, Comment, x, y.
 */
package fb.tools;

import fb.xml.XMLTokenizer;

/**
 * Base class to represent instantiations of FBs and adapters.
 */
public abstract class FBEInstantiation extends FBENamedSpec {
  public FBEInstantiation() {}

  public FBEInstantiation(String nm) {super(nm);}

  protected boolean checkAttribute(int i, String aname, String value) {
    if (aname.equals("Type")) {
      return checkType(value);
    } else {
      return super.checkAttribute(i, aname, value);
    }
  }

  /**
   * A type name is valid if it is an IEC identifier.
   */
  protected boolean checkType(String typeName) {
    return XMLTokenizer.isIECidentifier(typeName);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof FBEInstantiation))
      return false;
    FBEInstantiation s = (FBEInstantiation)obj;
    if (super.equals(s) &&
        getType().equals(s.getType())) {
      return true;
    } else {
      return false;
    }
  }

  public String[] getAttributeNames() {
    String[] ans = {"Name", "Type", "Comment", "x", "y"};
    return ans;
  }

  public String getType() {return getAttributeNoException("Type");}

  /**
   * The second label shown for an instantiation is its type name.
   */
  public String label2() {return getType();}

  public void setType(String newType) { setAttributeNoException("Type", newType); }
}
