package fb.tools;

import fb.xml.FBElementImpl;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class of all library elements (FB, adapter, resource and device
 * types, systems and data types), with a static registry of the types
 * loaded so far.
 */
public abstract class FBELibrarySpec extends FBENamedSpec {

	/** The library from which <b>get</b> reads unknown types. */
	public static FBLibrary library = new FileLibrary();

	/**
	 * Gates only the check that load runs itself; FBElementImpl's body check is switched
	 * separately.
	 */
	private static boolean checkingEnabled = true;

	/**
	 * Keyed by element name; a later load of the same name replaces the earlier entry.
	 */
	private static final Hashtable<String, FBELibrarySpec> cache = new Hashtable<String, FBELibrarySpec>();

	/**
	 * Names whose get is still in progress; meeting one again means the type refers to itself,
	 * directly or through other types.
	 */
	private static final Vector<String> loading = new Vector<String>();

	/**
	 * The initial capacity of 8 is only a sizing hint; the lists grow as needed.
	 */
	protected FBENamedList eventInputs = new FBENamedList(8);
	protected FBENamedList eventOutputs = new FBENamedList(8);
	protected FBENamedList varInputs = new FBENamedList(8);
	protected FBENamedList varOutputs = new FBENamedList(8);
	protected FBENamedList vars = new FBENamedList(8);
	protected FBENamedList algorithms = new FBENamedList(8);

	private FBEFBD fbd = new FBEFBD();
	private FBIdentification identification = null;
	private Vector<VersionInfo> versions = new Vector<VersionInfo>(2);
	/**
	 * Replaced with a new object rather than set to null, so getCompilerInfo does not return null.
	 */
	private CompilerInfo compilerInfo = new CompilerInfo();

	public FBELibrarySpec() {}

	public FBELibrarySpec(String name) {
		super(name);
	}

	/** Enable or disable the semantic checks of loaded types. */
	public static void setCheckingEnabled(boolean enabled) {
		checkingEnabled = enabled;
	}

	public static boolean isCheckingEnabled() {
		return checkingEnabled;
	}

	/**
	 * Parse a library element from its XML text and register it under
	 * its name. The reader is not closed.
	 * @param check wanted semantic check; parseFrom already runs
	 * checkBodyNX whenever FBElementImpl's body check is enabled,
	 * otherwise load runs it here while checking is enabled.
	 */
	public static FBELibrarySpec load(Reader rdr, boolean check)
		throws IOException, XMLException {
		XMLTokenizer p = new XMLTokenizer(rdr);
		// An optional XML declaration is parsed and skipped; the next element name then selects
		// the subclass to build.
		String kw = p.nextXMLElement();
		if (kw.equals("?xml")) {
			new XMLDecl().parseFrom(p);
			kw = p.nextXMLElement();
		}
		FBELibrarySpec spec;
		if (kw.equals("FBType"))
			spec = new FBEType();
		else if (kw.equals("AdapterType"))
			spec = new FBEAdapterType();
		else if (kw.equals("ResourceType"))
			spec = new FBEResourceType();
		else if (kw.equals("DeviceType"))
			spec = new FBEDeviceType();
		else if (kw.equals("System"))
			spec = new FBESystem();
		else if (kw.equals("DataType"))
			spec = new FBEDataType();
		else
			throw new XMLException("UNSUPPORTED LIBRARY ELEMENT: " + kw);
		spec.parseFrom(p);
		// Runs the check here only when parseFrom has not already run it, so it never runs twice.
		if (check && checkingEnabled && !FBElementImpl.isCheckBodyEnabled())
			spec.checkBodyNX();
		// Registered under the name read from the XML, which can differ from the name get asked
		// for.
		cache.put(spec.getName(), spec);
		return spec;
	}

	/**
	 * Return the library element with the given name, reading it
	 * through <b>library</b> if it is not yet loaded.
	 * @param check run the semantic check on a newly loaded type.
	 */
	public static FBELibrarySpec get(String typeName, boolean check)
		throws XMLException {
		// A cached element is returned as it is, without a check even when check is true.
		FBELibrarySpec spec = cache.get(typeName);
		if (spec != null)
			return spec;
		// Only IEC identifiers reach the library, so a name cannot carry path text into the
		// lookup.
		if (!XMLTokenizer.isIECidentifier(typeName))
			throw new FBEditParseException("INVALID TYPE NAME: " + typeName);
		if (loading.contains(typeName))
			throw new FBEditParseException("RECURSIVE TYPE: " + typeName);
		Reader r = library.getLibraryReader(typeName);
		if (r == null)
			throw new FBEditParseException("NO SUCH TYPE: " + typeName);
		// Marked only after a reader was found, so a missing type leaves nothing in loading.
		loading.addElement(typeName);
		try {
			spec = load(r, check);
		} catch (IOException e) {
			throw new FBEditParseException("CANNOT READ " + typeName + ": "
				+ e.getMessage());
		} finally {
			// The mark is removed and the reader closed whether the load succeeded or threw; a
			// failing close is ignored.
			loading.removeElement(typeName);
			try {
				r.close();
			} catch (IOException e) {}
		}
		// Also registered under the requested name, so a file whose element is named differently
		// is found under both names.
		cache.put(typeName, spec);
		return spec;
	}

