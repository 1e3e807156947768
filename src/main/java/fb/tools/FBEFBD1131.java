package fb.tools;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

public class FBEFBD1131 extends FBESpec {
  private FBENamedList sockets = new FBENamedList(4);  // socket adapter instances
  private FBENamedList plugs = new FBENamedList(4);  // plug adapter instances
  private Vector eventConnections = new Vector(0, 8);  // FBEEventConn
  private Vector adapterConnections = new Vector(0, 8);  // FBEAdapterConn
  private FBENamedList fbs = new FBENamedList(8);  // each a FBEInstance: the FB instances
  private Vector dataConnections = new Vector(0, 8);  // FBEDataConn
  private Vector links = new Vector(0, 8);			  // FBELinks

  /**
   * Add a connection to the appropriate collection.
   */
  public void addConnection(FBEEventConn conn) {
    // Adapter and data connections are both kinds of FBEEventConn, so the plain event case must
    // stay last or they would land in eventConnections.
    if (conn instanceof FBEAdapterConn) {
      addAdapterConnection((FBEAdapterConn)conn);
    } else if (conn instanceof FBEDataConn) { 
      addDataConnection((FBEDataConn)conn);
    } else { 
      addEventConnection(conn);
    }
  }

  protected void addAdapterConnection(FBEAdapterConn con) { adapterConnections.addElement(con); }

  protected void addDataConnection(FBEDataConn con) { dataConnections.addElement(con); }

  protected void addEventConnection(FBEEventConn con) { eventConnections.addElement(con); }

  protected void addLink(FBELink link) { links.addElement(link); }

  protected void addFB(FBEInstantiation inst) throws FBEditParseException { fbs.add(inst); }

  /**
   * Routine to add a plug to the list of plugs.
   * The plug that was added is not returned.
   */
  protected void addPlug(FBEInstance inst) { plugs.addElement(inst); }

  /**
   * Routine to add a socket to the list of sockets.
   */
  protected void addSocket(FBEInstance inst) { sockets.addElement(inst); }

  /**
   * Method to add all the elements of this FBD to the specified target FBD.
   * Used to combine two FBDs.
   */
  public void addTo(FBEFBD1131 fbd) {
    Enumeration e = enumAdapterConnections();
    while (e.hasMoreElements()) {
      fbd.addAdapterConnection((FBEAdapterConn)e.nextElement());
    }
    e = enumDataConnections();
    while (e.hasMoreElements()) {
      fbd.addDataConnection((FBEDataConn)e.nextElement());
    }
    e = enumEventConnections();
    while (e.hasMoreElements()) {
      fbd.addEventConnection((FBEEventConn)e.nextElement());
    }
    e = enumFBs();
    while (e.hasMoreElements()) {
      // An FB the target rejects is skipped, and copying goes on with the rest.
      try {
        fbd.addFB((FBEInstance)e.nextElement());
      } catch (FBEditParseException xpx) {
      }
    }
    e = enumPlugs();
    while (e.hasMoreElements()) {
      fbd.addPlug((FBEInstance)e.nextElement());
    }
    e = enumSockets();
    while (e.hasMoreElements()) {
      fbd.addSocket((FBEInstance)e.nextElement());
    }
  }

  /**
   * Check-in - Note that FBs are checked-in by superclass.
   */
  public void checkIn(FBELibrarySpec spec) throws XMLException {
    // Names are checked before any connection. Event and data connections are checked against this
    // FBD and then the spec; adapter connections only against this FBD.
    spec.checkAllNames();
    Enumeration e = enumEventConnections();
    while (e.hasMoreElements()) {
      FBEEventConn ec = (FBEEventConn)e.nextElement();
      ec.checkIn(this);
      ec.checkIn(spec);
    }
    e =enumDataConnections();
    while (e.hasMoreElements()) {
      FBEDataConn dc = (FBEDataConn)e.nextElement();
      dc.checkIn(this);
      dc.checkIn(spec, this);
    }
    e =enumAdapterConnections();
    while (e.hasMoreElements()) {
      ((FBEAdapterConn)e.nextElement()).checkIn(this);
    }
  }

  /**
   * Routine to count the number of elements in an Enumeration.
   */
  public static int countElements(Enumeration e) {
    // Consumes the enumeration, so it cannot be walked again afterwards.
    int i = 0;
    while (e.hasMoreElements()) {
      e.nextElement();
      i++;
    }
    return i;
  }

