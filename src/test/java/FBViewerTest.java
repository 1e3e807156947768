import static org.junit.Assert.*;

import fb.tools.FBELibrarySpec;
import fb.tools.FBENamedSpec;
import fb.tools.FBLibrary;
import fb.tools.graphics.FBGCompositeNode;
import fb.tools.graphics.FBGFBNode;
import fb.tools.graphics.FBGInstance;
import fb.tools.graphics.FBGLDRung;
import fb.tools.graphics.FBGServiceSequence;
import fb.tools.graphics.FBGState;
import fb.tools.graphics.FBGType;
import fb.tools.graphics.FBGraphConnection;
import fb.tools.graphics.FBGraphEdge;
import fb.tools.graphics.FBGraphElement;
import fb.tools.graphics.FBGraphIntersection;
import fb.tools.graphics.FBGraphNode;
import fb.tools.graphics.FBGraphNode2;
import fb.tools.swing.FBJEditPanel;
import fb.tools.swing.FBJGraphCanvas;
import fb.xml.FBElementImpl;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer jobs of issue 3, run through FBViewer and FBJEditPanel as the
 * program joins them, in a frame on the (virtual) screen. Pages: the shipped
 * doc/ tree (COUNT, COUNT2) and src/test/resources/doc/ (V_... elements, tag FBs).
 */
public class FBViewerTest {

	/**
	 * The pages and library elements that belong only to these tests.
	 */
	static final String DOC = "src/test/resources/doc/";

	/** Library elements these tests read; dropped from the type cache before and after. */
	static final String[] LOADED = {"COUNT", "COUNT2", "V_ADP", "V_BAS", "V_CMP", "V_RES", "V_DEV",
		"V_SYS", "V_TAGS", "V_DT", "V_ECC", "TAGIN", "PUBL_1"};

	/**
	 * The FBELibrarySpec statics as they were before this class ran; restoreStatics puts them
	 * back.
	 */
	static FBLibrary library;
	static boolean checking;

	/** The page holding the applet: its parameters, its URL, and the documents it is asked to show. */
	static class Page implements AppletStub, AppletContext {
		final URL base;
		final Map<String, String> params = new HashMap<>();
		final List<String> shown = new ArrayList<>();

		Page(String file, String... kv) throws Exception {
			base = new File(file).toURI().toURL();
			for (int i = 0; i < kv.length; i += 2)
				params.put(kv[i], kv[i + 1]);
		}
		public boolean isActive() { return true; }
		public URL getDocumentBase() { return base; }
		public URL getCodeBase() { return base; }
		public String getParameter(String n) { return params.get(n); }
		public AppletContext getAppletContext() { return this; }
		public void appletResize(int w, int h) {}
		public AudioClip getAudioClip(URL u) { return null; }
		public Image getImage(URL u) { return null; }
		public Applet getApplet(String n) { return null; }
		public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
		/**
		 * The one-argument form records an empty target, e.g. " file:/x.htm".
		 */
		public void showDocument(URL u) { showDocument(u, ""); }
		public void showDocument(URL u, String target) { shown.add(target + " " + u); }
		public void showStatus(String s) {}
		public void setStream(String k, InputStream s) {}
		public InputStream getStream(String k) { return null; }
		public Iterator<String> getStreamKeys() { return null; }
	}

	Page page;
	FBViewer viewer;
	FBJEditPanel panel;
	JFrame frame;
	/**
	 * A Vector, because the dialog-closing thread adds entries while the test thread reads them.
	 */
	final List<String> dialogs = new Vector<>();

	@BeforeClass
	public static void keepStatics() {
		library = FBELibrarySpec.library;
		checking = FBELibrarySpec.isCheckingEnabled();
		forgetLoaded();
	}

	@AfterClass
	public static void restoreStatics() {
		forgetLoaded();
		FBELibrarySpec.library = library;
		FBELibrarySpec.setCheckingEnabled(checking);
		// Body checking is always re-enabled, not set back to a saved value.
		FBElementImpl.setCheckBodyEnabled(true);
	}

	/** Drops LOADED from FBELibrarySpec's cache, so other tests' files of the same names don't mix with these. */
	static void forgetLoaded() {
		// A library that finds nothing, so get below can only return cached elements; every other
		// name throws.
		FBELibrarySpec.library = new FBLibrary() {
			public Reader getLibraryReader(String n) { return null; }
			public File saveAsXML(String p, String f, String t) { return null; }
			public File saveAsHTML(String p, String f, String t) { return null; }
			public File saveAsJava(String p, String f, String t) { return null; }
		};
		for (String n : LOADED)
			try {
				// An uncached name throws NO SUCH TYPE, which is ignored.
				FBELibrarySpec.remove(FBELibrarySpec.get(n, false));
			} catch (Exception notCached) {}
	}

	@After
	public void close() throws Exception {
		// Disposed on the event thread, like every Swing call in these tests.
		if (frame != null)
			run(frame::dispose);
	}

	// ------------------------------------------------------------------ the jobs

