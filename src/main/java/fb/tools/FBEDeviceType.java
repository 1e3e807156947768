/*
 * Models a device type declaration made of input variables, allowed resource type names, FB type
 * names, resource declarations and a device function block network. It writes itself as
 * DEVICE_TYPE text or as XML, and reads XML through parseXMLKeyword, which refuses FBTypeName and
 * ResourceFBNetwork elements. FBD names of the form "type" or "type.resource" resolve to the
 * type's own network or to a resource's network. FBEDevice copies its resource placeholders from
 * getResources.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

public class FBEDeviceType extends FBEResourceType 
{
    /**
     * Names of resource types allowed on this device type, kept apart from the declared resources
     * below.
     */
    private FBENamedList resourceTypes;
    private FBENamedList resources;


    public FBEDeviceType() {
	super();
	resourceTypes = new FBENamedList(4);
	resources = new FBENamedList(4);
    }

    public FBEDeviceType(String nm) {
	super(nm);
	resourceTypes = new FBENamedList(4);
	resources = new FBENamedList(4);
    }

    @Override
    public void addChoices(FBIndex choices) {
	super.addChoices(choices);
	choices.indent();
	String fbclass = "resource";
	for (Enumeration<FBEResource> e = resources.elements();
	     e.hasMoreElements();)
	{
	    choices.add(e.nextElement(), fbclass);
	}
	choices.dedent();
    }
    @Override
    public void addProperties(FBIndex choices) {
	super.addProperties(choices);
	choices.add("Resource Types");
    }
    @Override
    public void checkBodyNX() throws XMLException {
	// The check builds the whole-type network and checks it against this spec, without calling the
	// superclass check.
	fbdNamed(getName()).checkIn(this);
    }

    @Override
    public String elementName() { return "DeviceType"; }
    
    @Override
    public void emit(FBLineWriter lineWriter) {
        setSrcline(lineWriter.getline());
	lineWriter.print("DEVICE_TYPE");
	lineWriter.print(" ");
	lineWriter.print(getName());
	emitComment(lineWriter);
	emitVars(enumVarInputs(), "VAR_INPUT", lineWriter);
	// Each section is written only when non-empty, in the order inputs, resource types, FB types,
	// resources, then network.
	if (!resourceTypes.isEmpty()) {
	    lineWriter.println("RESOURCE_TYPES");
	    for (Enumeration<ResourceTypeName> e = resourceTypes.elements();
		 e.hasMoreElements();) 
	    {
		lineWriter.println("  " + e.nextElement() + " ;");
	    }
	    lineWriter.println("END_RESOURCE_TYPES");
	}
	if (!getFBTypes().isEmpty()) {
	    lineWriter.println("FB_TYPES");
	    for (Enumeration<FBTypeName> e = getFBTypes().elements();
		 e.hasMoreElements();) 
	    {
		lineWriter.println("  " + e.nextElement() + " ;");
	    }
	    lineWriter.println("END_FB_TYPES");
	}
	for (Enumeration<FBEResource> e = resources.elements();
	     e.hasMoreElements();)
	{
	    e.nextElement().emit(lineWriter);
	}
	getFBD().emit(lineWriter);
	lineWriter.println("END_DEVICE_TYPE");
    }

    @Override
    public void emitXMLBody(XMLWriter xmlWriter, String fill) {
	Enumeration e = enumVarInputs();
	while (e.hasMoreElements()) {
	    ((FBEVariable) e.nextElement()).emitXML(xmlWriter, fill);
	}
	e = getResourceTypes().elements();
	while (e.hasMoreElements()) {
	    ((ResourceTypeName) e.nextElement()).emitXML(xmlWriter, fill);
	}
	e = getFBTypes().elements();
	while (e.hasMoreElements()) {
	    ((FBTypeName) e.nextElement()).emitXML(xmlWriter, fill);
	}
	for (Enumeration<FBEResource> ress = resources.elements();
	     ress.hasMoreElements();)
	{
	    ress.nextElement().emitXML(xmlWriter, fill);
	}
	// The network element is written only when it has content.
	if (!getFBD().isEmpty())
	    getFBD().emitXML(xmlWriter, fill);
    }

    @Override
    public FBELibrarySpec fbdContextNamed(String fbdname) throws XMLException {
	// resourceNamed strips a leading "type." prefix, so "T.R" resolves the same way as "R".
	if (fbdname.equals(getName())) 
	    return this;
	if (!fbdname.startsWith(getName())) 
	    throwBadFBD(fbdname);
	FBEResource res = resourceNamed(fbdname);
	if (res == null) 
	    throwBadFBD(fbdname);
	return get(res.getType(), true);
    }

    @Override
    public FBEFBD1131 fbdNamed(String fbdname) throws XMLException {
	if (!fbdname.startsWith(getName())) 
	    throwBadFBD(fbdname);
	FBEFBD ans = new FBEFBD();
	// Unlike FBEDevice.fbdNamed, an exception from addFB propagates here instead of returning a
	// partial network.
	if (fbdname.equals(getName())) {
	    getFBD().addTo(ans);
	    for (Enumeration<FBEResource> e = resources.elements(); 
		 e.hasMoreElements();) {
		ans.addFB(e.nextElement());
	    }
	    return ans;
	}

	int n = getName().length();
	// Only the length is tested; the character right after the name is skipped as the separator.
	if (fbdname.length() < n + 2)
	    throwBadFBD(fbdname);

	String resname = fbdname.substring(n+1);
	FBENamedSpec res = resources.elementNamed(resname);

	if (res == null) {
	    throwBadFBD(fbdname);
	}
	((FBEResource)res).fbdNamed(resname).addTo(ans);

	return ans;
    }

    public FBENamedList getResources() { return resources; }
    public FBENamedList getResourceTypes() { return resourceTypes; }
    
    @Override
    public FBEFBD1131 instanceFBDNamed(String fbdname) throws XMLException {
	if (!fbdname.startsWith(getName())) 
	    throwBadFBD(fbdname);
	if (fbdname.equals(getName()))
	    return getFBD();
	int n = getName().length();
	if (fbdname.length() < n + 2)
	    throwBadFBD(fbdname);

	String hiername = fbdname.substring(n+1);
	FBENamedSpec res = resources.elementNamed(hiername);

	if (res == null) {
	    throwBadFBD(fbdname);
	}
	return ((FBEResource)res).instanceFBDNamed(hiername);
    }

    @Override
    public String keyword() { return "DEVICE_TYPE"; }

    @Override
    public boolean parseXMLKeyword(
	    String kw, XMLTokenizer tokenizer)
	throws XMLException 
    {
	if (kw.equals("FBTypeName")) {
	    tokenizer.throwBadKeyword(kw);
	} else if (kw.equals("Resource")) {
	    FBEResource r = new FBEResource();
	    r.parseFrom(tokenizer);
	    resources.add(r);
	} else if (kw.equals("ResourceTypeName")) {
	    ResourceTypeName tn = new ResourceTypeName();
	    tn.parseFrom(tokenizer);
	    // An FBEditParseException from adding a type name is ignored, so parsing continues.
	    try { 
		resourceTypes.add(tn);
	    } catch (FBEditParseException e) {
		// ignore
	    }
	} else if (kw.equals("DeviceFBNetwork")) {
	    getFBD().parseFrom(tokenizer);
	} else if (kw.equals("ResourceFBNetwork")) {
	    tokenizer.throwBadKeyword(kw);
	} else {
	    return super.parseXMLKeyword(kw, tokenizer);
	}
	return true;
    }

    @Override
    protected void resetElements() {
	super.resetElements();
	resourceTypes.removeAllElements();
	// Both lists are cleared so that a re-parse starts from empty lists.
	resources.removeAllElements();
    }
    
    public FBEResource resourceNamed(String rname) {
	// The prefix is stripped only when it equals this type's name and something follows the dot.
	// With name "T", "T.R" becomes "R", while "X.R" is looked up unchanged.
	int n = rname.indexOf('.');
	if (n > 0 && rname.length() > n + 1) {
	    if (rname.substring(0,n).equals(getName()))
		rname = rname.substring(n+1);
	}
	return (FBEResource) resources.elementNamed(rname);
    }

    public String rtBaseClass() {
	return "fb.rt.Device";
    }

    public String xmlFileType() { return "dev"; }

    @Override
    public Vector checkAllNames() throws XMLException {
	Vector names = super.checkAllNames();
	// Resource names are checked into the shared names vector before each resource checks its own
	// names.
	checkNames(getResources(), names);

	for (Enumeration<FBEResource> e = resources.elements(); e.hasMoreElements();) {
	    e.nextElement().checkAllNames();
	}
	return names;
    }

    @Override
    protected String iconName() {
	return "device";
    }

}
