/*
 * Base for specs identified by a Name attribute, which must be an IEC identifier. forXMLtag turns
 * an XML tag into a new empty subclass instance that the caller then parses, and equality, label
 * and toString are all built on the name.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;

public abstract class FBENamedSpec extends FBESpec
{
  public FBENamedSpec()
  {
  }
  
  
  public FBENamedSpec(String name) { setName(name); }
  
  protected boolean checkAttribute(int i, String aname, String value)
  {
    if (aname.equals("Name"))
    {
      return XMLTokenizer.isIECidentifier(value);
    }
    else
    {
      return super.checkAttribute(i, aname, value);
    }
  }
  
  public boolean equals(Object o)
  { if (!(o instanceof FBENamedSpec)) return false;
  // Equality needs both the name and the comment to match; FBEParameter adds its value on top of
  // this.
  if (!getName().equals(((FBENamedSpec) o).getName()))
  { return false;
  }
  if (!(getComment().equals(((FBENamedSpec) o).getComment())))
  { return false;
  }
  return true;
  }
  
  public static FBENamedSpec forXMLtag(String p_tag) throws XMLException
  {
    // For example the tag 'ECState' yields a new FBEState; an unknown tag throws XMLException
    // instead of returning null.
    if (p_tag.equals("Event")) return new FBEEvent();
    else if (p_tag.equals("VarDeclaration")) return new FBEVariable();
    else if (p_tag.equals("AdapterDeclaration")) return new FBEAdapter();
    else if (p_tag.equals("FB")) return new FBEInstance();
    else if (p_tag.equals("ServiceSequence")) return new FBEServiceSequence();
    else if (p_tag.equals("ECState")) return new FBEState();
    else if (p_tag.equals("Algorithm")) return new FBEAlgorithm();
    else if (p_tag.equals("Application")) return new FBEApplication();
    else if (p_tag.equals("EnumeratedValue")) return new FBEnumeratedValue();
    else throw new XMLException("Invalid XML tag: "+p_tag);
  }
  
  public String[] getAttributeNames()
  { String[] ans = { "Name", "Comment", "x", "y" };
    return ans;
  }
  
  public String getName()
  {
    return getAttributeNoException("Name");
  }
  
  public String label()
  {
    return getName();
  }
  
  public void setName(String newName)
  {
    setAttributeNoException("Name", newName);
  }
  
  public String toString()
  {
    // Prints the subclass keyword, one space, then the name.
    return keyword() + " " + getName();
  }
}
