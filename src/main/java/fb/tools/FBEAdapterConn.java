package fb.tools;

import fb.xml.XMLException;

import java.util.Enumeration;

public class FBEAdapterConn extends FBEDataConn {
    public FBEAdapterConn() {}
    public FBEAdapterConn(String src, String dst) {
	super(src, dst);
    }

    public String keyword() { return "ADAPTER_CONNECTION"; }

    public void checkIn(FBEFBD1131 fbd) throws XMLException {
	FBEInstance svar = null, dvar = null;
	if (getSrc2().equals("") && getDst2().equals("")) {
	    throw new FBEditParseException
		(this, "Illegal adapter pass-thru");
	}
	// Check adapter sources -- must be internal socket
	if (getSrc2().equals("")) {
	    // Must be an internal socket name
	    svar = fbd.socketNamed(getSrc());
	    if (svar==null)
		throw new FBEditParseException
		    (this, "Illegal socket name: "+getSrc());
	}
	// Check adapter destinations -- must be internal plug
	if (getDst2().equals("")) {
	    // Must be an internal plug name
	    dvar = fbd.plugNamed(getDst());
	    if (dvar==null)
		throw new FBEditParseException
		    (this, "Illegal plug name: "+getDst());
	}
	// Check for multiple adapter sources and multiple destinations
	Enumeration dcs = fbd.enumAdapterConnections();
	while (dcs.hasMoreElements()) {
	    FBEAdapterConn c2 =
		(FBEAdapterConn) dcs.nextElement();
	    if ((c2==this)) continue;
	    if (getDst().equals(c2.getDst())
		&&getDst2().equals(c2.getDst2()))
		throw new FBEditParseException
		    (this, "Multiple adapter sources");
	    if (getSrc().equals(c2.getSrc())
		&&getSrc2().equals(c2.getSrc2()))
		throw new FBEditParseException
		    (this, "Multiple adapter destinations");
	}
	// Check adapter destination -- must be FB socket
	if (!getDst2().equals("")) {
	    FBEInstantiation inst = fbd.fbNamed(getDst());
	    if (inst==null)
		throw new FBEditParseException
		    (this, "Invalid FB name: "+getDst());
	    FBEType fbt = (FBEType) FBELibrarySpec.get(inst.getType(), false);
	    dvar = fbt.getFBD().socketNamed(getDst2());
	    if (dvar==null)
		throw new FBEditParseException
		    (this, "Invalid socket name: "+getDst2());
	}
	// Check adapter source -- must be FB plug
	if (!getSrc2().equals("")) {
	    FBEInstantiation inst = fbd.fbNamed(getSrc());
	    if (inst==null)
		throw new FBEditParseException
		    (this, "Invalid FB name: "+getSrc());
	    FBEType fbt = (FBEType) FBELibrarySpec.get(inst.getType(),false);
	    svar = fbt.getFBD().plugNamed(getSrc2());
	    if (svar==null)
		throw new FBEditParseException
		    (this, "Invalid plug name: "+getSrc2());
	}
	// Check for type conflict
	if (svar!=null&&dvar!=null){
	    if (!svar.getType().equals(dvar.getType()))
		throw new FBEditParseException
		    (this, "Adapter type conflict");
	}
    }
}
