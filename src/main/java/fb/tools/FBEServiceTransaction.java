/*
 * Models one service transaction: at most one input primitive, followed by any number of output
 * primitives. Text output is an indented line such as "    A -> B -> C;" followed by the comment,
 * and XML output writes the input first and then the outputs. While reading XML, parseXMLKeyword
 * fills the input and outputs, and parseFrom then rejects a transaction that ended up with
 * neither.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

/** Class representing one transaction within a service sequence. */

public class FBEServiceTransaction extends FBESpec {

  private Vector<FBEServicePrimitive> outputs = new Vector(4);
  private FBEServicePrimitive input = null;

  public String elementName() {
    return "ServiceTransaction";
  }

  protected boolean elementsEqual(FBElement element) {
    FBEServiceTransaction tran = (FBEServiceTransaction)element;
    if (super.elementsEqual(element) &&
        (input == null ? tran.input == null : input.equals(tran.input)) &&
        vectorsEqual(outputs, tran.outputs))
      return true;
    return false;
  }

  public void emit(FBLineWriter p) {
    super.emit(p);
    p.print("    ");
    if (getInput() != null)
      getInput().emit(p);
    Enumeration pre = getOutputs().elements();
    while (pre.hasMoreElements()) {
      // The arrow is printed before each output, so a transaction with no input starts with " ->
      // ", for example "     -> B;".
      p.print(" -> ");
      ((FBEServicePrimitive)pre.nextElement()).emit(p);
    }
    p.print(";");
    emitComment(p);
  }

  public void emitXMLBody( XMLWriter p, String fill ) {
    if (getInput() != null)
      getInput().emitXML(p, fill);
    Enumeration e = getOutputs().elements();
    while (e.hasMoreElements())
      ((FBEServicePrimitive)e.nextElement()).emitXML(p, fill);
  }

  public String[] getAttributeNames() {
    String[] ans = { "Comment" };
    return ans;
  }

  public void setInput(FBEServicePrimitive prim) {
    input = prim;
  }

  public FBEServicePrimitive getInput() {
    return input;
  }

  public Vector<FBEServicePrimitive> getOutputs() {
    return outputs;
  }

  public boolean hasElements() {
    return true;
  }

  public void parseFrom( XMLTokenizer p ) throws XMLException {
    super.parseFrom(p);
    // This check runs after the superclass parse, once every child keyword has been handled.
    if (input == null && getOutputs().isEmpty())
      throw new XMLException("Empty service transaction");
  }

  public boolean parseXMLKeyword( String kw, XMLTokenizer p )
    throws XMLException {
    if (kw.equals("InputPrimitive")) {
      // A second InputPrimitive is an error rather than replacing the first.
      if (getInput() != null)
        throw new XMLException("XML error: >1 service input primitive");
      // The primitive is given the keyword it was read under.
      input = new FBEServicePrimitive(kw);
      getInput().parseFrom(p);
      return true;
    }
    if (kw.equals("OutputPrimitive")) {
      FBEServicePrimitive prim = new FBEServicePrimitive(kw);
      prim.parseFrom(p);
      outputs.addElement(prim);
      return true;
    }
    return super.parseXMLKeyword(kw, p);
  }

  public boolean isEmpty() {
    // This is stricter than the parse-time check, because an input that is itself empty counts as
    // no input. For example, an empty input with no outputs passes parseFrom but makes this return
    // true.
    if ( (input != null && !input.isEmpty()) ||
         !outputs.isEmpty() )
      return false;
    return true;
  }

}
