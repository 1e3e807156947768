package fb.tools;

import fb.xml.FBElementImpl;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Model a library function block type (*.fbt or *.fnt) file.
 */
public class FBEType extends FBEAdapterType
{
  /**
   * Model <BasicFB> ... </BasicFB>, holding the internal variables,
   * the ECC and the algorithms of a type; no attributes.
   */
  static class BasicFB extends FBElementImpl
  {
    private FBEType type;
    public BasicFB(FBEType type)
    {
      this.type = type;
    }
    /* (non-Javadoc)
     * @see fb.xml.FBElementImpl#elementName()
     */
    public String elementName()
    {
      return "BasicFB";
    }
    /* (non-Javadoc)
     * @see fb.xml.FBElementImpl#getAttributeNames()
     */
    public String[] getAttributeNames()
    {
      return new String[]{ };
    }
    /* (non-Javadoc)
     * @see fb.xml.FBElementImpl#parseXMLKeyword(java.lang.String, fb.xml.XMLTokenizer)
     */
    public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException
    {
      if (kw.equals("InternalVars"))
      {
        type.getVars().parseFrom(p, kw, "VarDeclaration");
        return true;
      }
      if (kw.equals("ECC"))
      {
        type.getECC().parseFrom(p);
        return true;
      }
      if (kw.equals("Algorithm"))
      {
        FBEAlgorithm alg = new FBEAlgorithm();
        alg.parseFrom(p);
        type.getAlgorithms().add(alg);
        return true;
      }
      return super.parseXMLKeyword(kw, p);
    }
  }
  /**
   * Model <ECC> ... </ECC>, the execution control chart of this type.
   */
  private FBEECC ecc = new FBEECC();

  /**
   *  Initialize a new FBType with an empty FBNetwork.
   */
  public FBEType()
  {
    setFBD(new FBEFBD());
  }