	/** Forget this element, if it is the one registered under its name. */
	public static void remove(FBELibrarySpec spec) {
		// Removes only this exact object, so a newer element registered under the same name stays.
		if (spec != null && cache.get(spec.getName()) == spec)
			cache.remove(spec.getName());
	}

	/**
	 * Add the names of the list's elements to <b>names</b>, throwing an
	 * exception at the first duplicate.
	 */
	public static void checkNames(FBENamedList list, Vector names)
		throws XMLException {
		// names carries over between calls; at a duplicate the names before it have already been
		// added.
		Enumeration e = list.elements();
		while (e.hasMoreElements()) {
			FBENamedSpec el = (FBENamedSpec) e.nextElement();
			String n = el.getName();
			if (names.contains(n))
				throw new FBEditParseException(el, "DUPLICATE NAME: " + n);
			names.addElement(n);
		}
	}

	public FBENamedList getEventInputs() { return eventInputs; }
	public FBENamedList getEventOutputs() { return eventOutputs; }
	public FBENamedList getVarInputs() { return varInputs; }
	public FBENamedList getVarOutputs() { return varOutputs; }

	/** The internal variables. */
	public FBENamedList getVars() { return vars; }

	public FBENamedList getAlgorithms() { return algorithms; }

	/**
	 * The input variables associated (WITH) with an event input; all
	 * input variables if there are no event inputs.
	 */
	public FBENamedList getNonParamInputs() {
		// Returns varInputs itself, not a copy, when there are no event inputs.
		if (eventInputs.isEmpty())
			return varInputs;
		FBENamedList ans = new FBENamedList(varInputs.size());
		Enumeration e = varInputs.elements();
		while (e.hasMoreElements()) {
			FBENamedSpec v = (FBENamedSpec) e.nextElement();
			Enumeration evts = eventInputs.elements();
			while (evts.hasMoreElements())
				if (((FBEEvent) evts.nextElement()).containsWith(v.getName())) {
					ans.addElement(v);
					// Stops at the first event that lists the variable, so a variable in several
					// WITH lists is added once.
					break;
				}
		}
		return ans;
	}

	public Enumeration enumVarInputs() { return varInputs.elements(); }
	public Enumeration enumAlgorithms() { return algorithms.elements(); }

	public FBEEvent eventInputNamed(String s) {
		return (FBEEvent) eventInputs.elementNamed(s);
	}

	public FBEEvent eventOutputNamed(String s) {
		return (FBEEvent) eventOutputs.elementNamed(s);
	}

	public FBEVariable varInputNamed(String s) {
		return (FBEVariable) varInputs.elementNamed(s);
	}

	public FBEVariable varOutputNamed(String s) {
		return (FBEVariable) varOutputs.elementNamed(s);
	}

	/** The internal variable with this name, or <b>null</b>. */
	public FBEVariable varNamed(String s) {
		return (FBEVariable) vars.elementNamed(s);
	}

	public FBEAlgorithm algorithmNamed(String s) {
		return (FBEAlgorithm) algorithms.elementNamed(s);
	}

	public FBEFBD getFBD() { return fbd; }

	public void setFBD(FBEFBD newFbd) { fbd = newFbd; }

	/** Never <b>null</b>. */
	public CompilerInfo getCompilerInfo() { return compilerInfo; }

	/** True for an FB type without events, plugs and sockets (a function). */
	public boolean isTemplate() {
		// Only FB types qualify; adapter, resource and device types are never templates.
		return this instanceof FBEType
			&& eventInputs.isEmpty() && eventOutputs.isEmpty()
			&& fbd.countPlugs() == 0 && fbd.countSockets() == 0;
	}

	/** True for a device type with a MGR_ID input. */
	public boolean isRemoteDevice() {
		return this instanceof FBEDeviceType && varInputNamed("MGR_ID") != null;
	}

	public boolean generatesJava() { return false; }

