/*
 * Holds a named algorithm whose body is either text (ST, Java or another language) or a diagram
 * (FBD or LD) kept in fbd, with the language choosing which. setLanguage keeps the two consistent:
 * any language change discards text and diagram and creates an empty diagram for FBD or LD.
 * Parsing takes the body element's keyword as the language and then stores the parsed diagram or
 * text. Emitting writes the body back as the matching XML element or as an ALGORITHM ...
 * END_ALGORITHM text block. uses and rename find variable names in text bodies by tokenizing and
 * delegate to the diagram otherwise.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * <em>FBEAlgorithm</em> represents an algorithm, which is a named
 * entity in FBE and IEC 61499.  An <em>FBEAlgorithm</em> contains
 * the name of the algorithm and other information, including the text of
 * the algorithm implementation in the selected language.
 */

public class FBEAlgorithm extends FBENamedSpec {
    private String text = "";
    private FBEFBD1131 fbd;
    /**
     * Defaults to ST with empty text and no diagram.
     */
    private String language = "ST";

    public String[] getAttributeNames() {
	String[] ans= { "Name", "Comment"};
	return ans;
    }

    public String elementName() { return "Algorithm"; }
    public String keyword() { return "ALGORITHM"; }
    public boolean hasElements() { return true; }

    public FBEFBD1131 getFBD() { return fbd; }
    public String getLanguage() { return language; }
    public String getText() { return text; }
    
    /**
     * Empty only when there is no text and the diagram is absent or empty.
     */
    public boolean isEmpty() {
	if ((fbd != null && !fbd.isEmpty())
	    || !text.equals(""))
	    return false;
	return true;
    }
    
    /**
     * Unknown languages get the default icon; Java is matched ignoring case, the others exactly.
     */
    public void addChoices(FBIndex choices) {
	String lang= getLanguage();
	String icon= "default";
	if (lang.equals("FBD"))
	    icon= "fbnw";
	else if (lang.equals("LD"))
	    icon= "ld";
	else if (lang.equals("ST"))
	    icon= "st";
	else if (lang.equalsIgnoreCase("Java"))
	    icon= "java";
	choices.add(this, icon);
    }

    public void checkIn(FBELibrarySpec spec) throws XMLException, IOException {
	if (getFBD() != null)
	    getFBD().checkIn(spec);
    }

    public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException {
	// The language is set from the keyword first, which clears any previous text and diagram
	// before the new body is stored.
	setLanguage(kw);
	if (kw.equals("FBD")) {
	    FBEFBD1131 parsed = new FBEFBD1131();
	    parsed.parseFrom(p);
	    // Replaces the empty diagram that setLanguage just created with the parsed one.
	    setFBD(parsed);
	    return true;
	} else if (kw.equals("ST")) {
	    FBEST st = new FBEST();
	    st.parseFrom(p);
	    setText(st.getAttribute("Text"));
	    return true;
	} else if (kw.equals("LD")) {
	    FBELD ld = new FBELD();
	    ld.parseFrom(p);
	    setFBD(ld);
	    return true;
	} else if (kw.equals("Other")) {
	    FBEOther ot = new FBEOther();
	    ot.parseFrom(p);
	    // Setting the real language here clears the text again, so the text has to be set after
	    // it.
	    setLanguage(ot.getAttribute("Language"));
	    setText(ot.getAttribute("Text"));
	    return true;
	}
	else return super.parseXMLKeyword(kw, p);
    }

    private void setFBD(FBEFBD1131 newFbd) {
	fbd = newFbd;
    }

    public void setLanguage(String newLanguage) {
	// An unchanged language returns early and keeps the body; any change wipes text and diagram.
	// Any casing of "java" is stored as "Java", so later exact "Java" checks match.
	if (language.equals(newLanguage))
	    return;
	language = (newLanguage.equalsIgnoreCase("JAVA"))?"Java":newLanguage;
	text = "";
	fbd = null;
	if (language.equals("FBD"))
	    fbd = new FBEFBD1131();
	else if (language.equals("LD"))
	    fbd = new FBELD();
    }
    
    public void setText(String newText) {
	text = newText;
    }
    
    public boolean uses(FBEEvent evt) {
	// Only FBD diagrams are checked for events; LD and text bodies report false.
	if (language.equals("FBD")
	    && getFBD().uses(evt)) {
	    return true;
	}
	return false;
    }
    
