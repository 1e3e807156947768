import fb.datatype.ANY;
import fb.tools.FBEInstance;
import fb.tools.FBELibrarySpec;
import fb.tools.FBEType;
import fb.tools.FBGraphEvent;
import fb.tools.FBGraphListener;
import fb.tools.FBLibrary;
import fb.tools.swing.FBJEditPanel;
import fb.xml.FBElementImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/** Class implementing a Function Block Language Viewer. */
public class FBViewer
	extends JApplet
	implements FBLibrary, FBGraphListener
{

	private final FBJEditPanel editPanel = new FBJEditPanel();

/** Method called by the library class to get a library element. 
* The common library directory is searched first, then the document base.
*@param sname Simple (unsuffixed) name of the element.
*@return Reader for the library element if found or <b>null</b> 
*        if not found or an error occurs.
*/
	public Reader getLibraryReader(String sname) {

		// Names are looked up with an ".xml" suffix, and the common directory wins over the
		// document base when both hold the element.
		String xname = sname + ".xml";

		// A null result here covers both "no common directory" and "element not there".
		Reader rdr = getLibraryReaderSuffixed(getDocCommon(), xname);
			if (rdr != null) return rdr;

		return getLibraryReaderSuffixed(getDocumentBase(), xname);
	}  

/** Method to provide access to the library element.
*@return The specification element created by the parser for the
*        library element.
*/
	public FBELibrarySpec getSpec() {
		return editPanel.getSpec();
	}

/** Method called by the Web Browser to initialize the viewer.
*/
	public void init() {

		editPanel.canvas.addGraphListener(this);
		editPanel.canvas.setPopup(new JPopupMenu());
		getContentPane().add(editPanel);
		// Places the divider 150 pixels above the bottom of the applet area.
		editPanel.setDividerLocation(getHeight()-150);

		// The viewer only displays, so checking is switched off before anything is loaded.
		FBELibrarySpec.setCheckingEnabled(false);
		FBELibrarySpec.library = this;
		FBElementImpl.setCheckBodyEnabled(false);
		// "mva;" is always registered; a missing "pkgs" parameter adds an empty list.
		ANY.addPackages("mva;");
		String pkgs = getParameter("pkgs");
		if (pkgs == null) pkgs = "";
		ANY.addPackages(pkgs);

		String flnm = getParameter("src");
		if (flnm == null)
		{
			// Without "src", the element name is the page file name minus its extension, e.g.
			// "/x/doc/lib/Pump.htm" gives "Pump".
			flnm = getDocumentBase().getPath();

			int slash = flnm.lastIndexOf('/');
			if (slash >= 0)
			{
				// A path ending in '/' gives an empty name.
				if (slash == flnm.length()-1) flnm = "";
				else flnm = flnm.substring(slash+1);
			}

			int dot = flnm.lastIndexOf('.');
			if (dot >= 0) flnm = flnm.substring(0, dot);
		}

		Reader rdr = getLibraryReader(flnm);
		// On failure the "fbd" parameter is never looked at.
		if (rdr == null) {
			JOptionPane.showMessageDialog(this,
				"Can't find library element " + flnm,
				"Missing file", JOptionPane.ERROR_MESSAGE);
			return;
		}
		editPanel.load(rdr, true);

		String fbd = getParameter("fbd");
		if (fbd == null) return;

		Vector path = new Vector(4);
		// Splits "fbd" on dots, e.g. "A.B" gives ["A","B"]; empty tokens such as in "A..B" are
		// dropped.
		StringTokenizer t = new StringTokenizer(fbd, ".");
		while (t.hasMoreTokens()) {
			path.addElement(t.nextToken());
		}
		editPanel.showFBD(path.toArray());
	}

/** Method to open the Web document associated with a component.
*@param cname Simple (unsuffixed) name of the component.
*/
	public void openComponent(String cname) {

		// Component pages use an ".htm" suffix, unlike library elements.
		cname = cname + ".htm";
		InputStream strm = null;

			URL theURL = null;
		try 
			{ theURL = new URL(getDocumentBase(), cname);
			// The stream is opened and closed only to prove the page exists before showing it; any
			// IOException, a malformed URL included, falls back to the common directory.
			strm = theURL.openStream(); strm.close();
			getAppletContext().showDocument(theURL, "_self"); }
		catch (IOException e) {

			theURL = getDocCommon();
			// With no common directory the first failure is reported.
			if (theURL == null) {
				editPanel.writeException(e);
				return;
			}

			try
				{ theURL = new URL(theURL, cname);
				strm = theURL.openStream(); strm.close();
				getAppletContext().showDocument(theURL, "_self"); }
			catch (IOException e2) {
				editPanel.writeException(e2);
			}
		}
	}

/** Graph event handler.
* Displays the appropriate Web document for a clicked component,
* or disables dragging on the canvas.
*@param e Event object.
*/
	public void handleGraphEvent(FBGraphEvent e) {

		switch (e.getID()) {
			case FBGraphEvent.DOUBLE_CLICKED:
				Object item = e.getSource();
				// Events without a source are ignored.
				if (item == null) return;
				if (item instanceof FBEInstance) {
					FBEInstance inst = (FBEInstance)item;
					// An instance shows the page of its type, a type shows its own page.
					openComponent(inst.getType());
				} else if (item instanceof FBEType) {
					FBEType type = (FBEType)item;
					openComponent(type.getName());
				}
				return;
			case FBGraphEvent.CONNECTION_STARTING:
				// Nothing in this class turns dragging back on.
				editPanel.canvas.setDragEnabled(false);
				return;
			default:
				return;
		}
	}

/** Dummy library method. */
	public File saveAsXML(String pkg, String filename, String txt) {return null;}

/** Dummy library method. */
	public File saveAsHTML(String path, String filename, String txt) {return null;}

/** Dummy library method. */
	public File saveAsJava (String pkg, String filename, String txt) {return null;}

/** Method to open a library element relative to a base directory.
*@param base Directory base URL.
*@param sname Suffixed name of the element.
*@return Reader for the element, or <b>null</b> if it cannot be opened.
*/
	private Reader getLibraryReaderSuffixed(URL base, String sname) {

		// Lets a null common directory pass straight through as "not found".
		if (base == null) return null;

		try {
			URL url = new URL(base, sname);
			// The reader uses the platform default charset; the caller owns and must close it.
			return new InputStreamReader(url.openStream());

		} catch (IOException x) {
			return null;
		}
	}

/** Method to get the URL of the common library directory.
* The URL is obtained by truncating the document base after <b>/doc/</b>
* and appending <b>common/</b>.
*@return Common library URL, or <b>null</b> if there is none.
*/
	private URL getDocCommon() {

		String base = getDocumentBase().toString();

		int index = base.indexOf("/doc/");
		if (index < 0) return null;

		try {
			return new URL(base.substring(0, index+5) + "common/");
		}
		catch (MalformedURLException e) {
			return null;
		}
	}

}