	/** Only data types have an ASN.1 tag. */
	public void setASN1Tag(ASN1Tag tag) {}

	public String getBaseType() { return ""; }

	public FBESubType getSubtype() { return null; }

	/** Add the "- Properties -" node, with the properties nested under it. */
	public void addChoices(FBIndex c) {
		c.add("- Properties -");
		c.indent();
		addProperties(c);
		c.dedent();
	}

	public void addProperties(FBIndex c) {
		c.add("Name/Comment");
		if (identification != null)
			c.add("Identification");
		if (!versions.isEmpty())
			c.add("Versions");
		// Without compiler info, no "Compiler Info" node is added; each compiler is shown as
		// "Language Vendor Product Version", with missing attributes as "".
		if (compilerInfo.isEmpty())
			return;
		c.add("Compiler Info");
		Vector<CompilerInfo.Compiler> comps = compilerInfo.getCompilers();
		if (comps.isEmpty())
			return;
		c.indent();
		Enumeration<CompilerInfo.Compiler> e = comps.elements();
		while (e.hasMoreElements()) {
			CompilerInfo.Compiler comp = e.nextElement();
			c.add(comp.getAttributeNoException("Language") + " "
				+ comp.getAttributeNoException("Vendor") + " "
				+ comp.getAttributeNoException("Product") + " "
				+ comp.getAttributeNoException("Version"));
		}
		c.dedent();
	}

	/** This element's own FBD, under its name. */
	public FBEFBD1131 fbdNamed(String fbdname) throws XMLException {
		if (!fbdname.equals(getName()))
			throwBadFBD(fbdname);
		return getFBD();
	}

	/** The element in which the named FBD is declared. */
	public FBELibrarySpec fbdContextNamed(String fbdname) throws XMLException {
		// Algorithms also count as FBD contexts, but fbdNamed and instanceFBDNamed accept only the
		// element's own name.
		if (fbdname.equals(getName()) || algorithmNamed(fbdname) != null)
			return this;
		throwBadFBD(fbdname);
		return null;
	}

	public FBEFBD1131 instanceFBDNamed(String fbdname) throws XMLException {
		if (!fbdname.equals(getName()))
			throwBadFBD(fbdname);
		return getFBD();
	}

	public TagList getTags() throws XMLException {
		return new TagList();
	}

	/**
	 * Check that the interface, internal variables and FBs share one
	 * namespace; algorithms have their own. Returns a new Vector of the
	 * names on every call.
	 */
	public Vector checkAllNames() throws XMLException {
		// Events, variables, FBs, plugs and sockets share one namespace, so an event and a
		// variable cannot have the same name.
		Vector names = new Vector();
		checkNames(eventInputs, names);
		checkNames(eventOutputs, names);
		checkNames(varInputs, names);
		checkNames(varOutputs, names);
		checkNames(vars, names);
		checkNames(getFBD().getFBs(), names);
		checkNames(getFBD().getPlugs(), names);
		checkNames(getFBD().getSockets(), names);
		// Algorithm names are checked against a fresh list and are not returned.
		checkNames(algorithms, new Vector());
		return names;
	}

	public boolean uses(FBEEvent evt) {
		if (getFBD().uses(evt))
			return true;
		Enumeration e = algorithms.elements();
		while (e.hasMoreElements())
			if (((FBEAlgorithm) e.nextElement()).uses(evt))
				return true;
		return false;
	}

	public boolean uses(FBEVariable var) {
		if (getFBD().uses(var))
			return true;
		Enumeration e = algorithms.elements();
		while (e.hasMoreElements())
			if (((FBEAlgorithm) e.nextElement()).uses(var))
				return true;
		// A variable is also used if it appears in the WITH list of any event input or output.
		String n = var.getName();
		e = eventInputs.elements();
		while (e.hasMoreElements())
			if (((FBEEvent) e.nextElement()).containsWith(n))
				return true;
		e = eventOutputs.elements();
		while (e.hasMoreElements())
			if (((FBEEvent) e.nextElement()).containsWith(n))
				return true;
		return false;
	}

	public void rename(FBEEvent evt, String oldname) {
		getFBD().rename(evt, oldname);
	}

	/** Rename the variable in the FBD, the algorithms and the WITH lists. */
	public void rename(FBEVariable var, String oldname) {
		getFBD().rename(var, oldname);
		Enumeration e = algorithms.elements();
		while (e.hasMoreElements())
			((FBEAlgorithm) e.nextElement()).rename(var, oldname);
		// WITH lists hold names, so they are renamed by string from the old name to the variable's
		// current name.
		e = eventInputs.elements();
		while (e.hasMoreElements())
			((FBEEvent) e.nextElement()).rename(oldname, var.getName());
		e = eventOutputs.elements();
		while (e.hasMoreElements())
			((FBEEvent) e.nextElement()).rename(oldname, var.getName());
	}

