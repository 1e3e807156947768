/*
 * Models a resource that has its own function block diagram and a library type. It prints itself
 * as text, writes and reads XML, and checks itself against its type. fbdNamed builds a merged
 * diagram from the type's blocks plus the local ones. checkBodyNX and checkAllNames both use that
 * type lookup.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

//----------------------
//
// FBEResource has: name, type, parameters and a FBEFBD
//
//----------------------------------------------
public class FBEResource extends FBEInstance
{
  /**
   * Holds only this resource's own blocks; the type's blocks are merged in only by fbdNamed.
   */
  private final FBEFBD fbd = new FBEFBD();
  
  public FBEResource ()
  { super();
  }
  
  public void addChoices(FBIndex choices)
  {
    choices.add(this, "resource");
  }

  public void checkBodyNX() throws XMLException
  {
    {
      // Passes the resource's own name, so fbdNamed never returns null here.
      fbdNamed(getName()).checkIn(FBELibrarySpec.get(getType(), true));
    }
  }

  protected boolean checkType (String typeName)
  {
    try
    {
      // A failed lookup counts as "not a resource type" rather than an error.
      return (FBELibrarySpec.get(typeName, false) instanceof FBEResourceType);
    }
    catch (XMLException e) { return false; }
  }

  public String elementName()
  {
    return "Resource";
  }

  protected boolean elementsEqual(FBElement pel)
  {
    FBEResource el = (FBEResource)pel;
    if (!super.elementsEqual(pel)) return false;
    // Compared only after the base comparison succeeds.
    if (!fbd.equals(el.fbd)) return false;
    return true;
  }

  public void emit(FBLineWriter pw)
  {
    // Records the line before printing, so the source line points at the RESOURCE header.
    setSrcline(pw.getline());
    pw.print("RESOURCE"); pw.print(' ');
    pw.print(getName()); pw.print(" : "); pw.print(getType());
    { emitParameters(pw, "");
    }
    getFBD().emit(pw);
    pw.println("END_RESOURCE");
  }

  public void emitXMLBody(XMLWriter pw, String p)
  { if (!getFBD().isEmpty())
    {
      getFBD().emitXML(pw, p);
    }
  }
  
  // combines the resource type's FBD with this resource's own FBD
  public FBEFBD1131 fbdNamed(String pfbdname)
  { if (!getName().equals(pfbdname))
    { return null;
    }
    
    FBEFBD ans = new FBEFBD();
    ans.setXMLline(getXMLline());
    
    {
      try
      {
        // If the type lookup fails, the merged diagram holds only the local blocks.
        FBELibrarySpec restype = FBELibrarySpec.get(getType(), true);
        restype.getFBD().addTo(ans);
      }
      catch (XMLException e)
      { }
    }
    // Local blocks are added after the type's blocks.
    getFBD().addTo(ans);
    return ans;
  }

  public FBEFBD getFBD() { return fbd; }

  public boolean hasElements() { return true; }

  public FBEFBD instanceFBDNamed(String pinstname) throws XMLException
  { if (!getName().equals(pinstname))
    { throwBadFBD(pinstname);
    }
    return getFBD();
  }

  public boolean isEmpty()
  {
    return getFBD().isEmpty();
  }

  public String keyword() { return "RESOURCE"; }

  public boolean parseXMLKeyword(String p_kw, XMLTokenizer pin) throws XMLException
  { if (p_kw.equals("FBNetwork"))
    { getFBD().parseFrom(pin);
      return true;
    }
    return super.parseXMLKeyword(p_kw, pin);
  }

  public Vector checkAllNames() throws XMLException
  {
    // The type's names come first; the local blocks are then checked against that list.
    Vector namelist = FBELibrarySpec.get(getType(), true).checkAllNames();
    FBELibrarySpec.checkNames(getFBD().getFBs(), namelist);
    return namelist;
  }

  public void addPath(StringBuffer path, String pathsofar)
  { addPathElement(path,pathsofar);
    Enumeration fbs = getFBD().enumFBs();
    while (fbs.hasMoreElements())
    { ((FBEInstance)fbs.nextElement()).addPathElement(path, pathsofar);
    }
  }
}
