/*
 * Describes a resource type made of input variables, a list of FB type names and a function block
 * diagram. parseXMLKeyword reads these parts from XML, emitXMLBody writes them back as XML and
 * emit writes them as text. resetElements clears the FB type list along with the inherited
 * elements.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;

//----------------------
//
// FBEResourceType has: name, input variables, FB types and a FBEFBD
//
//----------------------------------------------
public class FBEResourceType extends FBELibrarySpec
{
  
  /**
   * Holds FBTypeName entries by name; emitXMLBody casts every entry to FBTypeName, so only those
   * may be put here.
   */
  private FBENamedList fbTypes = new FBENamedList(8);
  
  public FBEResourceType() { super(); }
  
  public FBEResourceType(String pname) { super(pname);  }
  
  public void checkBodyNX() throws XMLException
  {
    getFBD().checkIn(this);
  }
  
  public String elementName()
  {
    return "ResourceType";
  }
  
  public void emit(FBLineWriter pw)
  {
    // Records the output line where this element starts before anything is written.
    setSrcline(pw.getline());
    pw.print("RESOURCE_TYPE"); pw.print(" "); pw.print(getName());
    emitComment(pw);
    emitVars(enumVarInputs(), "VAR_INPUT", pw);
    // The FB_TYPES block is left out entirely when there are no FB types.
    if (!fbTypes.isEmpty())
    { pw.println("FB_TYPES");
      Enumeration e = fbTypes.elements();
      while (e.hasMoreElements())
      { pw.println("  "+e.nextElement()+" ;");
      }
      pw.println("END_FB_TYPES");
    }
    getFBD().emit(pw);
    pw.println("END_RESOURCE_TYPE");
  }
  
  /**
   * XML order is FB type names first, then input variables, then the network.
   */
  public void emitXMLBody(XMLWriter pw, String p)
  { Enumeration e = getFBTypes().elements();
    while (e.hasMoreElements())
    {
      ((FBTypeName)e.nextElement()).emitXML( pw, p);
    }
    e = enumVarInputs();
    while (e.hasMoreElements())
    {
      ((FBEVariable)e.nextElement()).emitXML(pw, p);
    }
    getFBD().emitXML( pw, p);
  }
  
  public boolean generatesJava() { return true; }
  
  public FBENamedList getFBTypes() { return fbTypes; }
  
  public String keyword() { return "RESOURCE_TYPE"; }
  
  /**
   * An InterfaceList tag is rejected, FBNetwork and ResourceFBNetwork both parse into the same
   * FBD, and unknown keywords go to the superclass.
   */
  public boolean parseXMLKeyword(String p_kw, XMLTokenizer pin) throws XMLException
  { if (p_kw.equals("InterfaceList"))
    { pin.throwBadKeyword(p_kw);
    return true;
    }
    if (p_kw.equals("VarDeclaration"))
    { FBEVariable v = new FBEVariable();
    v.parseFrom(pin);
    getVarInputs().add(v);
    return true;
    }
    if (p_kw.equals("FBTypeName"))
    { FBTypeName tn = new FBTypeName();
    tn.parseFrom(pin);
    fbTypes.add(tn);
    return true;
    }
    
    if (p_kw.equals("FBNetwork")||p_kw.equals("ResourceFBNetwork"))
    { getFBD().parseFrom(pin);
    return true;
    }
    return super.parseXMLKeyword(p_kw, pin);
  }
  
  protected void resetElements()
  { super.resetElements();
  fbTypes.removeAllElements();
  }
  
  public String rtBaseClass()
  { return "fb.rt.Resource";
  }
  
  public String xmlFileType() { return "res"; }
  
  public void addChoices(FBIndex choices)
  {
    super.addChoices(choices);
    choices.add("- Interface -", "fb");
    choices.add(this, iconName());
  }

  public void addProperties(FBIndex choices)
  {
    super.addProperties(choices);
    choices.add("FB Types");
  }
	
  protected String iconName()
  {
    return "resource";
  }

}
