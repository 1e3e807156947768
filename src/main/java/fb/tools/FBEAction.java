/*
 * Holds one EC action as two string attributes, an algorithm name and an output event name, either
 * of which may be blank but not both. checkAttributes rejects the both-blank case at XML level,
 * while checkIn resolves each non-blank name against an FBEType. emit and toString render the pair
 * as "alg -> event" and drop the arrow when the event is blank.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLWriter;

/**
 * This class <em>FBEAction</em> represents an Action in a
 * <em>FBEECState</em>, which is a pair consisting of
 * an algorithm name and an output event name.
 */

public class FBEAction extends FBESpec {
    /**
     * These attribute names are the keys used by the getters and setters below; "Output" stores
     * the event name.
     */
    public String[] getAttributeNames() {
	String[] ans = { "Algorithm", "Output" };
	return ans;
    }
    public String elementName() { return "ECAction"; }

    public void checkAttributes() throws XMLException {
	super.checkAttributes();
	// The summed length is zero only when both strings are empty; e.g. "" and "REQ" gives 3 and
	// passes.
	if (getAlgorithmName().length()+getEventName().length()==0)
	    throw new XMLException("Invalid ECAction: Algorithm and Event both blank!");
    }

    public void checkIn(FBEType fbtype) throws FBEditParseException {
	// Empty Algorithm names are allowed
	String algName = getAlgorithmName();
	// A blank name skips the lookup, so ("", "CNF") passes as long as CNF is an output event of
	// fbtype.
	if (!algName.equals("")) {
	    FBEAlgorithm alg= fbtype.algorithmNamed(algName);
	    if (alg==null)
		throw new FBEditParseException(this, "NO SUCH ALGORITHM: "+algName);
	}
	String evName = getEventName();
	if (!evName.equals("")) {
	    FBEEvent evt= fbtype.eventOutputNamed(evName);
	    if (evt==null)
		throw new FBEditParseException(this, "NO SUCH OUTPUT EVENT: "+evName);
	}
	// Reached only after every non-blank name has resolved, so it fires only when both are blank.
	if (algName.length()+evName.length()==0)
	throw new FBEditParseException(this, "EMPTY ALGORITHM AND EVENT");
    }

    public String getAlgorithmName() {
	return getAttributeNoException("Algorithm");
    }

    public String getEventName() {
	return getAttributeNoException("Output");
    }

    public String label() {
	return getAlgorithmName();
    }
    public String label2() {
	return getEventName();
    }
    public void setAlgorithmName(String newName) {
	setAttributeNoException("Algorithm", newName);
    }
    public void setEventName(String newName) {
	setAttributeNoException("Output", newName);
    }
    /**
     * e.g. ("INIT", "INITO") gives "INIT -> INITO" and ("INIT", "") gives "INIT".
     */
    public String toString() {
	String en= getEventName();
	return
	    getAlgorithmName()+
	    ((en.length()>0) ? " -> " : "")+
	    en;
    }

    public void emit(FBLineWriter p) {
	super.emit(p);
	if (!getAlgorithmName().equals(""))
	    p.print(getAlgorithmName());
	String ename= getEventName();
	if (!ename.equals("")) {
	    p.print(" -> ");
	    p.print(getEventName());
	}
    }
    
    /**
     * For the two known attributes the written value is re-read through the getters rather than
     * taken from aval; any other attribute passes aval through unchanged.
     */
    public void emitXMLAttribute(XMLWriter p, String aname, String aval) {
	if (aname.equals("Algorithm")) {
	    super.emitXMLAttribute(p, aname, getAlgorithmName());
	} else if (aname.equals("Output")) {
	    super.emitXMLAttribute(p, aname, getEventName());
	} else {
	    super.emitXMLAttribute(p, aname, aval);
	}
    }
    
}
