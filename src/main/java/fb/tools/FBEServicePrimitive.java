/*
 * Models a service primitive as an interface name, an event name and a parameter string, all
 * stored as attributes. Interface and Event are validated here and other attributes are passed to
 * FBESpec. Both emit and toString render the element as Interface.Event(Parameters).
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLTokenizer;

/** Class representing a service primitive, i.e., an event on an interface */

public class FBEServicePrimitive extends FBESpec {

  private String elname = "Primitive";

  public FBEServicePrimitive(String elname) {
    this.elname = elname;
  }

  protected boolean checkAttribute( int index, String aname, String value ) {

    if (aname.equals("Interface"))
      return XMLTokenizer.isIECidentifier(value);

    if (aname.equals("Event")) {
      int n = value.length();     // check for response-qualifier
      // An empty Event is rejected before charAt, which would otherwise fail on index -1.
      if (n < 1) return false;
      char c = value.charAt(n-1); // separate the final +/- qualifier
      // One trailing + or - is dropped before the identifier check, so "REQ+" validates as "REQ".
      if ((c == '+') || (c == '-')) n--;
      return XMLTokenizer.isIECidentifier(value.substring(0,n));
    }

    // Other names, such as Comment, x, y and Parameters, fall through to the base check.
    return super.checkAttribute(index, aname, value);
  }

  public String elementName() {
    return elname;
  }

  public void emit(FBLineWriter p) {
    // The base emit records the writer's current line as this element's source line before
    // anything is printed.
    super.emit(p);
    p.print(getInterface());
    p.print(".");
    p.print(getEvent());
    p.print("(");
    p.print(getParams());
    p.print(")");
  }

  public String[] getAttributeNames() {
    String[] ans = { "Interface", "Event", "Parameters" };
    return ans;
  }

  public String getEvent() {
    return getAttributeNoException("Event");
  }

  public String getInterface() {
    return getAttributeNoException("Interface");
  }

  public String getParams() {
    return getAttributeNoException("Parameters");
  }

  public String keyword() {
    return "SERVICE_PRIMITIVE";
  }

  public String label() {
    return getEvent();
  }

  public void setEvent( String newName ) {
    setAttributeNoException("Event", newName);
  }

  public void setInterface( String newName ) {
    setAttributeNoException("Interface", newName);
  }

  public void setParams( String newParams ) {
    setAttributeNoException("Parameters", newParams);
  }

  public String toString() {
    return getInterface()+"."+getEvent()+'('+getParams()+')';
  }

  public FBElement copy() {
    // The copy reuses this element's tag name.
    FBEServicePrimitive prim = new FBEServicePrimitive(elementName());
    prim.setAttributes(getAttributes());
    return prim;
  }

}
