/*
 * Holds a named execution-control state and its ordered actions, each of which names an event and
 * an algorithm. checkIn passes every action to its own check against a type. The uses methods
 * report whether any action names a given event or algorithm, and rename rewrites event names in
 * the actions. Text output is "    name : a1, a2 ;", or "    name ;" when there are no actions,
 * and XML output writes each action in order.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

/** Class representing an execution-control state declaration. */

public class FBEState extends FBENamedSpec {

  private Vector<FBEAction> actions = new Vector(4);

  /** For ExecutionControlState, just check to see that all our
      actions are currently defined in this type. */
  public void checkIn( FBEType fbtype ) throws FBEditParseException {
    // Each action checks itself against the type, and the first exception thrown stops the loop.
    Enumeration e = enumActions();
    while (e.hasMoreElements())
      ((FBEAction)e.nextElement()).checkIn(fbtype);
  }

  public String elementName() {
    return "ECState";
  }

  protected boolean elementsEqual(FBElement element) {
    FBEState st =  (FBEState)element;
    if (super.elementsEqual(element) && vectorsEqual(actions, st.actions))
      return true;
    return false;
  }

  public void emit(FBLineWriter p) {
    super.emit(p);
    p.print("    ");
    p.print(getName());
    // The colon and the action list appear only when there is at least one action.
    if (!isEmpty()) {
      p.print(" : ");
      Enumeration acts = enumActions();
      while (acts.hasMoreElements()) {
        ((FBEAction)acts.nextElement()).emit(p);
        // The separator goes only between actions, so two actions print as "a1, a2" with no
        // trailing comma.
        if (acts.hasMoreElements())
          p.print(", ");
      }
    }
    p.print(" ;");
    emitComment(p);
  }

  public void emitXMLBody( XMLWriter p, String fill ) {
    Enumeration e = enumActions();
    while (e.hasMoreElements())
      ((FBEAction)e.nextElement()).emitXML(p, fill);
  }

  public Enumeration enumActions() { return getActions().elements(); };

  public Vector<FBEAction> getActions() { return actions; }

  public boolean hasElements() { return true; }

  public boolean isEmpty() { return getActions().isEmpty(); }

  public String keyword() { return "EC_STATE"; }

  public boolean parseXMLKeyword( String kw, XMLTokenizer p )
    throws XMLException {
    if (kw.equals("ECAction")) {
      FBEAction newact = new FBEAction();
      // The action is fully parsed before it is added, so a parse error leaves the action list
      // unchanged.
      newact.parseFrom(p);
      this.actions.addElement(newact);
      return true;
    }
    return super.parseXMLKeyword(kw, p);
  }

  public boolean uses( FBEEvent evt ) {
    // Matching is by name only, so any event with the same name counts as used.
    String ename = evt.getName();
    Enumeration e = actions.elements();
    while (e.hasMoreElements())
      if (((FBEAction)e.nextElement()).getEventName().equals(ename))
        return true;
    return false;
  }

  public boolean uses( FBEAlgorithm alg ) {
    String aname = alg.getName();
    Enumeration e = actions.elements();
    while (e.hasMoreElements())
      if (((FBEAction)e.nextElement()).getAlgorithmName().equals(aname))
        return true;
    return false;
  }
  
  /** Rename references to an event in this state's actions. */
  public void rename( FBEEvent evt, String oldname ) {
    // The event already carries its new name here, and oldname is the name the actions still refer
    // to. For example, an event renamed from REQ to INIT changes every action that names REQ so
    // that it names INIT.
    String ename = evt.getName();
    Enumeration e = actions.elements();
    while (e.hasMoreElements()) {
      FBEAction action = (FBEAction)e.nextElement();
      if (action.getEventName().equals(oldname))
        action.setEventName(ename);
    }
  }

}
