/*
 * Models a device instance, a named device of a declared device type holding a list of resource
 * instances. parseBody first copies the device type's resources in as placeholders. Parsed
 * Resource elements then replace same-named placeholders, provided their type matches.
 * Hierarchical names such as "device" or "device.resource" are resolved by fbdContextNamed,
 * fbdNamed and instanceFBDNamed against the device and its resources. buildCommandLine assembles a
 * java command line that launches the device class with name, socket and resource path options.
 */
package fb.tools;

import fb.rt.FBRManagementException;
import fb.tools.swing.editor.FBJPreferences;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;

public class FBEDevice extends FBEResource 
{
    /**
     * getResources and getAllResources both return this same list.
     */
    private final FBENamedList resources;

    public FBEDevice() {
	resources = new FBENamedList(4);
    }
    @Override
    public void addChoices(FBIndex choices) {
	// Resources appear one indent level below the device entry.
	choices.add(this, "device");
	choices.indent();
	String fbclass = "resource";
	for (Enumeration<FBEResource> e = getAllResources().elements(); 
	     e.hasMoreElements();) 
	{
	    choices.add(e.nextElement(), fbclass);
	}
	choices.dedent();
    }
    @Override
    public void checkBodyNX() throws XMLException {
	FBENamedList typeres = new FBENamedList(8);
	try {
	    // A lookup failing with FBEditParseException ends the check early and also skips
	    // super.checkBodyNX; other XMLExceptions propagate to the caller.
	    FBEDeviceType dt = (FBEDeviceType) FBELibrarySpec.get(getType(), true);
	    typeres = dt.getResources();
	} catch (FBEditParseException epe) {
	    // cannot check 
	    return;
	}
	for (Enumeration<FBEResource> e = typeres.elements(); 
	     e.hasMoreElements();) 
	{
	    FBEResource res = e.nextElement();
	    String rname = res.getName();
	    String rtype = res.getType();
	    // Only resources present in both the type and the instance are compared; a type resource
	    // with no instance counterpart is not an error.
	    FBEResource instres = (FBEResource) resources.elementNamed(rname);
	    if (instres != null && !rtype.equals(instres.getType())) {
		throw new XMLException(res, "Inconsistent resource type: "
				       + rtype + " for resource " + rname
				       + " in device type");
	    }
	}
	super.checkBodyNX();
    }
    @Override
    protected boolean checkType(String typeName) {
	try {
	    // Any lookup failure counts as "not a device type".
	    return FBELibrarySpec.get(typeName, false) instanceof FBEDeviceType;
	} catch (XMLException e) {
	    return false;
	}
    }  
    @Override
    public String elementName() { return "Device"; }
    
    @Override
    public void emit(FBLineWriter lineWriter) {
        setSrcline(lineWriter.getline());
	lineWriter.print("DEVICE");
	lineWriter.print(' ');
	lineWriter.print(getName());
	lineWriter.print(" : ");
	lineWriter.print(getType());
	// Parameters are written before the resources and the device network.
	emitParameters(lineWriter, "");
	for (Enumeration<FBEResource> e = resources.elements(); 
	     e.hasMoreElements();) 
	{
	    e.nextElement().emit(lineWriter);
	}
	getFBD().emit(lineWriter);
	lineWriter.println("END_DEVICE");
    }

    @Override
    public void emitXMLBody(XMLWriter xmlWriter, String fill) {
	for (Enumeration<FBEResource> e = resources.elements(); 
	     e.hasMoreElements();) 
	{
	    e.nextElement().emitXML(xmlWriter, fill);
	}
	// Resources are written before the superclass body.
	super.emitXMLBody(xmlWriter, fill);
    }


    public FBELibrarySpec fbdContextNamed(String fbdname) throws XMLException {
	String myname = getName();
	// The bare device name maps to the device type's spec, and "name.res" maps to the spec of
	// resource res's type; for example, with name "D1", "D1.R2" looks up resource "R2".
	if (fbdname.equals(myname)) 
	    return  FBELibrarySpec.get(getType(), true);
	if (!fbdname.startsWith(myname + '.'))
	    throwBadFBD(fbdname);
	String resname = fbdname.substring(myname.length()+1);
	FBEResource res = (FBEResource) getAllResources()
	    .elementNamed(resname);
	if (res == null) {
	    throwBadFBD(fbdname);
	}
	return FBELibrarySpec.get(res.getType(), true);
    }