	/** Job 1: the page name gives the element, read from doc/common/; tree, canvas, XML and src tabs. */
	@Test
	public void startShowsThePagesElement() throws Exception {
		open("doc/COUNT2.htm");
		assertEquals("[]", dialogs.toString());
		assertEquals("- Properties -(Name/Comment, Versions), - Interface -, COUNT2", tree());
		JTabbedPane tabs = panel.getTabbedPane();
		assertEquals("XML src", tabs.getTitleAt(0) + " " + tabs.getTitleAt(1));
		assertEquals(2, tabs.getTabCount());
		assertTrue(panel.getXmlTextArea().getText().contains("<FBType Name=\"COUNT2\""));
		assertTrue(src().getText().startsWith("FUNCTION_BLOCK COUNT2"));
		// The viewer starts with the first tree row selected.
		assertEquals(0, panel.navTree.getMinSelectionRow());
		assertEquals("FBGType COUNT2", first());
		assertEquals("FUNCTION_BLOCK COUNT2", panel.statusLine.getText());
		assertTrue(panel.navTree.isShowing() && panel.canvas.isShowing() && panel.getXmlTextArea().isShowing());
	}

	/** Job 1 rules: src before the page name; doc/common/ first, then beside the page; missing and unreadable files. */
	@Test
	public void startFindsTheElementOrSaysWhyNot() throws Exception {
		open("doc/index.htm", "src", "COUNT");
		assertEquals("FUNCTION_BLOCK COUNT []", panel.statusLine.getText() + " " + dialogs);
		open(DOC + "V_SYS.htm");
		assertEquals("SYSTEM V_SYS []", panel.statusLine.getText() + " " + dialogs);
		open(DOC + "V_NONE.htm");
		assertEquals("[Missing file: Can't find library element V_NONE]", dialogs.toString());
		assertEquals(0, panel.navTree.getRowCount());
		open(DOC + "V_DT.htm");
		assertEquals("TYPE V_DT", panel.statusLine.getText());
		open(DOC + "V_BAD.htm");
		assertEquals("[fb.xml.XMLException: Line 2: Invalid XML keyword: Bogus]", dialogs.toString());
		// A file that fails to parse still shows its XML text, with the bad element selected.
		assertEquals("<Bogus />", line(panel.getXmlTextArea()));
		assertEquals(0, panel.navTree.getRowCount());
	}

	/**
	 * Job 2: the tree of each kind of element; each entry draws its view (first figure) and selects its XML and
	 * src lines (the line holding the selection). A system's own entry selects no text.
	 */
	@Test
	public void eachEntryOfTheTreeShowsItsView() throws Exception {
		// Each row holds an element, its expected tree, then entries "path | first figure | XML
		// line prefix | src line prefix"; the last two columns are optional.
		String[][] kinds = {
			{"V_BAS", "- Properties -(Name/Comment, Identification, Versions, Compiler Info(Java V P 1)), "
				+ "- Interface -, L/R(NORMAL), - ECC -, LAD, ST1",
				"- Properties - | FBGType V_BAS | <?xml version | FUNCTION_BLOCK V_BAS",
				"- Properties - > Name/Comment | FBGType V_BAS | <FBType Name=\"V_BAS\"",
				"- Properties - > Identification | FBGType V_BAS | <Identification",
				"- Properties - > Versions | FBGType V_BAS | <VersionInfo",
				"- Properties - > Compiler Info | FBGType V_BAS | <CompilerInfo",
				"- Properties - > Compiler Info > Java V P 1 | FBGType V_BAS | <Compiler Language=\"Java\"",
				"- Interface - | FBGType V_BAS | <InterfaceList>",
				"L/R | FBGType V_BAS | <Service | SERVICE L/R",
				"L/R > NORMAL | FBGServiceSequence L | <ServiceSequence Name=\"NORMAL\" | SEQUENCE NORMAL",
				"- ECC - | FBGState START | <ECC | EC_STATES",
				"LAD | FBGLDRung  | <Algorithm Name=\"LAD\" | ALGORITHM LAD IN LD",
				"ST1 | FBGType V_BAS | <Algorithm Name=\"ST1\" | ALGORITHM ST1 IN ST"},
			{"V_CMP", "- Properties -(Name/Comment), - Interface -, V_CMP",
				"V_CMP | FBGInstance S | <FBNetwork | FBS"},
			{"V_RES", "- Properties -(Name/Comment, FB Types), - Interface -, V_RES",
				"- Properties - > FB Types | FBGType V_RES | <FBTypeName",
				"V_RES | FBGInstance RB | <FBNetwork | FBS"},
			{"V_DEV", "- Properties -(Name/Comment, FB Types, Resource Types), - Interface -, V_DEV(RES)",
				"- Properties - > Resource Types | FBGType V_DEV | <ResourceTypeName",
				"V_DEV | FBGInstance RES | <DeviceType Name=\"V_DEV\" | DEVICE_TYPE V_DEV",
				"V_DEV > RES | FBGInstance RB | <Resource Name=\"RES\" | RESOURCE RES : V_RES"},
			{"V_SYS", "- Properties -(Name/Comment), APP, V_SYS(DEV(RES))",
				"APP | FBGInstance A1 | <FBNetwork | FBS",
				"V_SYS | FBGInstance DEV",
				"V_SYS > DEV | FBGInstance RES | <Device Name=\"DEV\" | DEVICE DEV : V_DEV",
				"V_SYS > DEV > RES | FBGInstance RB | <Resource Name=\"RES\" | RESOURCE RES : V_RES"},
			{"V_DT", "- Properties -(Name/Comment, ASN.1 Tag)",
				"- Properties - > ASN.1 Tag | FBGType V_DT | <ASN1Tag"}};
		for (String[] kind : kinds) {
			open(DOC + kind[0] + ".htm");
			assertEquals(kind[0], kind[1], tree());
			for (int i = 2; i < kind.length; i++) {
				String[] e = kind[i].split(" \\| ");
				// Tree paths use " > " between labels.
				select(e[0].split(" > "));
				assertEquals(kind[i], e[1], first());
				if (e.length > 2)
					assertTrue(kind[i] + ": " + line(panel.getXmlTextArea()), line(panel.getXmlTextArea()).startsWith(e[2]));
				if (e.length > 3)
					assertTrue(kind[i] + ": " + line(src()), line(src()).startsWith(e[3]));
			}
			assertEquals("[]", dialogs.toString());
		}
	}

