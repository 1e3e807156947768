package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

/**
 * <em>FBEApplication</em> represents an application, which is a named
 * entity in FBE and IEC 61499.  An <em>FBEApplication</em> contains an
 * <em>FBEFBD</em> and is the thing that is mapped to the resources of
 * a device.
 */

public class FBEApplication extends FBENamedSpec {
    private FBEFBD fbd= new FBEFBD(); 
    
    public String[] getAttributeNames() {
	String[] ans= { "Name", "Comment" };
	return ans;
    }
    
    public String elementName() { return "Application"; }
    
    public FBEFBD getFBD() { return fbd; }
    public boolean hasElements() { return true; }
    public String keyword() { return "APPLICATION"; }

    public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException {
	if (kw.equals("FBNetwork")) {
	    FBEFBD f = new FBEFBD();
	    f.parseFrom(p);
	    setFBD(f);
	    return true;
	}
	else return super.parseXMLKeyword(kw, p);
    }

    private void setFBD(FBEFBD newFbd) {
	fbd = newFbd;
    }

    public FBEFBD1131 fbdNamed(String fbdname) {
	return (fbdname.equals(getName()) ? getFBD() : null);
    }
    
    public void emit(FBLineWriter p) {
	super.emit(p);
	p.print("APPLICATION ");
	p.print(getName());
	emitComment(p);
	getFBD().emit(p);
	p.println("END_APPLICATION");
    }
    
    public void emitXMLBody(XMLWriter p, String fill) {
	getFBD().emitXML(p, fill);
    }

    protected boolean elementsEqual(FBElement element) {
	if (super.elementsEqual(element) &&
	    fbd.equals(((FBEApplication)element).fbd))
	    return true;
	return false;
    }
		
}