    @Override
    public FBEFBD1131 fbdNamed(String fbdname) {
	// Returns null rather than reporting an error for names outside this device.
	if (!fbdname.startsWith(getName())) 
	    return null;
	FBEFBD ans = new FBEFBD();
        ans.setSrcline(getSrcline());
	// For the device itself, the network combines the superclass FBD with one FB per resource. If
	// adding a resource fails, the network built so far is returned.
	if (getName().equals(fbdname)) {
	    super.fbdNamed(fbdname).addTo(ans);
	    for (Enumeration<FBEResource> e = getAllResources().elements(); 
		 e.hasMoreElements();) {
		try { 
		    ans.addFB(e.nextElement());
		} catch (FBEditParseException epe) {
		    return ans;
		}
	    }
	    return ans;
	}

	int n = getName().length();
	// At least one character must follow the dot; with name "D1", the inputs "D1." and "D1x" both
	// give null.
	if (fbdname.length() < n + 2 || fbdname.charAt(n) != '.')
	    return null;

	String resname = fbdname.substring(n+1);
	FBEDeviceType dt = null;
	try {
	    dt = (FBEDeviceType) FBELibrarySpec.get(getType(), true);
	} catch (XMLException ex) {
	    dt = null;
	}
	// The type's network for the resource is added first and the instance's network second. Source
	// and XML lines are taken from the instance resource when one exists.
	if (dt != null) {
	    FBENamedSpec typeRes = dt.getResources().elementNamed(resname);
	    if (typeRes != null)
		((FBEResource)typeRes).fbdNamed(resname).addTo(ans);
	}
	FBENamedSpec res = resources.elementNamed(resname);
        if (res != null) {
            ans.setSrcline(res.getSrcline());
            ans.setXMLline(res.getXMLline());
            ((FBEResource)res).fbdNamed(resname).addTo(ans);
        }

	return ans;
    }
    public FBENamedList getResources() { return resources; }
    public FBENamedList getAllResources() { return resources; }
    @Override
    public FBEFBD instanceFBDNamed(String fbdname) throws XMLException {
	if (!fbdname.startsWith(getName())) 
	    throwBadFBD(fbdname);
	if (getName().equals(fbdname))
	    return getFBD();
	int n = getName().length();
	if (fbdname.length() < n + 2 || fbdname.charAt(n) != '.')
	    throwBadFBD(fbdname);

	String resname = fbdname.substring(n+1);
	FBENamedSpec res = resources.elementNamed(resname);

	if (res == null) {
	    throwBadFBD(fbdname);
	}
	return ((FBEResource)res).instanceFBDNamed(resname);
    }
    @Override
    public boolean isEmpty() {
	// True only when the superclass is empty and there are no resources.
	if (super.isEmpty() && resources.isEmpty())
	    return true;
	else 
	    return false;
    }

    public String keyword() {
	return "DEVICE";
    }

    @Override
    public boolean parseXMLKeyword(String kw, XMLTokenizer tokenizer) 
	throws XMLException 
    {
	// A parsed resource whose name matches an existing one, such as a placeholder, must have the
	// same type and then replaces it; a type mismatch aborts parsing.
	if (kw.equals("Resource")) {
	    FBEResource res = new FBEResource();
	    res.parseFrom(tokenizer);
	    FBENamedSpec respec = resources.elementNamed(res.getName());
	    if (respec != null) {
		if (!((FBEResource)respec).getType().equals(res.getType()))
		    throw new FBEditParseException("Invalid spec: " + res.toString());
		resources.removeElement(respec);
	    }
	    resources.add(res);
	} else {
	    return super.parseXMLKeyword(kw, tokenizer);
	}
	return true;
    }