	public boolean hasElements() { return true; }

	public boolean parseXMLKeyword(String kw, XMLTokenizer p)
		throws XMLException {
		if (kw.equals("Identification")) {
			identification = new FBIdentification();
			identification.parseFrom(p);
			return true;
		}
		if (kw.equals("VersionInfo")) {
			VersionInfo v = new VersionInfo();
			v.parseFrom(p);
			versions.addElement(v);
			return true;
		}
		if (kw.equals("CompilerInfo")) {
			compilerInfo.parseFrom(p);
			return true;
		}
		if (kw.equals("InterfaceList")) {
			new InterfaceList(this).parseFrom(p);
			return true;
		}
		return super.parseXMLKeyword(kw, p);
	}

	/** Clear the lists in place (they may be shared) and the properties. */
	protected void resetElements() {
		super.resetElements();
		eventInputs.removeAllElements();
		eventOutputs.removeAllElements();
		varInputs.removeAllElements();
		varOutputs.removeAllElements();
		vars.removeAllElements();
		algorithms.removeAllElements();
		// Unlike the lists, fbd and compilerInfo are replaced, so objects obtained from them
		// earlier keep their old content.
		fbd = new FBEFBD();
		identification = null;
		versions.removeAllElements();
		compilerInfo = new CompilerInfo();
	}

	/** The XML text with XML declaration and DOCTYPE. */
	public String toXMLString() {
		XMLWriter w = new XMLWriter();
		w.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// Data types refer to the DataType DTD, and every other element to the LibraryElement DTD.
		w.println("<!DOCTYPE " + elementName() + " SYSTEM \"http://www.holobloc.com/xml/"
			+ (elementName().equals("DataType") ? "DataType" : "LibraryElement")
			+ ".dtd\" >");
		emitXML(w, "");
		return w.toString();
	}

	/** Start tag, then Identification, VersionInfo and CompilerInfo. */
	public void emitXMLHeader(XMLWriter p, String fill) {
		super.emitXMLHeader(p, fill);
		String f2 = fill + "  ";
		if (identification != null)
			identification.emitXML(p, f2);
		Enumeration<VersionInfo> e = versions.elements();
		while (e.hasMoreElements())
			e.nextElement().emitXML(p, f2);
		// Subclasses that override emitCompilerInfo change only this last part of the header.
		emitCompilerInfo(p, f2);
	}

	protected void emitCompilerInfo(XMLWriter p, String fill) {
		if (!compilerInfo.isEmpty())
			compilerInfo.emitXML(p, fill);
	}

	/** IEC 61499-1 text of an FB or adapter type. */
	public void emit(FBLineWriter p) {
		super.emit(p);
		p.print(keyword() + " " + getName());
		emitComment(p);
		// The blocks appear in this fixed order: events, inputs, outputs, internal variables, FBD,
		// ECC, algorithms, service.
		emitVars(eventInputs.elements(), "EVENT_INPUT", p);
		emitVars(eventOutputs.elements(), "EVENT_OUTPUT", p);
		emitVars(enumVarInputs(), "VAR_INPUT", p);
		emitVars(varOutputs.elements(), "VAR_OUTPUT", p);
		emitVars(vars.elements(), "VAR", p);
		if (!getFBD().isEmpty())
			getFBD().emit(p);
		emitECC(p);
		Enumeration e = enumAlgorithms();
		while (e.hasMoreElements())
			((FBEAlgorithm) e.nextElement()).emit(p);
		emitService(p);
		p.println("END_" + keyword());
	}

	/** Emit a declaration block, if there are declarations. */
	protected void emitVars(Enumeration decls, String keyword, FBLineWriter p) {
		// Consumes the enumeration; an empty one writes no keyword and no end line.
		if (!decls.hasMoreElements())
			return;
		p.println(keyword);
		while (decls.hasMoreElements())
			((FBESpec) decls.nextElement()).emit(p);
		// Event blocks close with END_EVENT, all other blocks with END_VAR.
		p.println(keyword.startsWith("EVENT") ? "END_EVENT" : "END_VAR");
	}

	/** Hook for the ECC text of basic FB types. */
	protected void emitECC(FBLineWriter p) {}

	/** Hook for the service text of adapter and FB types. */
	protected void emitService(FBLineWriter p) {}
}
