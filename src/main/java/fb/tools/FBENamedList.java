/*
 * Keeps an ordered Vector of named specs and finds them by name with a linear scan. add rejects a
 * name already present, parseFrom fills the list from an XML collection element, and emitXML
 * writes it back inside a wrapping element.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

public class FBENamedList extends Vector
{
  public FBENamedList(int initialCapacity)
  {
    super(initialCapacity);
  }
  
  public void add(FBENamedSpec el) throws FBEditParseException //may throw duplicate error
  {
    // A duplicate name raises FBEditParseException, so names stay unique for elements added
    // through this method; calling addElement directly skips the check.
    if (elementNamed(el.getName())!= null)
    {
      throw new FBEditParseException(el, "DUPLICATE ELEMENT NAME: "+el.getName());
    }
    addElement(el);
  }
  
  public int elementIndexOf(String sname)
  {
    FBENamedSpec el = elementNamed(sname);
    // Returns -1 when no element has the name.
    return el == null ? -1 : indexOf(el);
  }
  
  public FBENamedSpec elementNamed (String name)
  {
    Enumeration e = elements();
    while (e.hasMoreElements())
    { FBENamedSpec el = (FBENamedSpec)e.nextElement();
    if (el.getName().equals(name)) return el;
    }
    return null;
  }
  
  public void emitXML (XMLWriter pw, String fill, String coll_name)
  {
    // An empty list writes nothing, not even an empty collection tag.
    if (isEmpty()) return;
    pw.print(fill); pw.print('<'); pw.print(coll_name); pw.println('>');
    String f2 = fill + "  ";
    Enumeration e = elements();
    while (e.hasMoreElements())
    { FBENamedSpec el = (FBENamedSpec)e.nextElement();
      el.emitXML(pw,f2);
    }
    pw.print(fill); pw.print("</"); pw.print(coll_name); pw.println('>');
    
  }
  
  public void parseFrom (XMLTokenizer p, String coll_name, String el_name) throws XMLException
  { String endCollection = "/"+coll_name;
    String[] att;
    String kw;
    att = p.nextAttribute();
    if (!att[0].equals(">"))
    { p.throwError(coll_name+" followed by '"+att[0]+"' instead of '>'");
    }
    // Reads child tags until the '/'+coll_name end tag; any tag other than el_name is an error,
    // and each child is built by forXMLtag, parsed and added under the duplicate-name rule.
    while (true)
    { kw = p.nextXMLElement();
    if (kw.equals(endCollection))
    { break;
    }
    if (!kw.equals(el_name))
    { p.throwBadKeyword(kw+" should be "+el_name);
    }
    FBENamedSpec nel = FBENamedSpec.forXMLtag(el_name);
    nel.parseFrom(p);
    add(nel);
    }
    String gt = p.nextToken(">");
    while (XMLTokenizer.isWhitespace(gt)) gt = p.nextToken();
    if (!gt.equals(">"))
    { p.throwError(kw+" not followed by '>'");
    }
  }
  
  public void removeElementNamed(String pname)
  {
    Object el = elementNamed(pname);
    if (el != null)
    {
      removeElement(el);
    }
  }
}
