/*
 * Models a service between a left and a right interface and holds its service sequences in a named
 * list. The interfaces are identifier attributes shown as 'left/right'. parseXMLKeyword adds
 * sequences from XML, and emit and emitXMLBody write them in list order. After an interface is
 * renamed, updateInterfaces pushes the new name into every primitive of every transaction.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;

//----------------------------------------------
//
// FBEService has left and right interfaces and service sequences
//
//----------------------------------------------
public class FBEService extends FBESpec
{
  private FBENamedList sequences = new FBENamedList(8);
  
  public FBEService()
  { }
  

  public void addChoices(FBIndex choices)
  { choices.add(toString());
    // The service itself is the heading and its sequences go one level deeper; indent and dedent
    // must stay paired so later entries keep their level.
    choices.indent();
    Enumeration seqs = enumSequences();
    while (seqs.hasMoreElements())
    { choices.add((FBEServiceSequence)seqs.nextElement(),"service");
    }
    choices.dedent();
  }
  
  protected boolean checkAttribute(int i, String aname, String value)
  {
    if (aname.equals("LeftInterface")||aname.equals("RightInterface"))
    {
      return XMLTokenizer.isIECidentifier(value);
    }
    else
    {
      return super.checkAttribute(i, aname, value);
    }
  }
  
  public String elementName()
  {
    return "Service";
  }
	
  /**
   * The cast assumes the caller passes another FBEService; sequences are compared on top of the
   * inherited fields.
   */
  protected boolean elementsEqual(FBElement el)
  { FBEService serv = (FBEService)el;
    if (!super.elementsEqual(el)) return false;
    if (!vectorsEqual(sequences, serv.sequences)) return false;
    return true;
  }
	
  public void emit(FBLineWriter pw)
  {
    super.emit(pw);
    pw.print("SERVICE ");
    pw.print(label()); pw.print("/"); pw.print(label2());
		emitComment(pw);
    Enumeration seqs = enumSequences();
    while (seqs.hasMoreElements())
    {
      ((FBEServiceSequence) seqs.nextElement()).emit(pw);
    }
    pw.println("END_SERVICE");
  }
  
  public void emitXMLBody(XMLWriter pw, String p)
  { Enumeration e = enumSequences();
    while (e.hasMoreElements())
    {
      ((FBEServiceSequence)e.nextElement()).emitXML(pw, p);
    }
  }
  
  public Enumeration enumSequences()
  {
    return getSequences().elements();
  }
  
  public String[] getAttributeNames()
  { String[] ans = { "RightInterface", "LeftInterface", "Comment" };
    return ans;
  }
  
  public FBENamedList getSequences()
  { return sequences;
  }
  
  /**
   * Always reports elements, while isEmpty is true only when there are no sequences.
   */
  public boolean hasElements() { return true; }
  
  public boolean isEmpty()
  { if (getSequences().size() == 0)
    { return true;
    }
    return false;
  }
  
  public String keyword() { return "SERVICE"; }
  
  public String label()
  {
    return getAttributeNoException("LeftInterface");
  }
  
  public String label2()
  {
    return getAttributeNoException("RightInterface");
  }
  
  public boolean parseXMLKeyword(String p_kw, XMLTokenizer pin) throws XMLException
  { if (p_kw.equals("ServiceSequence"))
    { FBEServiceSequence seq = new FBEServiceSequence();
    seq.parseFrom(pin);
    // Uses addElement, so a duplicate sequence name is not rejected here as FBENamedList.add would
    // reject it.
    sequences.addElement(seq);
    return true;
    }
    else
    { return super.parseXMLKeyword(p_kw, pin);
    }
  }
  
  public FBEServiceSequence sequenceNamed(String psname)
  {
    return (FBEServiceSequence)getSequences().elementNamed(psname);
  }
  
  /**
   * label/label2
   */
  public String toString() { return label()+"/"+label2(); }
  
  /**
   * Call this after the new interface attributes are set, passing the old names, since the new
   * names are read from label and label2. Renaming the left side from A to B calls
   * updateInterfaces(A, right): primitives on A become B, and the right side returns early because
   * its name is unchanged.
   */
  public void updateInterfaces (String oldleft, String oldright)
  { updateInterface(oldleft, label());
    updateInterface(oldright, label2());
  }

  public void updateInterface(String oldint, String newint)
  { if (oldint.equals(newint)) return;
    Enumeration seqs = enumSequences();
    while (seqs.hasMoreElements())
    { FBEServiceSequence seq = (FBEServiceSequence)seqs.nextElement();
      Enumeration trans = seq.enumTransactions();
      while (trans.hasMoreElements())
      { FBEServiceTransaction tran = (FBEServiceTransaction)trans.nextElement();
        FBEServicePrimitive prim = tran.getInput();
        // A transaction may have no input primitive, hence the null check; output primitives are
        // renamed the same way.
        if (prim != null)
        { if (prim.getInterface().equals(oldint))
          { prim.setInterface(newint);
          }
        }
        Enumeration outs = tran.getOutputs().elements();
        while (outs.hasMoreElements())
        { prim = (FBEServicePrimitive)outs.nextElement();
          if (prim.getInterface().equals(oldint))
          {
            prim.setInterface(newint);
          }
        }
      }
    }
  }
}
