/*
 * Models a link from a communication resource to a segment, stored as the CommResource and
 * SegmentName attributes plus a Comment and a parameter list. checkAttribute validates both names
 * as identifiers, and the same pair drives the text written by emit, the label, toString and
 * equality.
 */
package fb.tools;

import fb.xml.XMLTokenizer;

import java.util.StringTokenizer;

//----------------------------------------------
//
// FBELink has CommResource, SegmentName
//
//----------------------------------------------
public class FBELink extends FBESpec
{
  
  public FBELink()
  {
    parameters = new FBENamedList(4);
  }
  
  public String elementName()
  {
    return "Link";
  }
  
  public void emit(FBLineWriter pw)
  {
    super.emit(pw);
    // Writes the body line as '    COMM => SEGMENT' after the superclass output, then hands ';' to
    // emitParameters as the separator for the parameter list.
    pw.print("    "); pw.print(getCommResource()); pw.print(" => "); pw.print(getSegmentName());
    emitParameters(pw, ";");
  }
  
  public String[] getAttributeNames()
  { String[] ans = { "CommResource", "SegmentName", "Comment" };
    return ans;
  }
  
  protected boolean checkAttribute(int i, String aname, String value)
  {
    if (aname.equals("SegmentName"))
    {
      return (XMLTokenizer.isIECidentifier(value));
    }
    else if (aname.equals("CommResource"))
    {
      if (value.length() <= 0)
      {
        return false;
      }
      // Each dot-separated part must be an IEC identifier, so 'RES1.ETH' checks 'RES1' and then
      // 'ETH', and passes only if both do.
      StringTokenizer t = new StringTokenizer(value, ".");
      while (t.hasMoreTokens())
      {
        if (!XMLTokenizer.isIECidentifier(t.nextToken()))
        {
          return false;
        }
      }
      return true;
    }
    else
    {
      return super.checkAttribute(i, aname, value);
    }
  }
  
  public String getSegmentName()
  {
    return getAttributeNoException("SegmentName");
  }
  public void setSegmentName(String pname)
  {
    setAttributeNoException("SegmentName", pname);
  }
  
  public String getCommResource()
  {
    return getAttributeNoException("CommResource");
  }
  public void setCommResource(String pname)
  {
    setAttributeNoException("CommResource", pname);
  }
  
  /**
   * Links are equal when segment name and comm resource match; the comment and parameters are not
   * compared.
   */
  public boolean equals(Object o)
  { if (!(o instanceof FBELink)) return false;
  FBELink lnk = (FBELink)o;
  if (!getSegmentName().equals(lnk.getSegmentName()))
  { return false;
  }
  if (!getCommResource().equals(lnk.getCommResource()))
  { return false;
  }
    return true;
  }
  
  public String toString() { return "LINK "+label(); }
  
  public String label()
  { return getCommResource()+" => "+getSegmentName();
  }
}