  /**
   * Initialize a new FBType with the given name.
   */
  public FBEType(String nm)
  {
    super(nm);
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBESpec#addChoices(fb.tools.FBIndex)
   */
  public void addChoices(FBIndex choices)
  {
    super.addChoices(choices);
    if (!getFBD().isEmpty())
      choices.add(this, "fbnw");
    if (!ecc.isEmpty())
      choices.add("- ECC -", "ecc");
    {
      Enumeration algs = getAlgorithms().elements();
      while (algs.hasMoreElements())
        ((FBEAlgorithm)algs.nextElement()).addChoices(choices);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBEFBty#checkBodyNX()
   */
  public void checkBodyNX() throws XMLException
  {
    super.checkBodyNX();
    // The ECC is checked in before the network.
    getECC().checkIn(this);
    getFBD().checkIn(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.xml.FBElementImpl#elementName()
   */
  public String elementName()
  {
    return "FBType";
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBEType#emitECC(fb.tools.FBLineWriter)
   */
  protected void emitECC(FBLineWriter p)
  {
    if (!getECC().isEmpty())
      getECC().emit(p);
  }

  private void emitXMLBasicFB(XMLWriter p, String fill)
  {
    p.print(fill);
    p.println("<BasicFB>");
    String f2 = fill + "  ";
    getVars().emitXML(p, f2, "InternalVars");
    if (!getECC().isEmpty())
      getECC().emitXML(p, f2);
    {
      Enumeration algs = enumAlgorithms();
      // The algorithms named header, classdef and start are never written to the BasicFB XML.
      algsloop:
        while (algs.hasMoreElements())
        {
          FBEAlgorithm alg = (FBEAlgorithm)algs.nextElement();
          String algname = alg.getName();
          if (algname.equals("header") ||
              algname.equals("classdef") ||
              algname.equals("start")
            )
           continue algsloop;
          alg.emitXML(p, f2);
        }
    }
    p.print(fill);
    p.println("</BasicFB>");
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBEFBty#emitXMLBody(fb.xml.XMLWriter, java.lang.String)
   */
  public void emitXMLBody(XMLWriter p, String fill)
  {
    super.emitXMLBody(p, fill);
    // A type with neither an ECC nor algorithms writes its network, if it has one. Otherwise only
    // BasicFB is written, and the network is not.
    if (getECC().isEmpty() && getAlgorithms().isEmpty())
    {
      if (!getFBD().isEmpty())
        getFBD().emitXML(p, fill);
    }
    else
      emitXMLBasicFB(p, fill);
  }

  /**
   * Return the ECC for this Function Block Type.
   * @return non-null something.
   */
  public FBEECC getECC()
  {
    return ecc;
  }
  
  /* (non-Javadoc)
   * @see fb.tools.FBEFBty#isAdapterType()
   */
  public boolean isAdapterType()
  {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBESpec#keyword()
   */
  public String keyword()
  {
    return "FUNCTION_BLOCK";
  }

  /* (non-Javadoc)
   * @see fb.tools.FBELibrarySpec#launchable()
   */
  public boolean launchable()
  {
    return true;
  }

  /* (non-Javadoc)
   * @see fb.xml.FBElementImpl#parseXMLKeyword(java.lang.String, fb.xml.XMLTokenizer)
   */
  public boolean parseXMLKeyword(String kw, XMLTokenizer p)
    throws XMLException
  {
    if (kw.equals("FBNetwork"))
    {
      getFBD().parseFrom(p);
      return true;
    }
    if (kw.equals("BasicFB"))
    {
      new BasicFB(this).parseFrom(p);
      return true;
    }
    return super.parseXMLKeyword(kw, p);
  }

  /* (non-Javadoc)
   * @see fb.tools.FBEFBty#resetElements()
   */
  protected void resetElements()
  {
    super.resetElements();
    ecc = new FBEECC();
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBEFBty#rtBaseClass()
   */
  public String rtBaseClass()
  {
    // Any event, plug or socket selects "FBInstance". A type with 0 events, 0 plugs and 0 sockets
    // gets "FBR1131".
    return (getEventInputs().size() + getEventOutputs().size() +
          getFBD().countPlugs() + getFBD().countSockets()) > 0 ?
         "FBInstance" : "FBR1131";
  }

  /**
   * Return the index of the state with the specified name in the
   * sequence of states enumerated from the ECC, or throw an exception.
   * 
   * @param sn state name to check in.
   * @return index corresponding to sn
   * @exception fb.tools.FBEditParseException if there is no state named sn
   */
  public int stateIndex(String sn) throws FBEditParseException
  {
    // The index is zero-based, in the ECC's enumeration order. With duplicate names the first
    // match is returned.
    int i = 0;
    Enumeration e = ecc.enumStates();
    while (e.hasMoreElements())
    {
      if (((FBEState)e.nextElement()).getName().equals(sn))
        return i;
      i++;
    }
    throw new FBEditParseException(this, "NO STATE NAMED " + sn);
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.CodeContext#varNamed(java.lang.String)
   */
  public FBEVariable varNamed(String s)
  {
    // "X" is looked up among this type's own variables. "fb1.X" refers to an input or output of
    // component fb1.
    int n = s.indexOf('.');
    if (n < 0)
      return (FBEVariable)getVars().elementNamed(s);
    if (n >= s.length() - 1)
      return null;
    // Then s references an input or output variable
    // of a component FB instance.
    FBEInstance fb = getFBD().fbNamed(s.substring(0, n));
    if (fb == null)
      return null;
    FBELibrarySpec ls = null;
    // Any failure to load the component's type yields null rather than an exception.
    try
    {
      ls = FBELibrarySpec.get(fb.getType(), false);
    }
    catch (Exception e)
    {
      return null;
    }
    if (!(ls instanceof FBEAdapterType))
      return null;
    FBEAdapterType fbt = (FBEAdapterType)ls;
    String vnm = s.substring(n+1);
    // Inputs take priority over outputs of the same name.
    FBEVariable v = fbt.varInputNamed(vnm);
    if (v == null)
      v = fbt.varOutputNamed(vnm);
    return v;
  }

  /* (non-Javadoc)
   * @see fb.tools.FBELibrarySpec#xmlFileType()
   */
  public String xmlFileType()
  {
    return isTemplate() ? "fnt" : "fbt";
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBESpec#uses(fb.tools.FBEEvent)
   */
  public boolean uses(FBEEvent evt)
  {
    return ecc.uses(evt, eventInputs.contains(evt)) ||
             super.uses(evt);
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBESpec#uses(fb.tools.FBEAlgorithm)
   */
  public boolean uses(FBEAlgorithm alg)
  {
    // With an ECC, only the ECC decides. Without one, an event input with the algorithm's name
    // counts as using it.
    return !ecc.isEmpty() ?
         ecc.uses(alg)  // only if it uses that one.
       : // no ECC; in that case an event input routes to the algorithm of the same name.
         eventInputNamed(alg.getName()) != null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBESpec#uses(fb.tools.FBEVariable)
   */
  public boolean uses(FBEVariable var)
  {
    return ecc.uses(var) ||
           super.uses(var);
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBESpec#rename(fb.tools.FBEEvent, java.lang.String)
   */
  public void rename(FBEEvent evt, String oldname)
  {
    super.rename(evt, oldname);
    // The ECC is told whether the renamed event is an input.
    ecc.rename(evt, oldname, getEventInputs().contains(evt));
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBESpec#rename(fb.tools.FBEVariable,
   *      java.lang.String)
   */
  public void rename(FBEVariable var, String oldname)
  {
    super.rename(var, oldname);
    ecc.rename(var, oldname);
  }

  /*
   * (non-Javadoc)
   * 
   * @see fb.tools.FBEFBty#fbdNamed(java.lang.String)
   */
  public FBEFBD1131 fbdNamed(String fbdname) throws XMLException
  {
    // An algorithm's network takes precedence over any other network of the same name.
    FBEAlgorithm alg = algorithmNamed(fbdname);
    return alg == null ?
           super.fbdNamed(fbdname) :
           alg.getFBD();
  }

  /* (non-Javadoc)
   * @see fb.tools.FBESpec#checkAllNames()
   */
  public Vector checkAllNames() throws XMLException
  {
    Vector ans = super.checkAllNames();
    if (ecc != null)
      checkNames(ecc.getStates(), new Vector());
    return ans;
  }

}
