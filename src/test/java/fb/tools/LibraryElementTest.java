/*
 * Checks how library elements become models. FBELibrarySpec.load parses XML text, and
 * FBELibrarySpec.get returns elements from a shared cache, reading referenced types through the
 * default FileLibrary. The tests cover loading each element kind, the cache, printing XML and
 * source text that reload to equal elements, system tag lists, error messages with line numbers,
 * and edits to loaded elements. Because the cache and the checking switches are global, tests that
 * change an element remove it from the cache first. The viewer test turns its switches back on in
 * a finally block.
 */
package fb.tools;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fb.xml.FBElementImpl;
import fb.xml.XMLException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * Library elements as the program reads them: XML text through
 * FBELibrarySpec.load, referenced types through FBELibrarySpec.library
 * (the default FileLibrary, which finds src/test/resources/lib/NAME.xml).
 */
public class LibraryElementTest {

	/**
	 * The elements of src/test/resources/lib and the keyword of their text;
	 * not TAGIN and TAGOUT, whose names other tests' files may share.
	 */
	private static final String[][] ELEMENTS = {
		{"T_ADP", "ADAPTER"}, {"T_BASIC", "FUNCTION_BLOCK"}, {"T_SCALE", "FUNCTION_BLOCK"},
		{"T_COMP", "FUNCTION_BLOCK"}, {"PUBL_2", "FUNCTION_BLOCK"}, {"SUBL_2", "FUNCTION_BLOCK"},
		{"T_RES", "RESOURCE_TYPE"}, {"RMT_DEV", "DEVICE_TYPE"}, {"T_SYS", "SYSTEM"},
		{"T_PERCENT", "TYPE"}, {"T_LIGHT", "TYPE"}, {"T_SMALL", "TYPE"}, {"T_GRID", "TYPE"},
		{"T_POINT", "TYPE"}};

	static FBELibrarySpec load(String name) throws Exception {
		// Reads /lib/NAME.xml from the test class path as UTF-8. The reader is closed once load
		// returns.
		try (Reader r = new InputStreamReader(
				LibraryElementTest.class.getResourceAsStream("/lib/" + name + ".xml"),
				StandardCharsets.UTF_8)) {
			return FBELibrarySpec.load(r, true);
		}
	}

	static FBELibrarySpec loadText(String xml) throws Exception {
		// Takes the same path as load but from an in-memory string. This is used for round trips
		// and for deliberately broken or synthetic elements.
		return FBELibrarySpec.load(new StringReader(xml), true);
	}

