/*
 * A Swing split pane that shows one loaded FB library spec. The top half holds a status line and a
 * navigation tree beside a scrollable graph canvas. The bottom half holds tabs with read-only XML
 * and source text, plus a Tags table for system specs. Selecting a tree node picks a view by the
 * node's top-level label, shows it on the canvas and highlights the matching text through
 * selectSourceOf. Graph events from the canvas record editedSpec and refresh the text or the
 * status line. setSpec or parseSpec must run first, because most show methods use spec without a
 * null check.
 */
package fb.tools.swing;

import fb.tools.FBEAdapterType;
import fb.tools.FBEAlgorithm;
import fb.tools.FBEDevice;
import fb.tools.FBEDeviceType;
import fb.tools.FBEFBD1131;
import fb.tools.FBELibrarySpec;
import fb.tools.FBEResource;
import fb.tools.FBEService;
import fb.tools.FBESpec;
import fb.tools.FBESystem;
import fb.tools.FBEType;
import fb.tools.FBEditParseException;
import fb.tools.FBGraphEvent;
import fb.tools.FBGraphListener;
import fb.tools.Tag;
import fb.tools.TagList;
import fb.tools.graphics.FBGServiceSequence;
import fb.xml.FBElement;
import fb.xml.XMLException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

public class FBJEditPanel extends JSplitPane 
                          implements FBGraphListener, TreeSelectionListener, 
			  	     ActionListener {
  /**
   * Both text areas are filled from spec by updateText. The XML area also serves as the input
   * buffer for load and reparseSpec.
   */
  private final JTextArea xmlTextArea = new JTextArea("", 60, 80);
  private final JTextArea srcTextArea = new JTextArea("", 60, 80);
  /**
   * Stays null until the first updateTags call, so selectSourceOf, getSelectedTag and
   * isTagTableVisible all check for null first.
   */
  private JTable tagTable = null;
  private final JTabbedPane bottomPane = new JTabbedPane();
  public final FBJGraphCanvas canvas = new FBJGraphCanvas();
  public final JScrollPane viewport = new JScrollPane(canvas);
  public final JPanel navpane = new JPanel(new BorderLayout());
  public final JTree navTree = new JTree(new Object[0]);
  private final JScrollPane navScroll = new JScrollPane(navTree);
  /**
   * Null until setSpec or parseSpec succeeds; updateText does nothing while it is null.
   */
  private FBELibrarySpec spec; 
  public final JLabel statusLine = new JLabel();
  private final JPanel topPane = new JPanel();
  public final JSplitPane topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
 					           navpane, viewport);
  /**
   * Holds the label of the view last shown: "- ECC -", "- Interface -", or a tree path joined with
   * dots.
   */
  private String fbdName = "";
  /**
   * Holds the element last touched through a graph event or a sequence view. valueChanged resets
   * it to null, so restoreSelection knows whether to reselect it or to re-run the tree dispatch.
   */
  public FBESpec editedSpec;

  public FBJEditPanel() {
    super();
    initComponents();
  }

  private void initComponents() {
    final FBJEditPanel me = this;
    setFont(new Font("Dialog", Font.PLAIN, 12));
    setLeftComponent(topPane);
    setRightComponent(bottomPane);
    setDividerLocation(200);
    setDividerSize(5);
    setOrientation(JSplitPane.VERTICAL_SPLIT);
    // A resize weight of 1.0 gives all extra height to the top pane with the graph, and the text
    // tabs keep their height.
    setResizeWeight(1.0);
    // Set up the tabbed pane for the textual representations
    bottomPane.addTab("XML", new JScrollPane(xmlTextArea));
    bottomPane.addTab("src", new JScrollPane(srcTextArea));
    // Set up the status line
    statusLine.setFont(new Font("Dialog", Font.PLAIN, 12));
    statusLine.setForeground(Color.black);
    // Set up the navigation pane
    navpane.add(navScroll, "Center");
    setup(xmlTextArea);
    setup(srcTextArea);
    // Both areas are read-only, so their text changes only through updateText or load.
    srcTextArea.setEditable(false);
    xmlTextArea.setEditable(false);

    // Alt + arrow keys move the selected graph object
    KeyListener graphMover = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
	// Without Alt the key is left to the text area's normal handling. Each arrow nudges the
	// selected graph object one unit along that axis.
	if ((e.getModifiers() & InputEvent.ALT_MASK) == 0)
	  return;
	int key = e.getKeyCode();
	if (key == e.VK_UP) {
	  canvas.dragSelectedObject(0, -1);
	  return;
	}
	if (key == e.VK_DOWN) {
	  canvas.dragSelectedObject(0, 1);
	  return;
	}
	if (key == e.VK_LEFT) {
	  canvas.dragSelectedObject(-1, 0);
	  return;
	}
	if (key == e.VK_RIGHT) {
	  canvas.dragSelectedObject(1, 0);
	  return;
	}
      }
    };
    
    // Attached to both text areas so the graph can be nudged while focus sits in the text.
    xmlTextArea.addKeyListener(graphMover);
    srcTextArea.addKeyListener(graphMover);

    // Set up the top pane
    topPane.setLayout(new BorderLayout());
    topPane.add(statusLine, "North");
    topPane.add(topSplit, "Center");
    // Set up the navigation tree
    topSplit.setDividerSize(5);
    topSplit.setDividerLocation(150);
    topSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    navTree.setFont(new Font("Dialog", Font.BOLD, 11));
    navTree.setForeground(Color.black);
    navTree.setBackground(Color.white);
    navTree.setRootVisible(false);
    navTree.setShowsRootHandles(true);
    navTree.putClientProperty("JTree.lineStyle", "Angled");
    navTree.addTreeSelectionListener(this);
    canvas.sheetFitItem.addActionListener(this);
    canvas.sheetLargerItem.addActionListener(this);
    canvas.addGraphListener(this);
    // Keeps the canvas at least as large as the visible viewport whenever the scroll pane is
    // resized.
    viewport.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
	me.viewportResized();
      }
    });
  }

  //***************************************************************** TreeSelectionListener

  public void valueChanged(TreeSelectionEvent e) {
    // The selection is read from the tree and not from the event, so restoreSelection can call
    // this with a null event.
    TreePath sp = navTree.getSelectionPath();
    if (sp == null)
      return;
    Object tpath[] = sp.getPath();
    // Element 0 is the hidden root, so a top-level label needs a path of at least two elements.
    if (tpath.length < 2)
      return;
    // Cleared on every dispatch. A later graph event or sequence view sets it again.
    editedSpec = null;
    String item = tpath[1].toString();
    if (item.equals("- Interface -")) {
      showInterface();
    } else
    if (item.equals("- ECC -")) {
      showECC();
    } else
    if (item.indexOf('/') >= 0) {
      // Service sequence
      if (tpath.length == 2) {
	// A slash in the top-level label marks a service node. This branch requires spec to be an
	// FBEAdapterType, or the cast throws ClassCastException.
	showInterface();
	selectSourceOf(((FBEAdapterType) spec).getService());
      } else {
	// A child of the service node names the sequence to draw.
	showSequence(tpath[2].toString());
      }
    } else
    if (item.equals("- Properties -")) {
      showInterface();
      selectLine(srcTextArea, 1);
      selectLine(xmlTextArea, 1);
      if (tpath.length == 2)
	return;
      item = tpath[2].toString();
      if (item.equals("Name/Comment")) {
	// Each sub-item highlights only the first occurrence of its tag in the XML, because
	// selectSourceText uses indexOf.
	selectSourceText(xmlTextArea, "<" + spec.elementName());
      } else
      if (item.equals("Identification")) {
	selectSourceText(xmlTextArea, "<Identification");
      } else
      if (item.equals("Versions")) {
	selectSourceText(xmlTextArea, "<VersionInfo");
      } else
      if (item.equals("Compiler Info")) {
	// A node below Compiler Info selects the first "Compiler " entry and not the enclosing tag.
	String s = tpath.length > 3 ? "Compiler " : "<CompilerInfo";
	selectSourceText(xmlTextArea, s);
      } else
      if (item.equals("FB Types")) {
	selectSourceText(xmlTextArea, "<FBTypeName");
      } else
      if (item.equals("Resource Types")) {
	selectSourceText(xmlTextArea, "<ResourceTypeName");
      } else
      if (item.equals("ASN.1 Tag")) {
	selectSourceText(xmlTextArea, "<ASN1Tag");
      } else
	return;
    } else {
      // Any other label is taken as a function block diagram path.
      showFBD(tpath);
    }
  }

  /**
   * After the dialog, this jumps the XML area to the reported line. If the failing element is a
   * spec, both texts move to its source; otherwise the source caret goes to the top.
   * FBEditParseException is also handled by this overload: the load method catches it next to
   * IOException, so it cannot be an IOException subtype.
   */
  public void writeException(XMLException e) {
    JOptionPane.showMessageDialog(this, e.getMessage(),
		    e.getClass().getName(), JOptionPane.WARNING_MESSAGE);
    selectLine(xmlTextArea, e.getLine());
    FBElement el = e.getElement();
    if (el instanceof FBESpec)
      selectSourceOf((FBESpec) el);
    else
      srcTextArea.setCaretPosition(0);
  }

  public final void writeException(IOException e) {
    JOptionPane.showMessageDialog(this, e.getMessage(),
		    e.getClass().getName(), JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Walks newline positions to select one 1-based line. For lineno 2 on "ab\ncd\n", the first pass
   * gives p0=0 and p1=2, and the second gives p0=3 and p1=5. For lineno 0, or for a line with no
   * trailing newline, p1 is -1; selectText then swallows the exception and only moves the focus.
   */
  private void selectLine(JTextArea ta, int lineno) {
    String txt = ta.getText();
    int p0 = 0;
    int p1 = -1;
    for (int l = 0; l < lineno; l++) {
      p0 = p1 + 1;
      p1 = txt.indexOf('\n', p0);
    }
    selectText(ta, p0, p1);
  }

  /**
   * The caret is placed at p1 and then dragged back to p0, so the selection spans p0..p1 with the
   * caret at its start. An out-of-range position throws IllegalArgumentException, which is
   * ignored.
   */
  public void selectText(JTextArea ta, int p0, int p1) {
    ta.requestFocus();
    try {
      ta.setCaretPosition(p1);
      ta.moveCaretPosition(p0);
    } catch (IllegalArgumentException e) {}
  }

  public void restoreSelection() {
    if (editedSpec != null) {
      selectSourceOf(editedSpec);
    } else {
      // Re-runs the tree dispatch for the current selection when no graph element was edited.
      valueChanged(null);
    }
  }

  public void selectSourceOf(FBESpec item) {
    // A negative XML line is clamped to 0, which selects nothing. The source selection runs last,
    // so focus ends in the source area.
    selectLine(xmlTextArea, Math.max(0, item.getXMLline()));
    selectLine(srcTextArea, item.getSrcline());
    if (tagTable == null)
      return;
    ListSelectionModel selmod = tagTable.getSelectionModel();
    String tname = Tag.getTagName(item);
    // An element without a tag name clears the table selection. A name with no matching row leaves
    // the previous selection.
    if (tname == null) {
      selmod.clearSelection();
      return;
    }
    TableModel tmod = tagTable.getModel();
    for (int i = 0; i < tmod.getRowCount(); i++) {
      if (tname.equals(tmod.getValueAt(i, 0))) {
	selmod.setSelectionInterval(i, i);
	tagTable.scrollRectToVisible(tagTable.getCellRect(i, 0, true));
	return;
      }
    }
  }

  /**
   * Rebuilds both texts from spec and puts each caret at the top. For a system spec it also
   * refreshes the Tags table.
   */
  public void updateText() {
    if (spec == null)
      return;
    xmlTextArea.setText(spec.toXMLString());
    srcTextArea.setText(spec.toSourceString());
    xmlTextArea.setCaretPosition(0);
    srcTextArea.setCaretPosition(0);
    if (spec instanceof FBESystem) {
      updateTags((FBESystem) spec);
    }
  }

  public void selectSourceText(JTextArea textarea, String s) {
    String txt = textarea.getText();
    int n = txt.indexOf(s);
    if (n >= 0) {
      selectText(textarea, n, n+s.length());
    } else {
      selectLine(textarea, 1);
    }
  }

  public void showECC() {
    setFBDName("- ECC -");
    canvas.setSelectedElement(null);
    // Requires an FBEType spec. needsLayout is checked before showECC, so the canvas is fitted to
    // the viewport before the ECC is laid out.
    FBEType spc = (FBEType) spec;
    try {
      if (spc.getECC().needsLayout()) fitCanvas();
      canvas.showECC(spc, spc.getECC().needsLayout());
      updateText();
      statusLine.setText(spec.toString());
      selectSourceOf(spc.getECC());
    } catch (FBEditParseException e) {
      writeException(e);
    }

  }

  public void showInterface() {
    setFBDName("- Interface -");
    canvas.showInterface(spec);
    selectSourceText(xmlTextArea, "<InterfaceList>");
    selectLine(srcTextArea, 1);
    statusLine.setText(spec.toString());
  }

  /**
   * Joins path elements 1 onward with dots; for example, [root, "R1", "FB2"] gives "R1.FB2".
   */
  public void showFBD(Object path[]) {
    String fbdname = path[1].toString();
    for (int i = 2; i < path.length; i++)
      fbdname += "." + path[i];
    setFBDName(fbdname);
    // Properties paths fall back to the interface view for callers that do not go through
    // valueChanged.
    if (fbdname.startsWith("- Properties -")) {
      showInterface();
      return;
    }
    FBEFBD1131 fbd;
    try {
      fbd = spec.fbdNamed(fbdname);
      if (fbd != null) {
	if (fbd.needsLayout()) fitCanvas();
	canvas.showFBD(fbd, fbd.needsLayout());
      } else {
	showInterface();
      }
      // The highlights are applied in order, and each selectSourceOf replaces the previous one. An
      // algorithm wins over the diagram; for a system, a device then a resource of that name win;
      // for a device type, the spec itself or a resource wins.
      FBEAlgorithm alg = spec.algorithmNamed(fbdname);
      if (alg == null) {
	if (fbd != null) selectSourceOf(fbd);
      } else {
	selectSourceOf(alg);
      }
      if (spec instanceof FBESystem) {
	FBEDevice dev = ((FBESystem) spec).deviceNamed(fbdname);
	if (dev != null) {
	  selectSourceOf(dev);
	  return;
	}
	FBEResource res = ((FBESystem) spec).resourceNamed(fbdname);
	if (res != null)
	  selectSourceOf(res);
      } else
      if (spec instanceof FBEDeviceType) {
	// A path equal to the device type's own name selects the whole spec.
	if (fbdname.equals(spec.getName())) {
	  selectSourceOf(spec);
	} else {
	  FBEResource res = ((FBEDeviceType) spec).resourceNamed(fbdname);
	  if (res != null)
	    selectSourceOf(res);
	}
      }
    } catch (XMLException e) {
      writeException(e);
    } catch (IOException e) {
      writeException(e);
    }
  }

  private void showSequence(String sname) {
    // Requires an FBEAdapterType spec. The sequence graphic is measured with the panel's font, and
    // editedSpec is set so restoreSelection returns to the sequence.
    FBEService svc = ((FBEAdapterType) spec).getService();
    try {
      FBGServiceSequence gss = new FBGServiceSequence(svc, sname,
						      canvas.getFontMetrics(getFont()));
      canvas.showSequence(gss);
      editedSpec = gss.sequence;
      selectSourceOf(editedSpec);
      statusLine.setText(editedSpec.toString());
    } catch (FBEditParseException e) {
      writeException(e);
    }
  }

  //***************************************************************** ActionListener

  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    if (src == canvas.sheetFitItem)
      fitCanvas();
    else
    if (src == canvas.sheetLargerItem)
      growCanvas();
  }
  
  /**
   * Sizes the canvas to the viewport minus 4 pixels in each direction, so 600x400 becomes 596x396.
   * Unlike viewportResized, this can shrink the canvas.
   */
  private void fitCanvas() {
    Dimension sz = viewport.getSize();
    sz.width -= 4;
    sz.height -= 4;
    canvas.setPreferredSize(sz);
    viewport.invalidate();
    validate();
  }

  /**
   * Grows the canvas by half with integer division, so 596x396 becomes 894x594.
   */
  private void growCanvas() {
    Dimension sz = canvas.getPreferredSize();
    canvas.setPreferredSize(new Dimension(sz.width*3/2, sz.height*3/2));
    viewport.invalidate();
    validate();
  }

  /**
   * Called when FBJEditPanel's JScrollPane is resized.
   * Resizes the FBJGraphCanvas (the canvas
   * JScrollPane makes the canvas show its scroll bars if canvas smaller).
   */
  void viewportResized() {
    Dimension newsize = new Dimension();
    Dimension oldsize = canvas.getPreferredSize();
    Dimension vpsize = viewport.getSize();
    newsize.height = Math.max(oldsize.height, vpsize.height - 4);
    newsize.width = Math.max(oldsize.width, vpsize.width - 4);
    if (newsize.equals(oldsize))
      return;
    canvas.setPreferredSize(newsize);
    canvas.redrawAll(false);
    viewport.invalidate();
    validate();
  }

  //************************************************************** GraphListener

  public void handleGraphEvent(FBGraphEvent e) {
    // editedSpec is recorded for every event id, including ids not handled below.
    editedSpec = (FBESpec) e.getSource();
    switch (e.getID()) {
      case FBGraphEvent.DRAGGED:
	// The text is regenerated before selecting, so the highlighted lines match the moved element.
	updateText();
	selectSourceOf((FBESpec) e.getSource());
	break;
      case FBGraphEvent.SINGLE_CLICKED:
	FBESpec spec2 = (FBESpec) e.getSource();
	String status = spec2.toString();
	int n = status.indexOf('\n');
	// Only the first line of a multi-line description fits in the status line.
	statusLine.setText(n < 0 ? status : status.substring(0,n));
	selectSourceOf(spec2);
	break;
    }
  }

  public FBELibrarySpec getSpec() {
    return spec;
  }

  /**
   * The order matters. The text comes first so later selections find their lines, then the tree is
   * built and the canvas fitted. Selecting row 0 last fires valueChanged to show the first node.
   */
  public void setSpec(FBELibrarySpec spec) {
    this.spec = spec;
    updateText();
    FBJIndex.setupTree(navTree, spec);
    fitCanvas();
    navTree.setSelectionRow(0);
  }

  public void load(Reader input, boolean isXML) {
    statusLine.setText("READING INPUT...");
    // The input is read into the XML tab and parsed from that text, so the line numbers in parse
    // errors point into what is shown.
    bottomPane.setSelectedIndex(0);
    xmlTextArea.setText("");
    try {
      xmlTextArea.read(input, null);
      statusLine.setText("PARSING TEXT...");
      setSpec(FBELibrarySpec.load(new StringReader(xmlTextArea.getText()), 
                                  true));
    } catch (IOException e) {
      writeException(e);
    } catch (FBEditParseException e) {
      writeException(e);
    } catch (XMLException e) {
      writeException(e);
    }
  }

  /**
   * Unlike setSpec, this does not fit the canvas. If loading throws, spec keeps its previous
   * value.
   */
  public void parseSpec(String intext) {
    StringReader rdr = new StringReader(intext);
    try {
      spec = FBELibrarySpec.load(rdr, true);
      updateText();
      FBJIndex.setupTree(navTree, spec);
      navTree.setSelectionRow(0);
    } catch (IOException e) {
      writeException(e);
    } catch (FBEditParseException e) {
      writeException(e);
    } catch (XMLException e) {
      writeException(e);
    }
  }

  public String getFBDName() {
    return fbdName;
  }

  public void setFBDName(String fbdName) {
    this.fbdName = fbdName;
  }

  public void reparseSpec() {
    // The current spec is passed to FBELibrarySpec.remove before the XML text is parsed again.
    if (spec != null)
      FBELibrarySpec.remove(spec);
    parseSpec(xmlTextArea.getText());
  }

  /**
   * Static, so any text component can share the monospaced font, yellow selection and the
   * Shift+Delete, Ctrl+Insert and Shift+Insert clipboard keys.
   */
  public static void setup(JTextComponent comp) {
    comp.setFont(new Font("Monospaced", Font.PLAIN, 12));
    comp.setSelectionColor(Color.yellow);
    InputMap map = comp.getInputMap();
    map.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK), 
            "cut-to-clipboard");
    map.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK), 
            "copy-to-clipboard");
    map.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK), 
            "paste-from-clipboard");
  }

  public JTextArea getXmlTextArea() {
    return xmlTextArea;
  }

  /**
   * Returns the JTextArea that is currently active/visible (XML or src).
   */
  public JTextArea getCurrentTextArea() {
    // Tab 0 is the XML tab.
    return bottomPane.getSelectedIndex() == 0 ? xmlTextArea : srcTextArea;
  }

  /**
   * On the first call, this creates the table and adds it as a "Tags" tab. If reading the tags
   * fails, the old rows stay and the column widths are not recomputed.
   */
  public void updateTags(FBESystem sys) {
    if (tagTable == null) {
      tagTable = new JTable(new TagListModel(new TagList()));
      tagTable.setSelectionBackground(Color.yellow);
      tagTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      bottomPane.addTab("Tags", new JScrollPane(tagTable));
    }
    try {
      ((TagListModel) tagTable.getModel()).setElements(sys.getTags());
    } catch (XMLException e) {
      writeException(e);
      return;
    }
    ((TagListModel) tagTable.getModel()).updateColumnWidths(tagTable);
  }

  public JTable getTagTable() {
    return tagTable;
  }
  
  public Tag getSelectedTag() {
    // Returns null unless the Tags tab is the one showing.
    if (!isTagTableVisible())
      return null;
    return ((TagListModel) tagTable.getModel()).tagAt(tagTable.getSelectedRow());
  }

  public boolean isTagTableVisible() {
    if (tagTable == null)
      return false;
    int n = bottomPane.getSelectedIndex();
    if (n < 0) 
      return false;
    // The tab is recognized by its title, not by its index.
    return "Tags".equals(bottomPane.getTitleAt(n));
  }

  public JTabbedPane getTabbedPane() {
    return bottomPane;
  }
  
}