    @Override
    public Vector checkAllNames() throws XMLException {
	Vector names = super.checkAllNames();
	for (Enumeration<FBEResource> e = resources.elements(); e.hasMoreElements();) {
	    e.nextElement().checkAllNames();
	}
	return names;
    }
    @Override
    public void parseBody(XMLTokenizer tokenizer) throws XMLException {
	// Placeholders must exist before the body is parsed so that Resource elements can match and
	// replace them.
	addResourcePlaceholders();
	super.parseBody(tokenizer);
    }

    public void addResourcePlaceholders() throws XMLException {
	// Fails if the type is not a device type. Each placeholder copies name, type, position and
	// comment from the type's resource.
	FBELibrarySpec spc = FBELibrarySpec.get(getType(), true);
	if (!(spc instanceof FBEDeviceType)) 
	    throw new XMLException (getType() + " is not a Device type");
	for (Enumeration<FBEResource> ress = 
		 ((FBEDeviceType)spc).getResources().elements();
	     ress.hasMoreElements();) 
	{
	    FBEResource res = ress.nextElement();
	    FBEResource newRes = new FBEResource();
	    newRes.setName( res.getName() );
	    newRes.setType( res.getType() );
	    newRes.setX( res.getX() );
	    newRes.setY( res.getY() );
	    newRes.setComment(res.getComment());
	    resources.add(newRes);
	}
    }

    /**
     * Result has the form: java path, fixed options and classpath, then "pkg.Type", "-n name", and
     * optional "-s socket" and "-p paths" parts.
     */
    public String buildCommandLine() throws FBRManagementException {

	StringBuffer cmdbuf = new StringBuffer(512);
	cmdbuf.append(FBJPreferences.getJava());
	cmdbuf.append(" -noverify -classpath ./lib;./fbrt.jar ");
	String pkg = "";
	String typename = getType();
	FBELibrarySpec spc = null;
	try {
	    // A missing type and a non-remote type both surface as FBRManagementException.
	    spc = FBELibrarySpec.get(typename, false);
	    if ( !spc.isRemoteDevice() )
		throw new FBRManagementException(getType() + " is not a remote device type.");
	    pkg = ((FBEDeviceType) spc).getCompilerInfo().getPackage();
	} catch (XMLException e) {
	    throw new FBRManagementException("Device type " + typename + " does not exist");
	}
	String classname = pkg + '.' + typename;
	cmdbuf.append(classname);
	FBENamedList params = getParameters();
	cmdbuf.append(" -n ").append(getName());
	String skt = "";
	FBENamedSpec mgrid = params.elementNamed("MGR_ID");
	if (mgrid instanceof FBEParameter) {
	    // Quotes are stripped and the socket is the text after the last colon; "\"host:61499\""
	    // gives 61499. No colon, or a colon at the end, gives no -s option.
	    String id = ((FBEParameter)mgrid).getValue().replace("\"","");
	    if (!id.isEmpty()) {
		int n = id.lastIndexOf(':');
		if (n >= 0 && n < id.length() - 1)
		    skt = id.substring(n+1);
	    }
	}
	if (!skt.isEmpty())
	    cmdbuf.append(" -s ").append(skt);

	Class devclass = null;
	String defpath = "";
	try {
	    // The device class must be loadable here. Its public static DEFAULT_PATH is read by
	    // reflection, and a missing or inaccessible field falls back to an empty path.
	    devclass = Class.forName(classname);
	} catch (ClassNotFoundException cnf) {
	    throw new FBRManagementException("Class " + classname + " does not exist");
	}
	try {
	    Field f = devclass.getField("DEFAULT_PATH");
	    defpath = (String) f.get(null);
	} catch (NoSuchFieldException nfe) {
	    defpath = "";
	} catch (SecurityException e) {
	    defpath = "";
	} catch (IllegalAccessException e) {
	    defpath = "";
	}
	StringBuffer pathbuf = new StringBuffer(256);
	// Each resource appends its own path part, given defpath, into the shared buffer.
	for (Enumeration<FBEResource> ress = getResources().elements(); ress.hasMoreElements(); ) {
	    ress.nextElement().addPath(pathbuf, defpath);
	}

	if (pathbuf.length() > 0)
	    cmdbuf.append(" -p ").append(pathbuf);

	return cmdbuf.toString();
    }
}