    public boolean uses(FBEVariable var) {
	
	String vname= var.getName();
	
	if (language.equals("FBD")) {
	    return getFBD().uses(var);
	} else if (language.equals("LD")) {
	    return ((FBELD)getFBD()).uses(var);
	} else if (language.equals("ST") || language.equals("Java")) {
	    // Delimiters are returned as tokens so that pred can hold a preceding "."; e.g. in "x :=
	    // s.x + 1" with variable x, the first x matches and the x after the dot is ignored.
	    // Matching is exact and case sensitive, and words inside string literals are tokens too.
	    StringTokenizer tokens= new StringTokenizer(getText(), " &():=[]+-*/><;\n\r\t\"'{}.", true);
	    String pred= "";
	    while (tokens.hasMoreTokens()) {
		String tok= tokens.nextToken();
		// a token following '.' is a field, not a variable
		if (!pred.equals(".") && tok.equals(vname))
		    return true; 
		pred= tok;
	    }
	    return false;

	} else {
	    // to do: check other languages
	    return false;
	}
    }
    
    public void rename(FBEVariable var, String oldname) {
	
	String newname= var.getName(); 
	
	if (language.equals("FBD")) {
	    getFBD().rename(var, oldname);
	} else if (language.equals("LD")) {
	    ((FBELD)getFBD()).rename(oldname, newname);
	} else if (language.equals("ST") || language.equals("Java")) {
	    StringTokenizer tokens= new StringTokenizer(getText(), " &():=[]+-*/><;\n\r\t\"'{}.", true);
	    String pred= "";
	    StringBuffer buf= new StringBuffer(getText().length()+newname.length());
	    while (tokens.hasMoreTokens()) {
		String tok= tokens.nextToken();
		// Every token, delimiters included, is appended back, so only whole-token matches change;
		// e.g. renaming a to b turns "a:=a+1" into "b:=b+1".
		buf.append((!pred.equals("."))&&(tok.equals(oldname)) ? newname : tok);
		pred= tok;
	    }
	    setText(buf.toString());
	} else {
	    // to do: check other languages
	}
    }
    
    public void rename(FBEInstance inst, String oldname) {
	// Instance renames apply only to FBD bodies.
	if (getLanguage().equals("FBD")) {
	    fbd.rename(inst, oldname);
	}
    }
    
    public void emit(FBLineWriter p)	{
	super.emit(p);
	
	p.print("ALGORITHM ");
	p.print(getName());
	p.print(" IN ");
	p.print(getLanguage());
	p.print(" :");
	emitComment(p);
	
	// A non-empty diagram is written instead of text; otherwise the text is copied line by line,
	// so each line ending is rewritten by println.
	FBEFBD1131 afbd= getFBD();
	if (afbd != null && !afbd.isEmpty()) {
	    afbd.emit(p);
	} else {
	    
	    LineNumberReader rdr=
		new LineNumberReader(
					     new StringReader(getText()));
	    try {
		String line= rdr.readLine();
		while (line != null) {
		    p.println(line);	
		    line= rdr.readLine();
		}
	    }	catch(IOException e) { }
	}
	p.println("END_ALGORITHM");
    }
    
    /**
     * Two algorithms are equal when their serialized XML forms are identical.
     */
    public boolean equals(Object obj) {
	if (	obj instanceof FBEAlgorithm &&
	     toXMLString().equals(((FBEAlgorithm)obj).toXMLString()))
	    return true;
	return false;
    }

    public void emitXMLBody(XMLWriter p, String fill) {
	// FBD and LD both write the diagram; ST wraps the text in an FBEST, and every other language,
	// Java included, is written as an FBEOther carrying language and text.
	if (language.equals("FBD") || language.equals("LD"))
	    fbd.emitXML(p, fill);
	else if (language.equals("ST"))
	    new FBEST(text).emitXML(p, fill);
	else
	    new FBEOther(language, text).emitXML(p, fill);
    }

    public FBElement copy() {
	FBEAlgorithm ans = (FBEAlgorithm) super.copy();
	// setLanguage on the copy resets its text and diagram whenever the language differs from the
	// copy's current one.
	ans.setLanguage(getLanguage());
	return ans;
    }

    public void copyFrom(FBElement e) {
	if (!(e instanceof FBEAlgorithm)) return;
	super.copyFrom(e);
	setLanguage(((FBEAlgorithm)e).getLanguage());
    }

    protected boolean elementsEqual(FBElement element) {
	// The cast expects an FBEAlgorithm argument; diagrams are compared with equals, and a null
	// diagram equals only another null.
	FBEAlgorithm alg = (FBEAlgorithm) element;
	if (super.elementsEqual(element)
	    && language.equals(alg.language)
	    && text.equals(alg.text)
	    && (fbd == null ? alg.fbd == null : fbd.equals(alg.fbd)))
	    return true;
	return false;
    }

}
