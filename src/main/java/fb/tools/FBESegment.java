/*
 * A segment instance with name, type, parameters and an extra float dx1, kept both in a field and
 * as an attribute. dx1 starts at -1, which means unset, and a negative dx1 is never written to
 * XML.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLWriter;

public class FBESegment extends FBEInstantiation {
  
  private float dx1 = -1f;
  
  public FBESegment()
  { parameters = new FBENamedList(4);
  }
  
  public String elementName()
  { return "Segment";
  }
  
  public void emit(FBLineWriter pw)
  { super.emit(pw);
  pw.print("    "); pw.print(getName()); pw.print(" : "); pw.print(getType());
  emitParameters(pw, ";");
  }
  
  public float getDx1() { return dx1; }
  public void setDx1(float p_val) { dx1 = p_val; }
  
  public String[] getAttributeNames()
  { String[] ans = { "Name", "Type", "Comment", "x", "y", "dx1" };
    return ans;
  }
  
  
  /**
   * An empty value is accepted for any attribute before other checks run; a dx1 value is parsed
   * and stored in the field as a side effect of the check.
   */
  protected boolean checkAttribute(int i, String aname, String value)
  { if (value.length() == 0) return true;
  if (aname.equals("dx1"))
  { try
      { setDx1(Float.valueOf(value).floatValue());
      return true;
      }
      catch (Exception e)
      { return false;
      }
  }
  else return super.checkAttribute(i,aname, value);
  }
  
  public void emitXMLAttribute(XMLWriter pw, String attName, String val)
  { if (attName.equals("dx1"))
  { // only written when set
    if (getDx1() >= 0)
    { super.emitXMLAttribute(pw, attName, format(getDx1()));
    }
  }
  else
  { super.emitXMLAttribute(pw,attName, val);
  }
  }
  
  public String label()
  { return getName() + " : " + getType();
  }
  
  public String toString() { return "SEGMENT "+getName()+" : "+getType(); }
  
  public String getAttribute(String pname)
  throws XMLException
  { String ans;
    // Reading dx1 formats the field and writes it back through setAttribute, so the stored
    // attribute matches the field.
    if (pname.equals("dx1"))
    { ans = format(dx1);
      setAttribute("dx1", ans);
      return ans;
    }
    return super.getAttribute(pname);
  }
  
  /**
   * An unparsable dx1 such as 'abc' throws XMLException before super.setAttribute runs, so the
   * stored attribute is left unchanged.
   */
  public void setAttribute(String pname, String pvalue)
  throws XMLException
  { if (pname.equals("dx1"))
    try
    { dx1 = Float.valueOf(pvalue).floatValue();
    }
    catch (NumberFormatException e)
    { throw new XMLException("Invalid dx1 value: "+pvalue);
    }
    super.setAttribute(pname,pvalue);
  }
  
  public boolean equals(Object o)
  { if (!(o instanceof FBESegment)) return false;
    FBESegment s = (FBESegment)o;
    if (!super.equals(s)) return false;
    // dx1 is compared with exact float equality.
    if (getDx1() != s.getDx1()) return false;
    return true;
  }
}
