/*
 * Keeps an ordered list of rungs and hands check-in, text and XML emission, variable-use tests and
 * renaming to each rung in turn. Parsing appends one rung for each "Rung" keyword, and a reset
 * clears the rungs after the inherited reset.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

public class FBELD extends FBEFBD1131 {
  /**
   * Rungs stay in insertion order; the initial capacity of 8 only sizes the vector.
   */
  private Vector rungs = new Vector(8);

  public void addRung(FBELDRung newRung) { rungs.addElement(newRung); }

  /**
   * An exception from a rung stops the loop, so earlier rungs stay checked in and later ones are
   * skipped.
   */
  public void checkIn(FBELibrarySpec spec) throws FBEditParseException {
    Enumeration e = enumRungs();
    while (e.hasMoreElements()) {
      ((FBELDRung)e.nextElement()).checkIn(spec);  // check in each rung
    }
  }

  public int countRungs() { return rungs.size(); }

  public String elementName() { return "LD"; }

  public void emit(FBLineWriter p) {
    super.emit(p);

    Enumeration e = enumRungs();
    while (e.hasMoreElements()) {
      ((FBELDRung)e.nextElement()).emit(p);
    }
  }

  public void emitXMLBody(XMLWriter p, String fill) {
    Enumeration e = enumRungs();
    while (e.hasMoreElements()) {
      ((FBELDRung)e.nextElement()).emitXML(p, fill);
    }
  }

  public Enumeration enumRungs() {return rungs.elements();}

  /**
   * The live vector is returned, so a caller's edits change this diagram's rungs.
   */
  public Vector getRungs() { return rungs; }

  public boolean isEmpty() { 
    return rungs.isEmpty();
  }
  public String keyword() { return ""; }

  public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException {
    if (kw.equals("Rung")) {
      FBELDRung r = new FBELDRung();
      r.parseFrom(p);
      addRung(r);  
    } else {
      // Any keyword other than Rung goes to throwBadKeyword; the following return of true is
      // reached only if that call returns.
      p.throwBadKeyword(kw);
    }
    return true;
  }

  protected void resetElements() {
    super.resetElements();
    rungs.removeAllElements();
  }

  public boolean uses(FBEVariable var) {
    Enumeration e = enumRungs();
    while (e.hasMoreElements()) {
      // Stops at the first rung that uses the variable.
      if (((FBELDRung)e.nextElement()).uses(var))
        return true;
    }
    return false;
  }
  /**
   * Every rung gets the rename; their results are ignored and false is returned.
   */
  public boolean rename(String oldname, String newname) {
    Enumeration e = enumRungs();
    while (e.hasMoreElements()) {
      ((FBELDRung)e.nextElement()).rename(oldname, newname);
    }
    return false;
  }
}
