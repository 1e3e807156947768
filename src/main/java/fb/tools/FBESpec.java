package fb.tools;

import fb.xml.FBElement;
import fb.xml.FBElementImpl;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;

/** Base class for all types of specification elements. */

public abstract class FBESpec extends FBElementImpl {

  private int srcline = -1;     // source line of definition; set by emit()
  protected FBENamedList parameters = null;
  private float x = -1.0f;      // default for elements without geometry
  private float y = -1.0f; 

  protected boolean checkAttribute( int index, String aname, String value ) {

    if (aname.equals("Comment")) return true;

    // Any empty value passes, so an empty x or y leaves the stored coordinate unchanged.
    if (value.length() == 0) return true; // unused attributes

    if (aname.equals("x")) {
      // The check also stores the parsed coordinate in the field; an unparsable number rejects the
      // attribute.
      try { setX(Float.valueOf(value)); return true; }
      catch (Exception e) { return false; }
    }

    if (aname.equals("y")) {
      try { setY(Float.valueOf(value)); return true; }
      catch (Exception e) { return false; }
    }

    return true;
  }

  /** Run the inherited attribute check, bypassing any override. */
  public void checkAttributesNX() throws XMLException {
    super.checkAttributes();
  }

  /** Record the line at which an FBE element is printed, via its
      line-writer. */
  public void emit(FBLineWriter p) {
    // This records the writer's current line before subclasses print, so srcline is the line on
    // which the element starts.
    setSrcline(p.getline());
  }

  public void emitComment( FBLineWriter p ) {
    String c = "";
    // If the comment cannot be read it counts as empty, and only the line break is written.
    try {
      c = getComment();
    }
    catch (Exception e) { }
    if (c.length() > 0) {
      p.print(" (* ");
      p.print(c);
      p.print(" *)");
    }
    p.println();
  }

  public void emitXMLAttribute( XMLWriter p, String aname, String aval ) {
    // A negative coordinate means "no geometry", so the attribute is omitted; otherwise the field
    // value is written rather than aval.
    if (aname.equals("x")) {
      if (getX() >= 0)
        super.emitXMLAttribute(p, aname, format(getX()));
    }
    else if (aname.equals("y")) {
      if (getY() >= 0)
        super.emitXMLAttribute(p, aname, format(getY()));
    }
    else
      super.emitXMLAttribute(p, aname, aval);
  }

  /** Look up an embedded FBD by name.  This default always throws,
      since the element cannot contain FBDs. */
  public FBEFBD1131 fbdNamed( String fbdname ) throws XMLException {
    throwBadFBD(fbdname);
    return null;
  }

  /** Throw an exception indicating that an FBD element of the given
      name cannot occur embedded in the current context. */
  public void throwBadFBD( String fbdname ) throws XMLException {
    throw new XMLException(this, "INVALID FBD NAME: "+fbdname);
  }

  public static String format( float n ) {
    // Values are rounded to zero or clamped, e.g. -0.0005 gives "0.0", 1234567 gives "1000000" and
    // 12.5 gives "12.5".
    if (Math.abs(n) <= 0.001)
      return "0.0";
    else if (Math.abs(n) > 999999)
      return n > 0 ? "1000000" : "-1000000";
    return Float.toString(n);
  }

  public String getAttribute( String attName ) throws XMLException {

    // x and y are taken from the fields and written back as attributes.

    String att = "";
    if (attName.equals("x")) {
      att = format(this.x);
      // Reading x stores the formatted text back, and setAttribute re-parses it, so a field of
      // 1.5e7 becomes 1000000 after this call.
      setAttribute("x", att);
      return att;
    }

    if (attName.equals("y")) {
      att = format(this.y);
      setAttribute("y", att);
      return att;
    }

    return super.getAttribute(attName);
  }

  public String[] getAttributeNames() {
    String[] ans = { "Comment", "x", "y" };
    return ans;
  }

  public String getComment() {
    return getAttributeNoException("Comment");
  }

  /** Return the line number at which this FBE element was printed. */
  public int getSrcline() {
    return srcline;
  }

  /** Return x-coordinate at which this named element will be drawn. */
  public float getX() {
    return x;
  }

  /** Return y-coordinate at which this named element will be drawn. */
  public float getY() {
    return y;
  }

  public String keyword() {
    return "";
  }

  public String label() {
    return "";
  }

  /** The second line of a two-line label; defaults to empty string. */
  public String label2() {
    return "";
  }

  public boolean needsLayout() {
    // Only x is tested; the default of -1 marks an element that has no position yet.
    return getX() < 0;
  }

  /** Clear all attributes and reset the source line. */
  protected void resetElements() {
    resetAttributes();
    // After a reset srcline is 0, not the initial -1.
    srcline = 0;
  }

