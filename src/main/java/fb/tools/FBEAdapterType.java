/*
 * Describes an adapter type, a library spec whose interface is written as one InterfaceList
 * element: event and variable inputs and outputs, plus the sockets and plugs of its FBD. An
 * optional service description is held in a private field, which resetElements rebuilds and
 * parseXMLKeyword fills from a "Service" element. The trailer writes the service only when it is
 * non-empty. checkBodyNX adds a WITH-clause check, and checkAllNames checks service sequence names
 * before running the inherited name checks.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <strong>FBEAdapterType</strong> represents an Adapter type.
 */
public class FBEAdapterType extends FBELibrarySpec {

    /**
     * Starts empty, so a type parsed without a Service element writes no service.
     */
    private FBEService service = new FBEService();
 
    public FBEAdapterType() {}

    public FBEAdapterType(String nm)
	{ super(nm); }

    public void addChoices(FBIndex choices) {
        super.addChoices(choices);
	// The interface entry comes after the inherited choices and before any service entries.
	choices.add("- Interface -", "fb");
	    if (!service.isEmpty())
		service.addChoices(choices);
    }

    public boolean isAdapterType()
	{ return true; }

    public boolean generatesJava()
    { return true; }

    public String keyword() { return "ADAPTER"; }
    public String elementName() { return "AdapterType"; }
    public String xmlFileType() { return "adp"; }
    public String rtBaseClass() { return "fb.rt.Adapter"; }

    protected void resetElements() {
	super.resetElements();
	service = new FBEService();
    }  

    public void emitXMLTrailer(XMLWriter p, String fill) {
	FBEService svc = getService();
	if (!svc.isEmpty()) {
	    // The service is nested two spaces deeper than the type and is written before the
	    // inherited trailer output.
	    svc.emitXML(p, fill+"  ");
	}
	super.emitXMLTrailer(p, fill);
    }

    protected void emitService(FBLineWriter p) {
	if (!getService().isEmpty()) {
	    getService().emit(p);
	}
    }

    /**
     * Body emits the interface list: Event Inputs and Outputs,
     * Input and Output Variables, Sockets and Plugs.
     */
    public void emitXMLBody(XMLWriter p, String fill) {
	p.println(fill+"<InterfaceList>");
	String f2 = fill+"  ";
	getEventInputs().emitXML(p, f2, "EventInputs");
	getEventOutputs().emitXML(p, f2, "EventOutputs");
	getVarInputs().emitXML(p, f2, "InputVars");
	getVarOutputs().emitXML(p, f2, "OutputVars");
	getFBD().getSockets().emitXML(p, f2, "Sockets");
	getFBD().getPlugs().emitXML(p, f2, "Plugs");
	p.println(fill+"</InterfaceList>");
    }

    public void checkBodyNX() throws XMLException {
	super.checkBodyNX();
	// Check WITH clauses
	checkWiths();
    }

    /**
     * Throws on the first unknown name, checking input events before output events. e.g. withs
     * "QI,PARAMS" on an input event needs both QI and PARAMS as input variables. Empty tokens are
     * skipped, so "QI,,PARAMS" or an empty string adds no lookups. Names are not trimmed, so "QI,
     * PARAMS" looks up " PARAMS".
     */
    public void checkWiths() throws FBEditParseException {
	Enumeration evts= getEventInputs().elements();
	while (evts.hasMoreElements()) {
	    FBEEvent evt= (FBEEvent) evts.nextElement();
	    StringTokenizer wl= new StringTokenizer(evt.getWiths(), ",", false);
	    while (wl.hasMoreElements()) {
		String w= wl.nextToken();
		FBEVariable v= varInputNamed(w);
		if (v==null) {
		    throw
			new FBEditParseException(evt, "NO SUCH INPUT: "+w);
		}
	    }
	}
	// Same check for output events, this time against output variables.
	evts= getEventOutputs().elements();
	while (evts.hasMoreElements()) {
	    FBEEvent evt= (FBEEvent) evts.nextElement();
	    StringTokenizer wl= new StringTokenizer(evt.getWiths(), ",", false);
	    while (wl.hasMoreElements()) {
		String w= wl.nextToken();
		FBEVariable v= varOutputNamed(w);
		if (v==null) {
		    throw
			new FBEditParseException(evt, "NO SUCH OUTPUT: "+w);
		}
	    }
	}
    }

    public boolean isEventInput(String s) {
	if (eventInputNamed(s)!=null) return true;
	return false;
    }
    public FBEService getService() {
	return service;
    }
    public Vector checkAllNames() throws XMLException {
	// Service sequence names are checked first against a fresh empty name list; the inherited
	// check then supplies the returned result.
	checkNames(getService().getSequences(),new Vector<String>());
	return super.checkAllNames();
    }

    public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException {
	// A Service element is parsed into the existing service object; every other keyword goes to
	// the superclass.
	if (kw.equals("Service")) {
	    service.parseFrom(p);
	    return true;
	} else return super.parseXMLKeyword(kw, p);
    }
}
