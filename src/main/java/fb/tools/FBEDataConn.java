package fb.tools;

import fb.datatype.ANY;
import fb.datatype.FBDataTypeException;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;

import java.util.Enumeration;

/**
 *<strong>FBEDataConn</strong> represents a Data Connection in an
 *<em>FBEFBD</em>. Data connections have src and dst pins, which
 *contain the names of interface variables (if src2=dst2="")
 *or (fb instance, variable pin) pairs
 */
public class FBEDataConn extends FBEEventConn {
    public String keyword() { return "DATA_CONNECTION"; }

    public FBEDataConn() {}
    public FBEDataConn(String src, String dst) {
	super(src, dst);
    }

    public void checkIn(FBEFBD1131 fbd) throws XMLException {
	FBEVariable svar = null, dvar = null;
	FBEInstantiation inst;
	FBELibrarySpec fbt;
	// Check that the connection has some connected endpoint
	if (getSrc2().equals("") && getDst2().equals(""))
	    throw new FBEditParseException
		(this, "ILLEGAL DATA PASS-THRU");
	// Check for multiple variable sources and multiple destinations
	Enumeration dcs = fbd.enumDataConnections();
	while (dcs.hasMoreElements()) {
	    FBEDataConn c2 =
		(FBEDataConn) dcs.nextElement();
	    // Two connections with the same destination pair are rejected. The comparison is by
	    // identity, so this connection does not clash with itself.
	    if ((c2!=this)
		&&getDst().equals(c2.getDst()))
		    if(getDst2().equals(c2.getDst2()))
			throw new FBEditParseException
			    (this, "ILLEGAL VARIABLE WIRED-OR");
	}
	// Check adapter variable destination -- must be FB input var
	if (!getDst().equals("") && !getDst2().equals("")) {
	    inst = fbd.fbNamed(getDst());
	    if (inst==null)
		throw new FBEditParseException
		    (this, "INVALID FB NAME: "+getDst());
	    fbt = FBELibrarySpec.get(inst.getType(), false);
	    // For a plug instance the pin directions are reversed, so a destination pin is looked up
	    // among its outputs.
	    dvar = fbd.isPlug(inst)
		? fbt.varOutputNamed(getDst2())
		: fbt.varInputNamed(getDst2());
		if (dvar==null)
		throw new FBEditParseException
		    (this, "INVALID INPUT VARIABLE: "+getDst2());
	    // Must not be a parameter
	    if (inst.getParameters().elementNamed(getDst2())!=null)
		throw new FBEditParseException
		    (this, "ILLEGAL PARAMETER WIRED-OR: "+getDst2());
	}
	// Check adapter variable source -- must be FB output var
	if (!getSrc().equals("") && !getSrc2().equals("")) {
	    inst = fbd.fbNamed(getSrc());
	    if (inst==null)
		throw new FBEditParseException
		    (this, "INVALID FB NAME: "+getSrc());
	    fbt = FBELibrarySpec.get(inst.getType(), false);
	    // On a plug instance the source pin is looked up among its inputs instead of its outputs.
	    svar = fbd.isPlug(inst)
		? fbt.varInputNamed(getSrc2())
		: fbt.varOutputNamed(getSrc2());
	    if (svar==null)
		throw new FBEditParseException
		    (this, "INVALID OUTPUT VARIABLE: "+getSrc2());
	}
	// Types are compared here only when both ends are FB pins. Interface ends leave svar or dvar
	// null.
	if (svar!=null && dvar!=null) {
	    if (!checkTypes(svar,dvar, false, false))
		throw new FBEditParseException
		    (this, "DATA TYPE CONFLICT");
	}
	// A source that is not an identifier and has no pin is taken as a constant literal. It is
	// parsed against the destination type only while checking is enabled.
	if (!XMLTokenizer.isIECidentifier(getSrc())&&getSrc2().equals("")) {
	    // Must parse as constant
	    if (FBELibrarySpec.isCheckingEnabled()) {
		try {
		    ANY.createVar(dvar.typeString()).initialize(getSrc());
		}
		catch (FBDataTypeException e) {
		    throw new FBEditParseException
			(this, "INVALID INITIAL VALUE");
		}
	    }
	}
    }

    public void checkIn(FBELibrarySpec spec, FBEFBD1131 fbd)
    throws XMLException {
	// Don't check adapter connections
	if (!getSrc2().equals("")&&!getDst2().equals(""))
	    return;
	// Don't check initial values and don't check valid constant values.
	if (!XMLTokenizer.isIECidentifier(getSrc()))
	    return;
	// Don't check the case where a source interface input drives a
	// constant input of some FB in the network (currently ill-formed)
	if (!XMLTokenizer.isIECidentifier(getDst()))
	    return;
	// Check the name and type of the source, which must be
	// either an input or an internal variable
	FBEVariable svar;
	// An empty src2 means an interface name. The lookup order is input, then output, then internal
	// variable, and the first match wins.
	boolean isInput = getSrc2().equals("");
	if (isInput) {
	    // if it is the name of an input pin, it must not be ambiguous
	    svar = spec.varInputNamed(getSrc());
	    if (svar==null) svar= spec.varOutputNamed(getSrc());
	    if (svar==null) svar= spec.varNamed(getSrc());
	    if (svar==null)
		throw new FBEditParseException
		    (this, "NO SUCH VARIABLE: "+getSrc());
	} else {
	    FBEInstantiation inst = fbd.fbNamed(getSrc());
	    FBELibrarySpec fbt = FBELibrarySpec.get(inst.getType(),false);
	    svar = fbt.varOutputNamed(getSrc2());
	}
	// Check the name and type of the destination, which must be
	// either an output or an internal variable
	FBEVariable dvar;
	boolean isOutput = getDst2().equals("");
	if (isOutput) {
	    // if it is the name of an output pin, it must not be
	    // ambiguous; the destination must be an output variable, not an event
	    dvar = spec.varOutputNamed(getDst());
	    // Interface inputs are never accepted as a destination.
	    if (dvar == null)  dvar = spec.varNamed(getDst());
	    if (dvar == null)
	    throw new FBEditParseException
		(this, "NOT AN INTERNAL OR OUTPUT VARIABLE: "+getDst());
	} else {
	    FBEInstantiation inst = fbd.fbNamed(getDst());
	    FBELibrarySpec fbt = FBELibrarySpec.get(inst.getType(),false);
	    dvar = fbd.isPlug(inst) ? fbt.varOutputNamed(getDst2())
		: fbt.varInputNamed(getDst2());
	}
	// Check the type against the source type bottom-up
	if (!checkTypes(svar,dvar, isInput, isOutput)) {
	    throw new FBEditParseException(this, "DATA TYPE CONFLICT");
	}
    } 

    // Parameterized to handle the case where one of the types
    // may be ANY type -- the most LAX bottom-up rule that
    // flags only serious errors, leaving full type-checking
    // to the compiler.  This is because at this level of the
    // semantic analysis some things cannot be checked completely
    // and some will be missed altogether.

    protected boolean checkTypes(FBEVariable srcv, FBEVariable dstv,
				 boolean isInput, boolean isOutput) {
	// Lax rule: equal types always pass. An ANY source passes unless it is an interface input, and
	// an ANY destination passes unless it is an interface output. Any two arrays pass whatever
	// their element types.
	return
	    srcv.getType().equals(dstv.getType())
	    ||(srcv.isANY() && !isInput)   
	    ||(dstv.isANY() && !isOutput)
	    ||(srcv.isARRAY() && dstv.isARRAY());
    }
}
