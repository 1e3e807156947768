/*
 * Holds a named, ordered list of service transactions and writes it out either as text or as XML.
 * The text form is a "SEQUENCE name" header with its comment, then each transaction in list order,
 * then "END_SEQUENCE". When reading XML, parseXMLKeyword appends each ServiceTransaction child in
 * the order it is met and hands every other keyword to the superclass. The list returned by
 * getTransactions is the field itself, so changes made through it show up in output and in
 * equality.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

/** Class representing a service-sequence declaration. */

public class FBEServiceSequence extends FBENamedSpec {

  private Vector<FBEServiceTransaction> trans = new Vector(4);

  public String elementName() {
    return "ServiceSequence";
  }

  protected boolean elementsEqual(FBElement element) {
    // The cast is reached only when the superclass comparison has passed; transactions must then
    // match pairwise through vectorsEqual.
    if (super.elementsEqual(element) &&
        vectorsEqual(trans, ((FBEServiceSequence)element).trans))
      return true;
    return false;
  }

  public void emit(FBLineWriter p) {
    super.emit(p);
    p.print("SEQUENCE ");
    p.print(getName());
    emitComment(p);
    Enumeration t = enumTransactions();
    while (t.hasMoreElements())
      ((FBEServiceTransaction)t.nextElement()).emit(p);
    p.println("END_SEQUENCE");
  }

  public void emitXMLBody( XMLWriter p, String fill ) {
    Enumeration e = getTransactions().elements();
    while (e.hasMoreElements())
      ((FBEServiceTransaction)e.nextElement()).emitXML(p, fill);
  }

  public Enumeration enumTransactions() {
    return getTransactions().elements();
  }

  public String[] getAttributeNames() {
    String[] ans = { "Name", "Comment" };
    return ans;
  }

  /** Return all the transactions in this sequence. */
  public Vector<FBEServiceTransaction> getTransactions() {
    return trans;
  }

  public boolean hasElements() {
    return true;
  }

  public String keyword() {
    return "SEQUENCE";
  }

  public boolean parseXMLKeyword( String kw, XMLTokenizer p )
    throws XMLException {
    if (kw.equals("ServiceTransaction")) {
      FBEServiceTransaction tran = new FBEServiceTransaction();
      // The transaction is fully parsed before it is appended, so an exception here, such as one
      // for an empty transaction, leaves the list unchanged.
      tran.parseFrom(p);
      trans.addElement(tran);
      return true;
    }
    return super.parseXMLKeyword(kw, p);
  }

}