	/** Load must fail with a message containing msg, at the given line (if >= 0). */
	static void assertLoadFails(String xml, String msg, int line) throws Exception {
		// fail() throws an AssertionError, not an XMLException, so a load that wrongly succeeds is
		// not caught here. Passing -1 for line skips the line check for errors that carry no
		// useful position.
		try {
			loadText(xml);
			fail("loaded: " + xml);
		} catch (XMLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(msg));
			if (line >= 0)
				assertEquals(e.getMessage(), line, e.getLine());
		}
	}

	/** "name : type" of declarations and instances. */
	static List<String> decls(Collection<?> c) {
		// Every element must be both an FBENamedSpec and an FBESpec, or the cast throws. label2
		// supplies the type part, for example "BUF : REAL[4]".
		List<String> ans = new ArrayList<String>();
		for (Object o : c)
			ans.add(((FBENamedSpec) o).getName() + " : " + ((FBESpec) o).label2());
		return ans;
	}

	static List<String> names(Collection<?> c) {
		List<String> ans = new ArrayList<String>();
		for (Object o : c)
			ans.add(((FBENamedSpec) o).getName());
		return ans;
	}

	static List<String> strings(Collection<?> c) {
		List<String> ans = new ArrayList<String>();
		for (Object o : c)
			ans.add(o.toString());
		return ans;
	}

	static List<String> conns(Collection<?> c) {
		// Gives each connection as "source -> destination", for example "B1.CNF -> B2.REQ".
		// Endpoints inside the network are written "INSTANCE.PORT", while interface ports are bare
		// names.
		List<String> ans = new ArrayList<String>();
		for (Object o : c)
			ans.add(((FBEEventConn) o).getSource() + " -> " + ((FBEEventConn) o).getDestination());
		return ans;
	}

	// Job 1: each kind of library element loads into the right model.

	@Test
	public void loadsBasicFBType() throws Exception {
		// T_BASIC covers the whole basic-type model at once: event and data interface with WITH
		// lists, internal variables, adapter sockets and plugs, the compiler package, the ECC, and
		// one algorithm in each of ST, FBD and LD.
		FBEType t = (FBEType) load("T_BASIC");
		assertEquals("Basic FB", t.getComment());
		assertEquals(asList("INIT", "REQ"), names(t.getEventInputs()));
		assertEquals("IN1,PT", t.eventInputNamed("REQ").getWiths());
		assertEquals(asList("INITO", "CNF"), names(t.getEventOutputs()));
		assertEquals("OUT,Q", t.eventOutputNamed("CNF").getWiths());
		assertEquals(asList("QI : BOOL", "IN1 : INT", "PT : TIME", "ID : WSTRING"), decls(t.getVarInputs()));
		assertEquals("1", t.varInputNamed("IN1").getInitialValue());
		assertEquals(asList("OUT : INT", "Q : BOOL"), decls(t.getVarOutputs()));
		assertEquals(asList("CNT : USINT", "BUF : REAL[4]"), decls(t.getVars()));
		assertEquals("0", t.varNamed("CNT").getInitialValue());
		assertEquals(asList("ASKT : T_ADP"), decls(t.getFBD().getSockets()));
		assertEquals(asList("APLG : T_ADP"), decls(t.getFBD().getPlugs()));
		assertEquals("fb.rt.test", t.getCompilerInfo().getPackage());

		FBEECC ecc = t.getECC();
		assertEquals(asList("START", "INIT", "REQ"), names(ecc.getStates()));
		assertEquals(100f, ecc.stateNamed("START").getX(), 0f);
		assertEquals(asList("INIT_ALG -> INITO"), strings(ecc.stateNamed("INIT").getActions()));
		assertEquals(asList("REQ_ALG", "LD_ALG -> CNF"), strings(ecc.stateNamed("REQ").getActions()));
		// Transitions are compared in file order as "SRC TO DEST := condition". The third one is
		// indexed directly in the source-text test.
		List<String> trans = new ArrayList<String>();
		for (Object o : ecc.getTransitions()) {
			FBETransition tr = (FBETransition) o;
			trans.add(tr.getSrc() + " TO " + tr.getDestinationName() + " := " + tr.getCondition());
		}
		assertEquals(asList("START TO INIT := INIT", "INIT TO START := 1",
			"START TO REQ := REQ & IN1 > 0", "REQ TO START := 1"), trans);

		List<String> algs = new ArrayList<String>();
		for (Object o : t.getAlgorithms())
			algs.add(((FBEAlgorithm) o).getName() + " IN " + ((FBEAlgorithm) o).getLanguage());
		assertEquals(asList("INIT_ALG IN ST", "REQ_ALG IN FBD", "LD_ALG IN LD"), algs);
		assertEquals("CNT := 0;\nIF IN1 < 0 THEN OUT := 0; END_IF;", t.algorithmNamed("INIT_ALG").getText());
		FBEFBD1131 fbd = t.algorithmNamed("REQ_ALG").getFBD();
		assertEquals(asList("S1 : T_SCALE"), decls(fbd.getFBs()));
		// the constant source became a parameter of S1
		assertEquals(asList("K := 2"), strings(fbd.fbNamed("S1").getParameters()));
		assertEquals(asList("IN1 -> S1.IN", "S1.OUT -> OUT"), conns(fbd.getDataConnections()));
		// The rung expression is stored with operands before operators, so "QI Q ! &" combines QI
		// with the negation of Q.
		FBELDRung rung = (FBELDRung) ((FBELD) t.algorithmNamed("LD_ALG").getFBD()).getRungs().get(0);
		assertEquals("Q", rung.getOutput());
		assertEquals("QI Q ! &", rung.getExpression());
	}

	@Test
	public void loadsCompositeFBType() throws Exception {
		FBEType t = (FBEType) load("T_COMP");
		// A composite type has an empty ECC and no algorithms; all its content is in the network.
		// Parameters keep file order, and event, data and adapter connections are held in separate
		// lists.
		assertTrue(t.getECC().isEmpty());
		assertTrue(t.getAlgorithms().isEmpty());
		FBEFBD1131 n = t.getFBD();
		assertEquals(asList("B1 : T_BASIC", "B2 : T_BASIC"), decls(n.getFBs()));
		assertEquals(50f, n.fbNamed("B1").getY(), 0f);
		assertEquals(asList("QI := TRUE", "PT := T#250ms", "ID := \"b1\""),
			strings(n.fbNamed("B1").getParameters()));
		assertEquals(asList("ID := \"b2\""), strings(n.fbNamed("B2").getParameters()));
		assertEquals(asList("REQ -> B1.REQ", "B1.CNF -> B2.REQ", "B2.CNF -> CNF"),
			conns(n.getEventConnections()));
		assertEquals(asList("X -> B1.IN1", "B1.OUT -> B2.IN1", "B2.OUT -> Y"), conns(n.getDataConnections()));
		assertEquals(asList("SKT -> B1.ASKT", "B2.APLG -> PLG"), conns(n.getAdapterConnections()));
		assertEquals(asList("SKT : T_ADP"), decls(n.getSockets()));
		assertEquals(asList("PLG : T_ADP"), decls(n.getPlugs()));
	}

	@Test
	public void loadsServiceInterfaceFBAndAdapterTypes() throws Exception {
		FBEType pub = (FBEType) load("PUBL_2");
		// A service interface FB has neither an ECC nor a network, only its service sequences.
		// Each transaction has one input primitive and a list of output primitives.
		assertTrue(pub.getECC().isEmpty() && pub.getFBD().isEmpty());
		FBEService s = pub.getService();
		assertEquals("APPLICATION/NETWORK", s.toString());
		assertEquals(asList("establish", "publish"), names(s.getSequences()));
		FBEServiceTransaction tr = s.sequenceNamed("publish").getTransactions().get(0);
		assertEquals("APPLICATION.REQ+(SD_1,SD_2)", tr.getInput().toString());
		assertEquals(asList("NETWORK.SEND(SD_1,SD_2)", "APPLICATION.CNF+()"), strings(tr.getOutputs()));

		FBEAdapterType adp = (FBEAdapterType) load("T_ADP");
		// An adapter type is not an FBEType, so code that casts loaded elements to FBEType must
		// treat adapters separately.
		assertFalse(adp instanceof FBEType);
		assertEquals("D", adp.eventInputNamed("REQ").getWiths());
		assertEquals(asList("D : INT"), decls(adp.getVarInputs()));
		assertEquals(asList("R : INT"), decls(adp.getVarOutputs()));
		List<String> seq = new ArrayList<String>();
		for (FBEServiceTransaction t : adp.getService().sequenceNamed("request").getTransactions())
			seq.add(t.getInput() + " -> " + t.getOutputs());
		assertEquals(asList("PLUG.REQ(D) -> [SOCKET.REQ(D)]", "SOCKET.CNF(R) -> [PLUG.CNF(R)]"), seq);
	}

	@Test
	public void loadsResourceAndDeviceTypes() throws Exception {
		FBEResourceType res = (FBEResourceType) load("T_RES");
		assertEquals(asList("PERIOD : TIME"), decls(res.getVarInputs()));
		assertEquals("T#100ms", res.varInputNamed("PERIOD").getInitialValue());
		assertEquals(asList("T_BASIC"), names(res.getFBTypes()));
		assertEquals(asList("ALARM : TAGIN"), decls(res.getFBD().getFBs()));
		assertEquals(asList("TYPE := \"BOOL\""), strings(res.getFBD().fbNamed("ALARM").getParameters()));

		FBEDeviceType dev = (FBEDeviceType) load("RMT_DEV");
		// The device type's resource MGR reappears in every device of that type in the system
		// test.
		assertTrue(dev.isRemoteDevice());
		assertEquals(asList("MGR_ID : WSTRING"), decls(dev.getVarInputs()));
		assertEquals(asList("T_RES"), names(dev.getResourceTypes()));
		assertEquals(asList("MGR : T_RES"), decls(dev.getResources()));
	}

	@Test
	public void loadsSystem() throws Exception {
		// T_SYS is also read through the cache by FBEDeviceTest and by the tag and source-text
		// tests below, so its content fixes several expected strings at once.
		FBESystem sys = (FBESystem) load("T_SYS");
		assertEquals(asList("APP"), names(sys.getApplications()));
		FBEFBD app = sys.appNamed("APP").getFBD();
		assertEquals(asList("B1 : T_BASIC", "B2 : T_BASIC"), decls(app.getFBs()));
		assertEquals(asList("B1.CNF -> B2.REQ"), conns(app.getEventConnections()));
		assertEquals(asList("B1.OUT -> B2.IN1"), conns(app.getDataConnections()));

		assertEquals(asList("DEV1 : RMT_DEV", "DEV2 : RMT_DEV"), decls(sys.getFBD().getFBs()));
		FBEDevice dev1 = sys.deviceNamed("DEV1");
		assertEquals(asList("MGR_ID := \"localhost:61501\""), strings(dev1.getParameters()));
		// DEV2's parameter is given by <DeviceParameters>
		assertEquals(asList("MGR_ID := \"localhost:61502\""), strings(sys.deviceNamed("DEV2").getParameters()));
		assertTrue(sys.getFBD().getDataConnections().isEmpty());
		// MGR comes from the device type
		assertEquals(asList("MGR : T_RES", "R1 : T_RES"), decls(dev1.getResources()));
		FBEFBD r1 = sys.resourceNamed("DEV1.R1").getFBD();
		assertEquals(asList("B1 : T_BASIC", "PUB : PUBL_2", "TI : TAGIN"), decls(r1.getFBs()));
		assertEquals(asList("B1.CNF -> PUB.REQ"), conns(r1.getEventConnections()));
		assertEquals(asList("B1.OUT -> PUB.SD_1", "B1.Q -> PUB.SD_2"), conns(r1.getDataConnections()));

		// Mappings, segments and links are compared through toString, in file order.
		assertEquals(asList("APP.B1 ON DEV1.R1.B1", "APP.B2 ON DEV2.R2.B2"), strings(sys.getMappings()));
		assertEquals(asList("SEGMENT LAN : Ethernet"), strings(sys.getSegments()));
		assertEquals(asList("LINK DEV1 => LAN", "LINK DEV2 => LAN"), strings(sys.getLinks()));
	}

	@Test
	public void loadsEachKindOfDataType() throws Exception {
		// One element of each data-type kind: directly derived, enumerated, subrange, array and
		// structured. Each kind is identified by its own is...Type flag.
		FBEDataType dd = (FBEDataType) load("T_PERCENT");
		assertTrue(dd.isDDType());
		assertEquals("REAL := 0.0", dd.getBaseType() + " := " + dd.getInitValue());
		assertEquals("30", dd.getASN1Tag().getAttribute("Number"));

		FBEDataType en = (FBEDataType) load("T_LIGHT");
		assertTrue(en.isEnumeratedType());
		assertEquals(asList("RED", "AMBER", "GREEN"), names(en.getEnumValues()));
		assertEquals("RED", en.getInitValue());

		FBEDataType sr = (FBEDataType) load("T_SMALL");
		assertTrue(sr.isSubrangeType());
		assertEquals("INT(0..100) := 10", sr.getBaseType() + sr.getRange() + " := " + sr.getInitValue());

		FBEDataType ar = (FBEDataType) load("T_GRID");
		assertTrue(ar.isArrayType());
		assertEquals("INT", ar.getBaseType());
		assertEquals(6, ar.getArraySize()); // [0..1, 1..3]
		// The initial value uses the repeat form count(value): six zeros for the six elements.
		assertEquals("6(0)", ar.getInitValue());

		FBEDataType st = (FBEDataType) load("T_POINT");
		assertTrue(st.isStructuredType());
		assertEquals(asList("X : REAL", "Y : REAL"), decls(st.getVarInputs()));
		assertEquals("1.5", st.varInputNamed("Y").getInitialValue());
	}

	// Job 2: referenced types come from FBELibrarySpec.library and are cached.

	@Test
	public void referencedTypesAreReadThroughTheLibraryAndCached() throws Exception {
		// Removing T_BASIC from the cache forces loading T_COMP to fetch it again through the
		// library. The fresh element differs from the old one, but it is the one get then returns.
		// An unknown name throws FBEditParseException rather than returning null.
		FBELibrarySpec old = FBELibrarySpec.get("T_BASIC", false);
		FBELibrarySpec.remove(old);
		FBEType comp = (FBEType) load("T_COMP"); // looks T_BASIC up again
		FBELibrarySpec basic = FBELibrarySpec.get(comp.getFBD().fbNamed("B1").getType(), false);
		assertNotSame(old, basic);
		assertSame(basic, FBELibrarySpec.get("T_BASIC", true));
		assertEquals("Basic FB", basic.getComment());
		assertEquals("INT", basic.varInputNamed("IN1").getType());
		try {
			FBELibrarySpec.get("NO_SUCH_TYPE", false);
			fail();
		} catch (FBEditParseException e) {
			assertEquals("NO SUCH TYPE: NO_SUCH_TYPE", e.getMessage());
		}
	}

	// Job 3: XML and IEC 61499 text of every element.

	@Test
	public void printsXmlThatLoadsAgainAndSourceText() throws Exception {
		for (String[] el : ELEMENTS) {
			FBELibrarySpec spec = FBELibrarySpec.get(el[0], true);
			String xml = spec.toXMLString();
			FBELibrarySpec again = loadText(xml);
			assertEquals(el[0], spec, again);
			assertEquals(el[0], xml, again.toXMLString());
			String src = spec.toSourceString();
			assertEquals(el[0], src, again.toSourceString());
			String[] lines = src.split("\n");
			assertTrue(lines[0], lines[0].startsWith(el[1] + " " + el[0])
				&& lines[0].endsWith(" (* " + spec.getComment() + " *)"));
			assertEquals(el[0], "END_" + el[1], lines[lines.length - 1]);
			assertEquals(el[0], 1, spec.getSrcline());
		}

		// After toSourceString, each nested element's getSrcline gives the line it was printed on.
		// assertLine uses that to check the line text.
		FBEType t = (FBEType) FBELibrarySpec.get("T_BASIC", true);
		String[] lines = t.toSourceString().split("\n");
		assertLine("    REQ WITH IN1,PT;", lines, t.eventInputNamed("REQ"));
		assertLine("    CNT : USINT := 0;", lines, t.varNamed("CNT"));
		assertLine("    APLG : T_ADP;", lines, t.getFBD().plugNamed("APLG"));
		assertLine("    REQ : REQ_ALG, LD_ALG -> CNF ;", lines, t.getECC().stateNamed("REQ"));
		assertLine("    START TO REQ := REQ & IN1 > 0;", lines, (FBESpec) t.getECC().getTransitions().get(2));
		assertLine("ALGORITHM LD_ALG IN LD :", lines, t.algorithmNamed("LD_ALG"));

		FBESystem sys = (FBESystem) FBELibrarySpec.get("T_SYS", true);
		lines = sys.toSourceString().split("\n");
		assertLine("APPLICATION APP", lines, sys.appNamed("APP"));
		assertLine("DEVICE DEV2 : RMT_DEV(", lines, sys.deviceNamed("DEV2"));
		assertLine("RESOURCE R1 : T_RES", lines, sys.resourceNamed("DEV1.R1"));
		assertLine("    PUB : PUBL_2(", lines, sys.resourceNamed("DEV1.R1").getFBD().fbNamed("PUB"));
		assertLine("    LAN : Ethernet;", lines, (FBESpec) sys.getSegments().get(0));
		assertLine("    DEV2 => LAN;", lines, (FBESpec) sys.getLinks().get(1));
	}

	/**
	 * Source lines are numbered from 1, hence the - 1 when indexing the array. The element's
	 * toString is the failure message.
	 */
	private static void assertLine(String expected, String[] lines, FBESpec el) {
		assertEquals(el.toString(), expected, lines[el.getSrcline() - 1]);
	}

	// Job 4: the tag list of a system.

	@Test
	public void systemTagsComeFromTagAndPublishSubscribeInstances() throws Exception {
		FBESystem sys = (FBESystem) FBELibrarySpec.get("T_SYS", true);
		// ALARM: TAGIN of the resource type, in every resource (merged);
		// OUT2: TAGOUT named by ID; T1: PUBL_2 and SUBL_2 with ID "T1", typed
		// item by item by their connections (SUBL's RD_2 is open); TI: TAGIN
		// named by its instance.
		assertEquals(asList("ALARM : BOOL", "OUT2 : INT ==> Y1", "T1 : INT,BOOL", "TI : BOOL ==> X1"),
			strings(sys.getTags()));
	}

	@Test
	public void tagsOfOneNameMustAgreeOnType() throws Exception {
		FBESystem sys = (FBESystem) loadText("<System Name=\"SYS_BAD\">\n"
			+ " <Device Name=\"D\" Type=\"RMT_DEV\">\n  <Resource Name=\"R\" Type=\"T_RES\">\n   <FBNetwork>\n"
			+ "    <FB Name=\"B\" Type=\"T_BASIC\" />\n"
			+ "    <FB Name=\"P\" Type=\"PUBL_2\"><Parameter Name=\"ID\" Value=\"&quot;T&quot;\" /></FB>\n"
			+ "    <FB Name=\"S\" Type=\"SUBL_2\"><Parameter Name=\"ID\" Value=\"&quot;T&quot;\" /></FB>\n"
			+ "    <DataConnections>\n"
			+ "     <Connection Source=\"B.OUT\" Destination=\"P.SD_1\" />\n"
			+ "     <Connection Source=\"S.RD_1\" Destination=\"B.QI\" />\n"
			+ "    </DataConnections>\n   </FBNetwork>\n  </Resource>\n </Device>\n</System>\n");
		try {
			sys.getTags();
			fail();
		} catch (XMLException e) {
			assertEquals("Type BOOL, != INT, in Tag T", e.getMessage());
		}
	}

	// Error paths of loading.

	@Test
	public void rejectsMalformedXmlAndUnknownRootElements() throws Exception {
		assertLoadFails("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FBType Name=\"BAD\">\n"
			+ "  <InterfaceList>\n    <EventInputs>\n      <Event Name=\"REQ\" = />\n", "Invalid character in tag", 5);
		assertLoadFails("<FBType Name=\"CUT\">\n  <InterfaceList>\n", "Unexpected end of XML input", 3);
		assertLoadFails("<Library Name=\"X\" />", "UNSUPPORTED LIBRARY ELEMENT: Library", -1);
	}

	@Test
	public void rejectsUnknownTypesAndInconsistentContent() throws Exception {
		String head = "<FBType Name=\"BAD\">\n <InterfaceList>\n";
		assertLoadFails("<FBType Name=\"BAD\">\n <FBNetwork>\n  <FB Name=\"M\" Type=\"NO_SUCH_TYPE\" />\n",
			"INVALID Type ATTRIBUTE IN FB: \"NO_SUCH_TYPE\"", 3);
		assertLoadFails(head + "  <InputVars>\n   <VarDeclaration Name=\"A\" Type=\"INT\" />\n  </InputVars>\n"
			+ " </InterfaceList>\n <BasicFB>\n  <InternalVars>\n   <VarDeclaration Name=\"A\" Type=\"INT\" />\n"
			+ "  </InternalVars>\n </BasicFB>\n</FBType>", "DUPLICATE NAME: A", 9);
		// The initial value 256 runs into the same USINT range check as in the data-value tests,
		// and is reported at the line of its declaration.
		assertLoadFails(head + "  <InputVars>\n   <VarDeclaration Name=\"N\" Type=\"USINT\" InitialValue=\"256\" />\n",
			"INVALID_OBJECT: 256", 4);
		assertLoadFails(head + "  <EventInputs>\n   <Event Name=\"REQ\"><With Var=\"NOPE\" /></Event>\n"
			+ "  </EventInputs>\n </InterfaceList>\n</FBType>", "NO SUCH INPUT: NOPE", 4);
		assertLoadFails(head + " </InterfaceList>\n <BasicFB>\n  <ECC>\n"
			+ "   <ECState Name=\"S\"><ECAction Algorithm=\"NOALG\" /></ECState>\n  </ECC>\n </BasicFB>\n</FBType>",
			"NO SUCH ALGORITHM: NOALG", 6);
		String net = "<FBType Name=\"BAD\">\n <FBNetwork>\n  <FB Name=\"B1\" Type=\"T_BASIC\" />\n"
			+ "  <FB Name=\"B2\" Type=\"T_BASIC\" />\n  <DataConnections>\n";
		assertLoadFails(net + "   <Connection Source=\"B1.Q\" Destination=\"B2.IN1\" />\n  </DataConnections>\n"
			+ " </FBNetwork>\n</FBType>", "DATA TYPE CONFLICT", 6);
		// 99999 is not an INSTANCE.PORT, so it is handled as a value for IN1, an INT, and
		// rejected.
		assertLoadFails(net + "   <Connection Source=\"99999\" Destination=\"B2.IN1\" />\n",
			"INVALID PARAMETER VALUE: 99999", -1);
		// a source instance whose type is no FB or adapter type (here a resource)
		String dev = "<DeviceType Name=\"BAD\">\n <Resource Name=\"R\" Type=\"T_RES\" />\n <FBNetwork>\n"
			+ "  <FB Name=\"B\" Type=\"T_BASIC\" />\n";
		// R is a resource, so neither its event COLD nor its input PERIOD is accepted as a
		// connection source.
		assertLoadFails(dev + "  <EventConnections>\n   <Connection Source=\"R.COLD\" Destination=\"B.REQ\" />\n"
			+ "  </EventConnections>\n </FBNetwork>\n</DeviceType>", "NO SUCH EVENT OUTPUT: R.COLD", -1);
		assertLoadFails(dev + "  <DataConnections>\n   <Connection Source=\"R.PERIOD\" Destination=\"B.PT\" />\n"
			+ "  </DataConnections>\n </FBNetwork>\n</DeviceType>", "INVALID OUTPUT VARIABLE: PERIOD", -1);
	}

	// Changes to a loaded element: a copy, a renamed instance, a reset.

	@Test
	public void copyRenameAndResetReachEveryPart() throws Exception {
		FBEType t = (FBEType) load("T_COMP");
		// load puts the element into the shared cache, so it is removed before being changed.
		// Other tests that get it by name then do not receive the altered model.
		FBELibrarySpec.remove(t);
		FBEFBD1131 n = t.getFBD();
		FBEInstance b1 = n.fbNamed("B1");
		// The copy has its own parameter list: changing QI on the copy leaves B1's QI at TRUE.
		FBEInstance copy = (FBEInstance) b1.copy();
		((FBEParameter) copy.getParameters().elementNamed("QI")).setValue("FALSE");
		assertEquals(asList("QI := TRUE", "PT := T#250ms", "ID := \"b1\""), strings(b1.getParameters()));
		assertEquals(asList("QI := FALSE", "PT := T#250ms", "ID := \"b1\""), strings(copy.getParameters()));
		b1.setName("C1");
		// The instance is renamed first, and then rename is called with the old name. Every event,
		// data and adapter connection that used "B1" now uses "C1".
		n.rename(b1, "B1");
		assertEquals(asList("REQ -> C1.REQ", "C1.CNF -> B2.REQ", "B2.CNF -> CNF"), conns(n.getEventConnections()));
		assertEquals(asList("X -> C1.IN1", "C1.OUT -> B2.IN1", "B2.OUT -> Y"), conns(n.getDataConnections()));
		assertEquals(asList("SKT -> C1.ASKT", "B2.APLG -> PLG"), conns(n.getAdapterConnections()));

		FBESystem sys = (FBESystem) load("T_SYS");
		FBELibrarySpec.remove(sys);
		// resetElements empties applications, mappings, segments and links, which print as "[]".
		sys.resetElements();
		assertEquals("[] [] [] []", sys.getApplications() + " " + sys.getMappings() + " " + sys.getSegments()
			+ " " + sys.getLinks());
	}

	@Test
	public void viewerModeSkipsBodyChecks() throws Exception {
		// With both switches off, the out-of-range initial value and the duplicate name A load
		// unchanged, although the same content is rejected above. The finally block turns the
		// checks back on even when an assertion fails, because later tests rely on them.
		FBELibrarySpec.setCheckingEnabled(false); // as FBViewer does
		FBElementImpl.setCheckBodyEnabled(false);
		try {
			FBELibrarySpec t = loadText("<FBType Name=\"LAX\">\n <InterfaceList>\n  <InputVars>\n"
				+ "   <VarDeclaration Name=\"A\" Type=\"USINT\" InitialValue=\"256\" />\n  </InputVars>\n"
				+ " </InterfaceList>\n <BasicFB>\n  <InternalVars>\n   <VarDeclaration Name=\"A\" Type=\"INT\" />\n"
				+ "  </InternalVars>\n </BasicFB>\n</FBType>");
			assertEquals("256", t.varInputNamed("A").getInitialValue());
			assertEquals("INT", t.varNamed("A").getType());
		} finally {
			FBELibrarySpec.setCheckingEnabled(true);
			FBElementImpl.setCheckBodyEnabled(true);
		}
	}
}