	/** Job 3: interface (events, variables, WITH lines), service sequence, ECC and ladder of a basic FB. */
	@Test
	public void basicTypeViews() throws Exception {
		open(DOC + "V_BAS.htm");
		select("- Interface -");
		FBGType t = (FBGType) panel.canvas.nodeNamed("V_BAS");
		Rectangle fb = part(t, FBGFBNode.class, "V_BAS").getBounds();
		assertEquals("[CNF EVENT right, IN BOOL left, OUT BOOL right, P INT left, REQ EVENT left]", sides(t, fb));
		Set<String> withs = new TreeSet<>();
		// WITH lines are connections that start at an intersection point; their side follows their
		// x relative to the block.
		for (FBGraphElement w : parts(t))
			if (w instanceof FBGraphConnection && ((FBGraphConnection) w).src instanceof FBGraphIntersection)
				withs.add(pinAt(t, fb, ((FBGraphConnection) w).src) + " WITH " + pinAt(t, fb, ((FBGraphConnection) w).dst)
					+ (w.getBounds().x < fb.x ? " left" : " right"));
		assertEquals("[CNF WITH OUT right, REQ WITH IN left]", withs.toString());
		image();

		select("L/R", "NORMAL");
		FBGServiceSequence seq = (FBGServiceSequence) drawn().get(0);
		int mid = seq.getCenter().x;
		FBGraphElement req = part(seq, FBGraphNode.class, "REQ"), ind = part(seq, FBGraphNode.class, "IND");
		assertTrue(part(seq, FBGraphNode.class, "L").getCenter().x < mid && part(seq, FBGraphNode2.class, "R").getCenter().x > mid);
		assertTrue(req.getCenter().x < mid && ind.getCenter().x > mid && ind.getBounds().y > req.getBounds().y);
		part(seq, FBGraphNode.class, "NORMAL");
		image();

		select("- ECC -");
		FBGState start = (FBGState) panel.canvas.nodeNamed("START"), run = (FBGState) panel.canvas.nodeNamed("RUN");
		// Stored ECC coordinates pass through unscale before they are compared with screen
		// positions.
		assertEquals(new Point(start.unscale(500), start.unscale(100)), start.getCenter());
		assertEquals(new Point(run.unscale(500), run.unscale(900)), run.getCenter());
		assertEquals("[FBGraphEdge REQ START-RUN, FBGraphEdge 1 RUN-START]", edges().toString());
		part(run, FBGraphNode.class, "LAD"); // its action: algorithm, then event
		part(run, FBGraphNode2.class, "CNF");
		BufferedImage im = image();
		Rectangle s0 = start.nodes[0].getBounds(), s1 = run.nodes[0].getBounds();
		// Black 2 px inside the left edge is the inner line of the initial state's double border;
		// the RUN state shows fill there.
		assertEquals("initial state double border", 0, im.getRGB(s0.x + 2, s0.y + s0.height / 2) & 0xffffff);
		assertEquals(FBGraphNode.DEFAULT_FILL.getRGB(), im.getRGB(s1.x + 2, s1.y + s1.height / 2));
		// a transition that has lost an end draws nothing, as a plain connection does
		new FBGraphEdge(null, panel.canvas.getFontMetrics(panel.canvas.getFont()), start, null).paint(im.getGraphics());

		select("LAD");
		List<FBGraphElement> rungs = drawn();
		assertEquals(2, rungs.size());
		assertTrue(rungs.get(0) instanceof FBGLDRung && rungs.get(1).getBounds().y > rungs.get(0).getBounds().y);
		click(rungs.get(1), 1);
		// The rung expression is stored in postfix form and emitted in infix form in the src text.
		assertEquals("<Rung Output=\"OUT\" Expression=\"IN ! OUT &amp;\" />", line(panel.getXmlTextArea()));
		assertEquals("OUT := NOT IN AND OUT ;", line(src()));
		image();

		assertEquals("[]", dialogs.toString());
	}