  /** Set an attribute.  This redefinition handles the x- and
      y-coordinates specially. */
  public void setAttribute( String attName, String attValue )
    throws XMLException {

    if (attName.equals("x")) {
      try {
        x = Float.valueOf(attValue);
      }
      catch (Exception e) {
        // An unparsable coordinate becomes -1, so the element needs layout, but the raw text is
        // still stored below.
        x = -1;
      }
    }
    else if (attName.equals("y")) {
      try {
        y = Float.valueOf(attValue);
      }
      catch (Exception e) {
        y = -1;
      }
    }

    super.setAttribute(attName, attValue);
  }

  public void setComment( String newComment ) {
    setAttributeNoException("Comment", newComment);
  }

  /** Set the line at which this element is printed or is intended to
      be printed. */
  public void setSrcline( int newSrcline ) {
    srcline = newSrcline;
  }

  /** Set x-coordinate at which this named element will be drawn. */
  public void setX( float newX ) {
    x = newX;
  }

  /** Set y-coordinate at which this named element will be drawn. */
  public void setY( float newY ) {
    y = newY;
  }

  /** Throw a FBEditParseException if the string is not an IEC
      identifier. */
  protected void testID( String s ) throws FBEditParseException {
    if (! XMLTokenizer.isIECidentifier(s))
      throw new FBEditParseException(this, "NOT AN IEC IDENTIFIER: "+s);
  }

  /** Defaults to the keyword. */
  public String toString() {
    return keyword();
  }

  /** Return an IEC FB source description for this element. */
  public String toSourceString() {
    FBLineWriter w = new FBLineWriter();
    emit(w);
    return w.toString();
  }

  public FBElement copy() {
    FBESpec ans = (FBESpec)super.copy();
    ans.x = x;
    ans.y = y;
    // Parameters are copied one by one; addParameter drops them if the copy has no parameter list.
    if (hasParameters()) {
      Enumeration e = parameters.elements();
      while (e.hasMoreElements())
        ans.addParameter((FBEParameter)((FBEParameter)e.nextElement()).copy());
      return ans;
    }
    return ans;
  }

  /** Get my parameter list. */
  public FBENamedList getParameters() {
    return parameters;
  }

  public boolean hasParameters() {
    return (parameters != null) && !parameters.isEmpty();
  }

  public void addParameter( FBEParameter p ) {
    // Without a list the parameter is silently ignored; only subclasses that create the list can
    // hold parameters.
    if (parameters != null)
      parameters.addElement(p);
  }

  public boolean parseXMLKeyword( String kw, XMLTokenizer p )
    throws XMLException {
    // Parameter children are parsed here only when a list exists; otherwise the keyword goes to
    // the base parser.
    if ((parameters != null) && kw.equals("Parameter")) {
      FBEParameter par = new FBEParameter();
      par.parseFrom(p);
      addParameter(par);
      return true;
    }
    return super.parseXMLKeyword(kw, p);
  }

  public void emitParameters( FBLineWriter p, String term ) {
    if (!hasParameters() || parameters.isEmpty()) {
      p.print(term);
      emitComment(p);
    }

    else {
      // For parameters A and B with term ";" this prints "(", then "    A," and "    B);", each
      // followed by its comment.
      p.print('(');
      emitComment(p);
      Enumeration e = getParameters().elements();
      while (e.hasMoreElements()) {
        p.print("    ");
        FBEParameter par = (FBEParameter)e.nextElement();
        par.emit(p);
        p.print(e.hasMoreElements() ? "," : (")"+term));
        par.emitComment(p);
      }
    }
  }

  public boolean equals( Object element ) {
    if (!super.equals(element))
      return false;
    FBESpec spc = (FBESpec)element;
    // Parameter lists compare regardless of order: the sizes must match and each of ours must be
    // contained in the other.
    if (!hasParameters())
      return !spc.hasParameters();
    else if (!spc.hasParameters())
      return false;
    else if (parameters.size() != spc.parameters.size())
      return false;
    else {
      Enumeration e = parameters.elements();
      while (e.hasMoreElements())
        if (! spc.parameters.contains(e.nextElement()))
          return false;
    }
    return true;
  }

  public void emitXMLHeader( XMLWriter p, String fill ) {
    super.emitXMLHeader(p, fill);

    if (!hasParameters()) return;

    // Parameter elements are indented two spaces deeper than the header.
    fill = fill + "  ";

    // <Parameter <Attribs>/>

    Enumeration e = parameters.elements();
    while (e.hasMoreElements()) {
      FBEParameter par = (FBEParameter)e.nextElement();
      par.emitXML(p, fill);
    }
  }

  /** Set the value of the parameter having the indicated name, adding
      the parameter if it is not yet present. */
  public void updateParameter( String pname, String pval ) {
    // This does nothing when there is no list; a new parameter gets an empty third argument.
    if (parameters == null)
      return;
    FBEParameter p2 = (FBEParameter)parameters.elementNamed(pname);
    if (p2 != null)
      p2.setValue(pval);
    else
      parameters.addElement(new FBEParameter(pname, pval, ""));
  }
}
