/*
 * Represents a From/To mapping written in text form as ' source ON dest ;', where source is stored
 * in the From attribute and dest in To.
 */
package fb.tools;

import fb.xml.FBElementImpl;

/**
 * Mapping: has source and dest
 *
 */
public class FBEMapping extends FBElementImpl
{
  
  public FBEMapping()
  { }
  
  public FBEMapping(String psource, String pdest)
  { this();
  setSource(psource);
  setDest(pdest);
  }
  
  /**
   * Accepts every attribute as long as its value is non-empty; no identifier check is made.
   */
  protected boolean checkAttribute(int i, String aname, String value)
  { if (value.length() > 0) return true;
  return false;
  }
  
  public String elementName() { return "Mapping"; }
  
  public void emit(FBLineWriter pw)
  { pw.println(" "+getSource()+" ON "+getDest()+" ;");
  }
  
  public String[] getAttributeNames()
  { String[] ans = { "From", "To" };
    return ans;
  }
  
  /**
   * Any exception from the getters yields an empty string instead of propagating.
   */
  public String toString()
  { try { return getSource()+" ON "+getDest(); }
    catch (Exception e) { return ""; }
  }
  
  // attribute accessors
  public void setSource(String pVal) { setAttributeNoException("From", pVal); }
  public String getSource() { return getAttributeNoException("From"); }
  
  public String getDest() { return getAttributeNoException("To"); }
  public void setDest(String pVal) { setAttributeNoException("To", pVal); }
}