	/** Job 3: a network at its stored coordinates, blocks drawn from their types, connections and parameters; plugs and sockets. */
	@Test
	public void networkAndAdapterViews() throws Exception {
		open("doc/COUNT2.htm");
		select("COUNT2");
		FBGInstance s1 = (FBGInstance) panel.canvas.nodeNamed("STAGE1"), s2 = (FBGInstance) panel.canvas.nodeNamed("STAGE2");
		assertEquals(new Point(s1.unscale(300), s1.unscale(200)), s1.getBounds().getLocation());
		assertEquals(new Point(s2.unscale(1300), s2.unscale(200)), s2.getBounds().getLocation());
		// The block inside the instance uses the cached COUNT type object itself, not a copy.
		assertSame(FBELibrarySpec.get("COUNT", false), part(s1, FBGFBNode.class, "COUNT").decl);
		assertEquals("[FBGraphEdge INIT left of STAGE1.INIT, FBGraphConn3 STAGE1.INITO STAGE1.INITO-STAGE2.INIT, "
			+ "FBGraphEdge2 INITO right of STAGE2.INITO, FBGraphEdge REQ left of STAGE1.REQ, "
			+ "FBGraphConn3 STAGE1.CNF STAGE1.CNF-STAGE2.REQ, FBGraphEdge2 CNF right of STAGE2.CNF, "
			+ "FBGraphEdge2 CV right of STAGE2.CV, FBGraphEdge 10 left of STAGE1.PV, FBGraphEdge 100 left of STAGE2.PV]",
			edges().toString());
		image();

		open(DOC + "V_CMP.htm");
		select("- Interface -");
		FBGType t = (FBGType) panel.canvas.nodeNamed("V_CMP");
		assertEquals("[PL V_ADP right, REQ EVENT left, S V_ADP left]", sides(t, part(t, FBGFBNode.class, "V_CMP").getBounds()));
		image();
		assertEquals("[]", dialogs.toString());
	}

	/** Job 3: system configuration (devices, segments, links), device and resource networks. */
	@Test
	public void systemViews() throws Exception {
		open(DOC + "V_SYS.htm");
		select("V_SYS");
		FBGraphNode dev = panel.canvas.nodeNamed("DEV"), net = panel.canvas.nodeNamed("NET");
		assertEquals("FBGInstance DEV, FBGSegment NET : Ethernet", name(dev) + ", " + name(net));
		part((FBGInstance) dev, FBGFBNode.class, "V_DEV"); // the device drawn as a block of its type
		assertNotNull(((FBGInstance) dev).nodeNamed("MGR_ID"));
		FBGraphConnection link = (FBGraphConnection) drawn().get(2);
		assertEquals("FBGLink DEV => NET", name(link));
		assertTrue(link.src == net && link.dst == dev);
		image();
		select("V_SYS", "DEV");
		assertEquals("[FBGInstance RES]", names(drawn()));
		select("V_SYS", "DEV", "RES");
		assertEquals("[FBGInstance RB, FBGInstance TI, FBGInstance PB, FBGraphConn3 TI.Q, FBGraphEdge 1]", names(drawn()));
		assertEquals("[FBGraphConn3 TI.Q TI.Q-PB.SD_1, FBGraphEdge 1 left of RB.P]", edges().toString());
		image();
		assertEquals("[]", dialogs.toString());
	}

	/**
	 * Job 3 rule: a network or ECC without coordinates is laid out inside the canvas, figures not overlapping,
	 * and stays laid out when redrawn (Parameters, Font > Larger).
	 */
	@Test
	public void diagramsWithoutCoordinatesAreLaidOutOnTheCanvas() throws Exception {
		open(DOC + "V_CMP.htm");
		select("V_CMP");
		assertEquals("[FBGInstance S, FBGInstance B1, FBGInstance B2, FBGInstance PL]", names(drawn().subList(0, 4)));
		assertLaidOut(4);
		JPopupMenu popup = popup();
		// Menu item 3 is Parameters, which redraws the diagram.
		run(() -> ((JMenuItem) popup.getComponent(3)).doClick(0));
		assertLaidOut(4);

		open(DOC + "V_ECC.htm");
		select("- ECC -");
		assertEquals("[FBGState IDLE, FBGState DRIVE, FBGState STOP]", names(drawn().subList(0, 3)));
		assertLaidOut(3);
		JMenu font = (JMenu) popup().getComponent(2);
		// The first Font item is Larger.
		run(() -> font.getItem(0).doClick(0));
		assertLaidOut(3);
	}