  /**
   * Routine to return the number of plugs in this FBD.
   */
  public int countPlugs() { return getPlugs().size(); }

  /**
   * Routine to return the number of sockets in this FBD.
   */
  public int countSockets() { return getSockets().size(); }

  public String elementName() { return "FBD"; }

  protected boolean elementsEqual(FBElement element) {
    // The argument must be an FBEFBD1131, otherwise the cast throws ClassCastException.
    FBEFBD1131 fbd = (FBEFBD1131)element;
    if (super.elementsEqual(element) &&
        vectorsEqual(adapterConnections, fbd.adapterConnections) &&
        vectorsEqual(dataConnections, fbd.dataConnections) &&
        vectorsEqual(eventConnections, fbd.eventConnections) &&
        vectorsEqual(fbs, fbd.fbs) &&
        vectorsEqual(plugs, fbd.plugs) &&
        vectorsEqual(sockets, fbd.sockets)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Emit this element to a file.
   */
  public void emit(FBLineWriter p) {
    super.emit(p);
    Enumeration e;
    // Emit any FBs except that resource declarations must be output
    // in a separate block.
    boolean hasFBs = false;
    e = enumFBs();
    while (e.hasMoreElements()) {
      Object fb = e.nextElement();
      if (fb instanceof FBEDevice) {
        ((FBEDevice)fb).emit(p);
      } else if (fb instanceof FBEResource) {
        ((FBEResource)fb).emit(p);
      } else {
        hasFBs = true;
      }
    }
    if (hasFBs) {
      p.println("FBS");
      e = enumFBs();
      while (e.hasMoreElements()) {
        Object fb = e.nextElement();
        // Devices are not excluded here, only resources.
        if (!(fb instanceof FBEResource)) {
          ((FBEInstance)fb).emit(p);
        }
      }
      p.println("END_FBS");
    }

    // Emit plugs, if any
    e = enumPlugs();
    if (e.hasMoreElements()) {
      p.println("PLUGS");
      while (e.hasMoreElements()) {
        ((FBEInstance)e.nextElement()).emit(p);
      }
      p.println("END_PLUGS");
    }
    // Emit sockets, if any
    e = enumSockets();
    if (e.hasMoreElements()) {
      p.println("SOCKETS");
      while (e.hasMoreElements()) {
        ((FBEInstance)e.nextElement()).emit(p);
      }
      p.println("END_SOCKETS");
    }
    // Emit event connections, if any
    e = enumEventConnections();
    if (e.hasMoreElements()) {
      p.println("EVENT_CONNECTIONS");
      while (e.hasMoreElements()) {
        ((FBEEventConn)e.nextElement()).emit(p);
      }
      p.println("END_CONNECTIONS");
    }
    // Emit data connections, if any
    e = enumDataConnections();
    if (e.hasMoreElements()) {
      p.println("DATA_CONNECTIONS");
      while (e.hasMoreElements()) {
        ((FBEDataConn)e.nextElement()).emit(p);
      }
      p.println("END_CONNECTIONS");
    }
    // Emit adapter connections, if any
    e = enumAdapterConnections();
    if (e.hasMoreElements()) {
      p.println("ADAPTER_CONNECTIONS");
      while (e.hasMoreElements()) {
        ((FBEAdapterConn)e.nextElement()).emit(p);
      }
      p.println("END_CONNECTIONS");
    }
  }

  public void emitXMLBody(XMLWriter p, String fill) {
    Enumeration e;
    // Emit all FBs except resource declarations.
    e = enumFBs();
    while (e.hasMoreElements()) {
      Object fb = e.nextElement();
      if (!(fb instanceof FBEResource)) {
        ((FBEInstance)fb).emitXML(p, fill);
      }
    }
    emitXMLConnections(p, fill, "EventConnections", enumEventConnections());
    emitXMLConnections(p, fill, "DataConnections", enumDataConnections());
    emitXMLConnections(p, fill, "AdapterConnections", enumAdapterConnections());
  }

  private static void emitXMLConnections(XMLWriter p, String fill, 
                                         String name, Enumeration clist) {
    // An empty list writes no wrapper element at all.
    if (!clist.hasMoreElements())
      return;
    p.print(fill);  p.print('<');  p.print(name);  p.println('>');
    // Child connections are indented two spaces deeper than the wrapper.
    String f2 = fill + "  ";
    while (clist.hasMoreElements()) {
      ((FBEEventConn)clist.nextElement()).emitXML(p, f2);
    }
    p.print(fill);  p.print("</");  p.print(name);  p.println('>');
  }

  public Enumeration enumAdapterConnections() {return adapterConnections.elements();}
  public Enumeration enumDataConnections() {return dataConnections.elements();}
  public Enumeration enumEventConnections() {return eventConnections.elements();}
  public Enumeration enumFBs() {return fbs.elements();}
  public Enumeration enumPlugs() {return plugs.elements();}
  public Enumeration enumSockets() {return sockets.elements();}

  /**
   * Routine to return the FB with the specified name, or
   * null if not found.
   */
  public FBEInstance fbNamed(String fbn) {
    Enumeration e = getAllFBs();
    while (e.hasMoreElements()) {
      Object obj = e.nextElement();
      // Entries that are not FBEInstance are skipped rather than cast.
      if (!(obj instanceof FBEInstance))
        continue;
      FBEInstance fb = (FBEInstance)obj;
      if (fb.getName().equals(fbn))
        return fb;
    }
    return null;
  }

  public Vector getAdapterConnections() {return adapterConnections;}

  public Enumeration getAllFBs() { return enumFBs(); }

  public String[] getAttributeNames() {return new String[0];}
  public Vector getDataConnections() {return dataConnections;}

  public Vector getLinks() { return links; }
  public Vector getEventConnections() {return eventConnections;}
  public FBENamedList getFBs() {return fbs;}
  public FBENamedList getPlugs() {return plugs;}
  public FBENamedList getSockets() {return sockets;}
  public boolean hasElements() { return true; }
  public boolean isEmpty() {
    if (enumDataConnections().hasMoreElements() || 
        enumFBs().hasMoreElements()) 
      return false;
    return true;
  }

  public boolean isPlug(FBEInstantiation fb) { return plugs.contains(fb); }
  public boolean isSocket(FBEInstantiation fb) { return sockets.contains(fb); }

  public boolean needsLayout() {
    Enumeration e = getAllFBs();
    while (e.hasMoreElements()) {
      // Assumes every entry in fbs is an FBEInstantiation; one that needs layout is enough.
      if (((FBEInstantiation)e.nextElement()).needsLayout())
        return true;
    }
    return false;
  }

  protected void parseDataConnections(String terminator, XMLTokenizer p) throws XMLException {
    String kw = p.nextXMLElement();
    // Reads elements up to the terminator tag; any element other than Connection aborts the parse.
    while (!kw.equals(terminator)) {
      if (!kw.equals("Connection"))
        throw new XMLException("Expecting Connection, saw " + kw);
      FBEDataConn conn = new FBEDataConn();
      conn.parseFrom(p);
      // A constant-source connection becomes a parameter of its target FB and is never added to
      // dataConnections.
      if (!convertToParam(conn))
        addDataConnection(conn);
      kw = p.nextXMLElement();
    }
    // Consumes the '>' of the terminator tag, matching the skip done before the loop starts.
    p.nextAttribute();
  }

  public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException {
    if (kw.equals("FB")) {
      FBEInstance fb = new FBEInstance();
      fb.parseFrom(p);
      addFB(fb); 
      return true;
    } else if (kw.equals("DataConnections")) {
      p.nextAttribute();  // skip > of <DataConnections> 
      parseDataConnections("/DataConnections", p);
      return true;
    } else 
      return super.parseXMLKeyword(kw, p);
  }

  /**
   * Routine to return the plug with the specified name, or
   * null if not found.
   */
  public FBEInstance plugNamed(String pname) {
    Enumeration e = enumPlugs();
    while (e.hasMoreElements()) {
      FBEInstance plug = (FBEInstance)e.nextElement();
      if (plug.getName().equals(pname))
        return plug;
    }
    return null;
  }

  public void removeConnection(FBEEventConn conn) {
    // Same test order as addConnection, so each connection is removed from the list it was added
    // to.
    if (conn instanceof FBEAdapterConn) {
      removeAdapterConnection((FBEAdapterConn)conn);
    } else if (conn instanceof FBEDataConn) { 
      removeDataConnection((FBEDataConn)conn);
    } else { 
      removeEventConnection(conn);
    }
  }

  private void removeAdapterConnection(Object con) { adapterConnections.removeElement(con); }

  private void removeDataConnection(Object con) { dataConnections.removeElement(con); }

  private void removeEventConnection(Object con) { eventConnections.removeElement(con); }

  /**
   * Method to remove an FB.  Also, removes any connections to the FB.
   */
  public void remove(FBEInstance fb) {
    // An adapter may be a plug or a socket, so both lists are tried; removeElement does nothing
    // where it is absent.
    if (fb instanceof FBEAdapter) {
      removePlug((FBEAdapter)fb);
      removeSocket((FBEAdapter)fb);
    } else { 
      removeFB(fb);
    }
    //  Remove any connections to this FB
    Vector conns = new Vector(16);
    String fbname = fb.getName();
    addConnections(fbname, enumEventConnections(), conns);
    addConnections(fbname, enumDataConnections(), conns);
    addConnections(fbname, enumAdapterConnections(), conns);
    Enumeration e = conns.elements();
    while (e.hasMoreElements()) {
      removeConnection((FBEEventConn)e.nextElement());
    }
  }

  private void addConnections(String fbname, Enumeration e, Vector conns) {
    while (e.hasMoreElements()) {
      FBEEventConn conn = (FBEEventConn)e.nextElement();
      // Connections are matched by instance name at either end, so this must run while fb still
      // reports the name it was connected under.
      if (conn.getSrc().equals(fbname) || conn.getDst().equals(fbname))
        conns.add(conn);
    }
  }

  private void removeFB(FBEInstance fb) { fbs.removeElement(fb); }

  /**
   * Method to remove all the elements of this FBD from the specified 
   * target FBD.  Used to undo combining two FBDs.
   */
  public void removeFrom(FBEFBD1131 fbd) {
    // Undoes addTo; removeElement drops the first equal element and ignores ones the target does
    // not hold.
    Enumeration e = enumAdapterConnections();
    while (e.hasMoreElements()) {
      fbd.removeAdapterConnection(e.nextElement());
    }
    e = enumDataConnections();
    while (e.hasMoreElements()) {
      fbd.removeDataConnection(e.nextElement());
    }
    e = enumEventConnections();
    while (e.hasMoreElements()) {
      fbd.removeEventConnection(e.nextElement());
    }
    e = enumFBs();
    while (e.hasMoreElements()) {
      fbd.removeFB((FBEInstance)e.nextElement());
    }
    e = enumPlugs();
    while (e.hasMoreElements()) {
      fbd.removePlug(e.nextElement());
    }
    e = enumSockets();
    while (e.hasMoreElements()) {
      fbd.removeSocket(e.nextElement());
    }
  }

  private void removePlug(Object con) { plugs.removeElement(con); }

  private void removeSocket(Object con) { sockets.removeElement(con); }

  protected void resetElements() {
    super.resetElements();
    sockets.removeAllElements();
    plugs.removeAllElements();
    eventConnections.removeAllElements();
    adapterConnections.removeAllElements();
    fbs.removeAllElements();
    dataConnections.removeAllElements();
  }

  /**
   * Routine to return the socket with the specified name, or
   * null if not found.
   */
  public FBEInstance socketNamed(String sname) { 
    return (FBEInstance)getSockets().elementNamed(sname); 
  }

  /**
   * Routine to find a variable given the FB instance name and the
   * variable name.
   */
  public FBEVariable varNamed(String fbn, String vn) {
    // Inputs are searched before outputs, so an input hides an output of the same name. A missing
    // FB, a failed type lookup or an unknown variable all give null.
    FBEInstance fb = fbNamed(fbn);
    if (fb == null)
      return null;
    FBELibrarySpec spec;
    try {
      spec = FBELibrarySpec.get(fb.getType(), false);
    } catch (Exception e) {
      return null;
    }
    if (spec == null) return null;
    FBEVariable v = spec.varInputNamed(vn);
    if (v == null) {
      v = spec.varOutputNamed(vn);
    }
    return v;
  }
  /**
   * Method to determine is this FBD uses the specified event.
   */
  public boolean uses(FBEEvent evt) {
    String ename = evt.getName();
    Enumeration e = enumEventConnections();
    while (e.hasMoreElements()) {
      FBEEventConn conn = (FBEEventConn)e.nextElement();
      // The event is matched by name at either end of any event connection.
      if (conn.getSource().equals(ename) || 
          conn.getDestination().equals(ename)) {
        return true;
      }
    }
    return false;
  }
  /**
   * Method to determine is this FBD uses the specified variable.
   */
  public boolean uses(FBEVariable var) {
    String vname = var.getName();
    Enumeration e = enumDataConnections();
    while (e.hasMoreElements()) {
      FBEDataConn conn = (FBEDataConn)e.nextElement();
      if (conn.getSource().equals(vname) ||
          conn.getDestination().equals(vname)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Rename all instances of an event in this FBD.
   */
  public void rename(FBEEvent evt, String oldname) {
    String newname = evt.getName();
    for (Enumeration econns = enumEventConnections(); 
         econns.hasMoreElements(); ) {
      ((FBEEventConn)econns.nextElement()).rename(oldname, newname);
    }
  }

  /**
   * Method to rename all connections involving the specified variable.
   */
  public void rename(FBEVariable var, String oldname) {
    String newname = var.getName();
    for (Enumeration dconns = enumDataConnections(); 
         dconns.hasMoreElements(); ) {
      ((FBEDataConn)dconns.nextElement()).rename(oldname, newname);
    }
  }

  /**
   * Method to rename all connections involving the specified FB instance.
   */
  public void rename(FBEInstance fb, String oldname) {
    // All three connection lists are renamed, since an instance can appear in any of them.
    Enumeration e = enumEventConnections();
    while (e.hasMoreElements()) {
      ((FBEEventConn)e.nextElement()).rename(fb, oldname);
    }
    e = enumDataConnections();
    while (e.hasMoreElements()) {
      ((FBEDataConn)e.nextElement()).rename(fb, oldname);
    }
    e = enumAdapterConnections();
    while (e.hasMoreElements()) {
      ((FBEAdapterConn)e.nextElement()).rename(fb, oldname);
    }
  }

  /**
   * Check to see if the FBD contains the specified object (by reference).
   */
  public boolean contains(FBESpec s) {
    if (fbs.contains(s) || 
        plugs.contains(s) ||
        sockets.contains(s) ||
        eventConnections.contains(s) || 
        dataConnections.contains(s) ||
        adapterConnections.contains(s)) {
      return true;
    }
    Enumeration e = fbs.elements();
    while (e.hasMoreElements()) {
      FBEInstance fb = (FBEInstance)e.nextElement();
      // Besides the direct lists, each FB's parameter list is searched too.
      if (fb.getParameters().contains(s))
        return true;
    }
    return false;
  }
  /**
   * Check to see if the connection has a constant source.  If so, then
   * the constant is moved to the parameter list.
   */
  protected boolean convertToParam(FBEDataConn conn) throws FBEditParseException {
    // Only a connection with a destination variable and no source variable qualifies, and its
    // source must not be an IEC identifier. For src "5", dst "FB1", dst2 "IN", FB1 gets parameter
    // IN = 5 and the connection is not kept.
    String dst2 = conn.getDst2();
    if (dst2.equals(""))
      return false;
    if (!conn.getSrc2().equals(""))
      return false;
    String src = conn.getSrc();
    if (XMLTokenizer.isIECidentifier(src))  // variable 
      return false;
    String dst = conn.getDst();
    // The destination FB must already be in fbs, so FB elements have to be parsed before the
    // DataConnections that target them.
    FBEInstance fb = fbNamed(dst);
    if (fb == null) {
      throw new FBEditParseException(conn, "NO SUCH INSTANCE: " + dst);
    }
    String tname = fb.getType();
    FBELibrarySpec fbt = null;
    try {
      fbt = FBELibrarySpec.get(tname, false);
    } catch (XMLException xex) {
      throw new FBEditParseException(conn, "INVALID TYPE: " + tname);
    }
    FBEVariable dvar;
    // On a plug the named variable is looked up among the type's outputs; on anything else, among
    // its inputs.
    if (isPlug(fb)) {
      dvar = fbt.varOutputNamed(dst2);  // src is output variable 
    } else 
      dvar = fbt.varInputNamed(dst2);
    if (dvar == null) {
      throw new FBEditParseException(this, "INVALID INPUT VARIABLE: " + dst2);
    }
    try {
      // Convert value to internal form, just for error checking
      ANY.createVar(dvar.typeString()).initialize(src);
      fb.addParameter(new FBEParameter(dst2, src, conn.getComment()));
    } catch (FBDataTypeException e) {
      throw new FBEditParseException(this, "INVALID PARAMETER VALUE: " + src);
    }
    return true;
  }
}