	/** The first n figures drawn lie on the canvas and don't overlap. */
	void assertLaidOut(int n) throws Exception {
		List<FBGraphElement> figs = drawn().subList(0, n);
		Rectangle sheet = new Rectangle(panel.canvas.getPreferredSize());
		for (FBGraphElement a : figs) {
			assertTrue(name(a) + " at " + a.getBounds() + " outside " + sheet, sheet.contains(a.getBounds()));
			for (FBGraphElement b : figs)
				assertTrue(name(a) + " overlaps " + name(b), a == b || !a.getBounds().intersects(b.getBounds()));
		}
	}

	/** Job 4: a system's Tags tab, one row per tag; clicking a tag FB selects its row; conflicting tags are reported. */
	@Test
	public void tagsOfASystem() throws Exception {
		open(DOC + "V_SYS.htm");
		assertEquals("Tags", panel.getTabbedPane().getTitleAt(2));
		TableModel m = panel.getTagTable().getModel();
		List<String> rows = new ArrayList<>();
		// Row -1 stands for the header, so the column names come first.
		for (int r = -1; r < m.getRowCount(); r++) {
			StringJoiner j = new StringJoiner("|");
			for (int c = 0; c < m.getColumnCount(); c++)
				j.add(String.valueOf(r < 0 ? m.getColumnName(c) : m.getValueAt(r, c)));
			rows.add(j.toString());
		}
		assertEquals("[Name|Type|Channel|Comment, PB|BOOL||, T1|BOOL|C1|Tag in]", rows.toString());
		select("V_SYS", "DEV", "RES");
		click(nameOf("TI"), 1);
		// TI is the instance of the tag FB for T1, the second row; RB is not a tag and clears the
		// selection.
		assertEquals(1, panel.getTagTable().getSelectedRow());
		click(nameOf("RB"), 1);
		assertEquals(-1, panel.getTagTable().getSelectedRow());
		click(nameOf("PB"), 1);
		assertEquals(0, panel.getTagTable().getSelectedRow());
		assertEquals("[]", dialogs.toString());
		open(DOC + "V_TAGS.htm");
		assertEquals("[fb.xml.XMLException: Type INT != BOOL in Tag X]", dialogs.toString());
		assertEquals(0, panel.getTagTable().getRowCount());
	}

	/** Job 5: a click shows the element in the status line and selects its lines; a double click opens its type's page. */
	@Test
	public void clickAndDoubleClickAnInstance() throws Exception {
		open("doc/COUNT2.htm");
		select("COUNT2");
		click(nameOf("STAGE1"), 1);
		assertEquals("FB STAGE1", panel.statusLine.getText());
		assertTrue(line(panel.getXmlTextArea()).startsWith("<FB Name=\"STAGE1\" Type=\"COUNT\""));
		assertTrue(line(src()).startsWith("STAGE1 : COUNT"));
		click(nameOf("STAGE1"), 2);
		// A double click opens the type's page in the same window.
		assertEquals("[_self " + url("doc/COUNT.htm") + "]", page.shown.toString());
		assertEquals("[]", dialogs.toString());
	}

	/** Job 5 rules: TYPE.htm beside the page before doc/common/; instance or type; nothing for a pin; a missing page. */
	@Test
	public void doubleClickFindsTheTypePageOrSaysWhyNot() throws Exception {
		open(DOC + "V_SYS.htm");
		select("V_SYS", "DEV", "RES");
		FBGInstance rb = (FBGInstance) panel.canvas.nodeNamed("RB");
		click(nameOf("RB"), 2);
		click(part(rb, FBGraphNode.class, "V_BAS"), 2);
		click(rb.nodeNamed("REQ"), 2);
		// The instance's name and its type block both open V_BAS; a double click on a pin opens
		// nothing.
		assertEquals("[_self " + url(DOC + "V_BAS.htm") + ", _self " + url(DOC + "V_BAS.htm") + "]", page.shown.toString());
		assertEquals("[]", dialogs.toString());
		click(nameOf("TI"), 2);
		assertEquals(2, page.shown.size());
		assertEquals(1, dialogs.size());
		// TAGIN has no page, so only an error dialog appears and nothing more is shown.
		assertTrue(dialogs.get(0), dialogs.get(0).startsWith("java.io.FileNotFoundException: ") && dialogs.get(0).contains("TAGIN.htm"));
		select("V_SYS", "DEV");
		click(nameOf("RES"), 2);
		// V_RES.htm exists only under common/, so it is found there.
		assertEquals("_self " + url(DOC + "common/V_RES.htm"), page.shown.get(2));
	}

	/** Job 6: fbd (element name, then the tree path) opens that diagram first; a wrong one is reported. */
	@Test
	public void fbdOpensThatDiagramFirst() throws Exception {
		// fbd is the element name followed by the tree path, joined with dots.
		open(DOC + "V_SYS.htm", "fbd", "V_SYS.V_SYS.DEV.RES");
		assertEquals("[FBGInstance RB, FBGInstance TI, FBGInstance PB, FBGraphConn3 TI.Q, FBGraphEdge 1]", names(drawn()));
		assertEquals("[]", dialogs.toString());
		open(DOC + "V_SYS.htm", "fbd", "V_SYS.NOPE");
		assertEquals("[fb.xml.XMLException: INVALID FBD NAME: NOPE]", dialogs.toString());
		assertEquals("FBGType V_SYS", first());
	}

	/** Job 7: the right-click menu acts on the canvas; Alt+arrow keys in the text nudge the selected figure. */
	@Test
	public void popupMenuAndNudgeKeys() throws Exception {
		open(DOC + "V_SYS.htm");
		select("V_SYS", "DEV", "RES");
		FBJGraphCanvas c = panel.canvas;
		JPopupMenu popup = popup();
		List<String> items = new ArrayList<>();
		for (Component m : popup.getComponents())
			items.add(((JMenuItem) m).getText());
		assertEquals("[Redraw, Worksheet, Font, Parameters]", items.toString());
		JMenu font = (JMenu) popup.getComponent(2), sheet = (JMenu) popup.getComponent(1);
		JMenuItem params = (JMenuItem) popup.getComponent(3);

		int width = c.nodeNamed("RB").getBounds().width;
		run(() -> font.getItem(0).doClick(0));
		// Larger goes from 10 to 11 points and widens blocks; Smaller goes back to the original
		// width.
		assertEquals(11, c.getFont().getSize());
		assertTrue(c.nodeNamed("RB").getBounds().width > width);
		run(() -> font.getItem(1).doClick(0));
		assertEquals(10, c.getFont().getSize());
		assertEquals(width, c.nodeNamed("RB").getBounds().width);

		Dimension size = c.getPreferredSize();
		run(() -> sheet.getItem(0).doClick(0));
		// The first Worksheet item scales by 3/2; the second fits the viewport less 4 px in each
		// direction.
		assertEquals(new Dimension(size.width * 3 / 2, size.height * 3 / 2), c.getPreferredSize());
		run(() -> sheet.getItem(1).doClick(0));
		Dimension vp = panel.viewport.getSize();
		assertEquals(new Dimension(vp.width - 4, vp.height - 4), c.getPreferredSize());

		run(() -> params.doClick(0));
		assertEquals("[FBGraphConn3 TI.Q TI.Q-PB.SD_1]", edges().toString());
		// Parameters toggles the parameter stubs and their pins.
		assertNull(((FBGInstance) c.nodeNamed("RB")).nodeNamed("P"));
		run(() -> params.doClick(0));
		assertEquals("[FBGraphConn3 TI.Q TI.Q-PB.SD_1, FBGraphEdge 1 left of RB.P]", edges().toString());

		Point at = c.nodeNamed("RB").getBounds().getLocation();
		run(() -> ((JMenu) popup.getComponent(0)).getItem(0).doClick(0));
		assertNotEquals("Redraw > Diagram lays the blocks out again", at, c.nodeNamed("RB").getBounds().getLocation());
		run(() -> popup.setVisible(false));

		click(nameOf("TI"), 1);
		Point ti = c.nodeNamed("TI").getBounds().getLocation();
		key(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK);
		key(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
		key(KeyEvent.VK_DOWN, 0);
		// Each Alt+arrow moves the figure 1 px; the unmodified arrow key moves nothing.
		assertEquals(new Point(ti.x + 1, ti.y + 1), c.nodeNamed("TI").getBounds().getLocation());
		assertEquals("[]", dialogs.toString());
	}

	/** Job 7 rule: a redraw (here Font > Larger) redraws the diagram shown, also a service sequence. */
	@Test
	public void redrawKeepsTheDiagramShown() throws Exception {
		open(DOC + "V_BAS.htm");
		select("- ECC -");
		select("L/R", "NORMAL");
		JMenu font = (JMenu) popup().getComponent(2);
		run(() -> font.getItem(0).doClick(0));
		assertEquals("FBGServiceSequence L", first());
	}

	/** Rule of every selection: the element's whole line is selected, also when it is the first line. */
	@Test
	public void selectionTakesTheWholeLine() throws Exception {
		open(DOC + "V_BAS.htm");
		select("- ECC -");
		String ecc = panel.getXmlTextArea().getSelectedText();
		select("- Interface -");
		String src1 = src().getSelectedText();
		select("- Properties -");
		String xml1 = panel.getXmlTextArea().getSelectedText();
		assertEquals("    <ECC >|FUNCTION_BLOCK V_BAS (* Basic FB *)|<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
			ecc + "|" + src1 + "|" + xml1);
	}

	// ------------------------------------------------------------------ the page, the screen and the mouse

	/** Starts the viewer in a frame on this page, as the browser does. */
	void open(String file, String... params) throws Exception {
		// Each test opens several pages, so the previous frame is closed first.
		close();
		dialogs.clear();
		page = new Page(file, params);
		viewer = new FBViewer();
		viewer.setStub(page);
		run(() -> {
			frame = new JFrame();
			frame.add(viewer);
			frame.setSize(900, 650);
			frame.setVisible(true);
		});
		run(viewer::init);
		run(frame::validate);
		// An empty task waits for the events queued by init, so the panel exists before it is
		// read.
		run(() -> {});
		panel = (FBJEditPanel) viewer.getContentPane().getComponent(0);
	}

	/** Runs r on the event thread; a message dialog it opens is recorded in dialogs ("title: message") and closed. */
	void run(Runnable r) throws Exception {
		// Polls every 20 ms while r runs; without it, a modal dialog opened by r would keep
		// invokeAndWait waiting.
		AtomicBoolean done = new AtomicBoolean();
		Thread closer = new Thread(() -> {
			// Holds dialogs already recorded, so one still showing before its dispose runs is not
			// recorded twice.
			Set<Window> seen = new HashSet<>();
			while (!done.get()) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
						JOptionPane o = find((JDialog) w, JOptionPane.class);
						dialogs.add(((JDialog) w).getTitle() + ": " + (o == null ? "" : o.getMessage()));
						// Dispose runs on the event thread; the modal dialog's own event loop runs
						// it while r is still blocked.
						SwingUtilities.invokeLater(w::dispose);
					}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			// A Runnable cannot throw checked exceptions, so a cause that is not an Error is a
			// RuntimeException.
			throw (Exception) e.getCause();
		} finally {
			done.set(true);
			// Waits for the closer, so no polling thread outlives the call.
			closer.join();
		}
	}

	static <T> T find(Container c, Class<T> k) {
		for (Component x : c.getComponents()) {
			// Depth-first search; the first match in component order wins.
			T t = k.isInstance(x) ? k.cast(x) : x instanceof Container ? find((Container) x, k) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	static String url(String file) throws Exception {
		return new File(file).toURI().toURL().toString();
	}

	JTextArea src() {
		return (JTextArea) ((JScrollPane) panel.getTabbedPane().getComponentAt(1)).getViewport().getView();
	}

	/** The line holding the start of the selection, trimmed; "" if nothing is selected. */
	static String line(JTextArea ta) {
		if (ta.getSelectedText() == null)
			return "";
		String t = ta.getText();
		int p = ta.getSelectionStart();
		int end = t.indexOf('\n', p);
		// With the selection on the first line, lastIndexOf gives -1 and the line starts at 0;
		// e.g. "ab\ncd" with the selection at 3 gives "cd".
		return t.substring(t.lastIndexOf('\n', p - 1) + 1, end < 0 ? t.length() : end).trim();
	}

	/** The navigation tree: labels, children in brackets. */
	String tree() {
		return tree(panel.navTree.getModel(), panel.navTree.getModel().getRoot());
	}

	/**
	 * E.g. "A(B, C), D" for A with children B and C, followed by D.
	 */
	static String tree(TreeModel m, Object n) {
		StringJoiner j = new StringJoiner(", ");
		for (int i = 0; i < m.getChildCount(n); i++) {
			Object c = m.getChild(n, i);
			j.add(c + (m.getChildCount(c) == 0 ? "" : "(" + tree(m, c) + ")"));
		}
		return j.toString();
	}

	/** Selects the tree entry with these labels, as a click on it does. */
	void select(String... labels) throws Exception {
		TreeModel m = panel.navTree.getModel();
		Object[] path = {m.getRoot()};
		// An unmatched label leaves the path short, which the assertion below reports with the
		// labels.
		for (String l : labels)
			for (int i = 0; i < m.getChildCount(path[path.length - 1]); i++)
				if (m.getChild(path[path.length - 1], i).toString().equals(l)) {
					path = Arrays.copyOf(path, path.length + 1);
					path[path.length - 1] = m.getChild(path[path.length - 2], i);
					break;
				}
		assertEquals(Arrays.toString(labels), labels.length + 1, path.length);
		TreePath tp = new TreePath(path);
		run(() -> panel.navTree.setSelectionPath(tp));
	}

	void mouse(int id, int x, int y, int clicks, int button) throws Exception {
		// The modifier mask matches the button, as in a real press.
		int mods = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		run(() -> panel.canvas.dispatchEvent(new MouseEvent(panel.canvas, id, System.currentTimeMillis(), mods, x, y,
			clicks, false, button)));
	}

	/** The right-click menu, opened on an empty spot of the canvas. */
	JPopupMenu popup() throws Exception {
		// 5 px inside the bottom right corner, a spot the test diagrams leave empty.
		int x = panel.canvas.getWidth() - 5, y = panel.canvas.getHeight() - 5;
		mouse(MouseEvent.MOUSE_PRESSED, x, y, 1, MouseEvent.BUTTON3);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 1, MouseEvent.BUTTON3);
		// The popup is found as the parent of its Redraw menu.
		JPopupMenu popup = (JPopupMenu) panel.canvas.redrawMenu.getParent();
		assertTrue(popup.isVisible());
		return popup;
	}

	/** Left click (1) or the second press of a double click (2) on the middle of a figure. */
	void click(FBGraphElement e, int clicks) throws Exception {
		Point p = e.getCenter();
		// A double click is two press/release pairs with click counts 1 and then 2.
		for (int i = 1; i <= clicks; i++) {
			mouse(MouseEvent.MOUSE_PRESSED, p.x, p.y, i, MouseEvent.BUTTON1);
			mouse(MouseEvent.MOUSE_RELEASED, p.x, p.y, i, MouseEvent.BUTTON1);
		}
	}

	/** A key pressed in the XML area, given to its key listeners as the focused area would. */
	void key(int code, int mods) throws Exception {
		JTextArea xml = panel.getXmlTextArea();
		KeyEvent e = new KeyEvent(xml, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, code, KeyEvent.CHAR_UNDEFINED);
		run(() -> {
			// The listeners are called directly, so the result does not depend on which component
			// has the focus.
			for (KeyListener l : xml.getKeyListeners())
				l.keyPressed(e);
		});
	}

	/** The canvas painted into an image (which also fails if painting fails). */
	BufferedImage image() throws Exception {
		BufferedImage im = new BufferedImage(panel.canvas.getWidth(), panel.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		run(() -> panel.canvas.paint(im.getGraphics()));
		return im;
	}

	// ------------------------------------------------------------------ what the canvas draws

	/** The canvas's figures, then its connections, in drawing order. */
	@SuppressWarnings("unchecked")
	List<FBGraphElement> drawn() throws Exception {
		List<FBGraphElement> l = new ArrayList<>();
		for (String f : new String[] {"nodes", "edges"}) {
			// Reads the canvas's private fields nodes and edges, nodes first.
			Field v = FBJGraphCanvas.class.getDeclaredField(f);
			v.setAccessible(true);
			l.addAll((Collection<FBGraphElement>) v.get(panel.canvas));
		}
		return l;
	}

	static String name(FBGraphElement e) {
		return e.getClass().getSimpleName() + " " + e.label();
	}

	static String names(List<FBGraphElement> l) {
		List<String> s = new ArrayList<>();
		for (FBGraphElement e : l)
			s.add(name(e));
		return s.toString();
	}

	String first() throws Exception {
		return name(drawn().get(0));
	}

	/** All parts of a composite figure, depth first. */
	static List<FBGraphElement> parts(FBGCompositeNode n) {
		List<FBGraphElement> l = new ArrayList<>();
		for (FBGraphElement e : n.nodes) {
			l.add(e);
			if (e instanceof FBGCompositeNode)
				l.addAll(parts((FBGCompositeNode) e));
		}
		// The composite's own connections come after all its nodes.
		l.addAll(Arrays.asList(n.edges));
		return l;
	}

	/** The part of this class and label; fails if there is none. */
	static FBGraphElement part(FBGCompositeNode n, Class<?> k, String label) {
		for (FBGraphElement e : parts(n))
			if (e.getClass() == k && e.label().equals(label))
				return e;
		throw new AssertionError("no " + k.getSimpleName() + " " + label + " in " + name(n));
	}

	/** The figure showing an instance's name. */
	FBGraphElement nameOf(String inst) {
		FBGInstance n = (FBGInstance) panel.canvas.nodeNamed(inst);
		for (FBGraphNode e : n.nodes)
			if (e.decl == n.decl)
				return e;
		throw new AssertionError("no name on " + inst);
	}

	/** An interface's outer labels: element, label (type), and its side of the block. */
	static String sides(FBGType t, Rectangle fb) {
		Set<String> s = new TreeSet<>();
		for (FBGraphElement e : t.nodes)
			if (e instanceof FBGraphNode2)
				s.add(((FBENamedSpec) e.decl).getName() + " " + e.label() + (e.getCenter().x < fb.x ? " left" : " right"));
		return s.toString();
	}

	/** The event or variable whose outer label is on the row and side of this point. */
	static String pinAt(FBGType t, Rectangle fb, FBGraphNode p) {
		for (FBGraphElement e : t.nodes)
			if (e instanceof FBGraphNode2 && e.getCenter().y == p.getCenter().y
				&& (e.getCenter().x < fb.x) == (p.getCenter().x < fb.x))
				return ((FBENamedSpec) e.decl).getName();
		return "?";
	}

	/** The connections: kind, label, and the pins they join ("INST.PIN"), or the pin a one-ended stub sits beside. */
	List<String> edges() throws Exception {
		List<String> l = new ArrayList<>();
		for (FBGraphElement e : drawn())
			if (e instanceof FBGraphConnection) {
				FBGraphConnection c = (FBGraphConnection) e;
				// A stub has src == dst, so it is described by the side of the pin it sits on.
				l.add(name(c) + " " + (c.src != c.dst ? at(c.src) + "-" + at(c.dst)
					: (c.getCenter().x < c.src.getCenter().x ? "left of " : "right of ") + at(c.src)));
			}
		return l;
	}

	String at(FBGraphNode pin) throws Exception {
		for (FBGraphElement e : drawn())
			if (e instanceof FBGCompositeNode && parts((FBGCompositeNode) e).contains(pin))
				return e.label() + (pin.decl instanceof FBENamedSpec ? "." + pin.label() : "");
			else if (e == pin)
				return e.label();
		return "?";
	}
}
