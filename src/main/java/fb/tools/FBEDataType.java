/*
 * Represents a data type declaration that holds one subtype object chosen while parsing XML, and
 * answers type questions by checking which subtype class it holds. parseXMLKeyword creates the
 * subtype from the element keyword and lets it parse its own element. emit writes a TYPE ...
 * END_TYPE text block, and emitXMLBody writes the ASN.1 tag followed by the subtype. Queries such
 * as getArraySize, getRange and getEnumValues return -1 or fresh empty objects when the subtype is
 * of another kind, and rtBaseClass derives a runtime base class name from the same checks.
 */
package fb.tools;

import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

public class FBEDataType extends FBELibrarySpec {
    /**
     * Starts as a fresh tag, so emitXMLBody and the ASN1Tag parse branch can use it before any tag
     * has been read.
     */
    private ASN1Tag asn1Tag = new ASN1Tag();
    /**
     * Null until a subtype keyword is parsed; emit, emitXMLBody, getBaseType and resetElements
     * check for null before using it.
     */
    private FBESubType subtype;

    @Override
    public String elementName() {
        return "DataType";
    }

    @Override
    public void emit(FBLineWriter lineWriter) {
        setSrcline(lineWriter.getline());
	lineWriter.print("TYPE " + getName() + " :");
	emitComment(lineWriter);
	if (subtype != null)
	    subtype.emit(lineWriter);
	lineWriter.println("END_TYPE");
    }

    @Override
    public void emitXMLBody(XMLWriter xmlWriter, String fill) {
	getASN1Tag().emitXML(xmlWriter, fill);
	if (subtype != null)
	    subtype.emitXML(xmlWriter, fill);
    }

    @Override
    public boolean generatesJava() {
	return true;
    }

    public int getArraySize() {
	// -1 means the type is not an array.
	return subtype instanceof ArrayType
	    ? ((ArrayType)subtype).getArraySize()
	    : -1;
    }
    public ASN1Tag getASN1Tag() { return asn1Tag; }

    @Override
    public void setASN1Tag(ASN1Tag newtag) {
	asn1Tag = newtag;
    }

    @Override
    public String getBaseType() {
	// An empty string stands for a type whose subtype has not been parsed yet.
	return subtype == null ? "" : subtype.getBaseType();
    }
    public FBENamedList getEnumValues() {
	if (isEnumeratedType())
	    return ((EnumeratedType)subtype).getEnumValues();
	return new FBENamedList(0);
    }
    public String getInitValue() {
	return subtype.getInitialValue();
    }

    public Subrange getRange() {
	if (isSubrangeType())
	    return ((SubrangeType)subtype).getRange();
	else 
	    return new Subrange();
    }

    @Override
    public FBESubType getSubtype() {
        return subtype;
    }

    public boolean isArrayType() {
	return subtype instanceof ArrayType;
    }

    public boolean isDDType() {
	return subtype instanceof DirectlyDerivedType;
    }
    public boolean isEnumeratedType() {
	return subtype instanceof EnumeratedType;
    }

    /**
     * Structured-ness comes from having input variables, not from the subtype's class.
     */
    public boolean isStructuredType() {
        return !getVarInputs().isEmpty();
    }

    public boolean isSubrangeType() {
	return subtype instanceof SubrangeType;
    }

    @Override
    public String keyword() { return  "TYPE"; }


    @Override
    public boolean parseXMLKeyword(String kw, XMLTokenizer tokenizer)
	throws XMLException 
    {
	// An InterfaceList element is refused through the tokenizer's bad-keyword handler.
	if (kw.equals("InterfaceList"))
	    tokenizer.throwBadKeyword(kw);
	else if (kw.equals("ASN1Tag"))
	    getASN1Tag().parseFrom(tokenizer);
	else {
	    // Each recognised subtype keyword replaces any earlier subtype; StructuredType is given
	    // this spec as its owner.
	    if (kw.equals("DirectlyDerivedType"))
		subtype = new DirectlyDerivedType();
	    else if (kw.equals("EnumeratedType"))
		subtype = new EnumeratedType();
	    else if (kw.equals("SubrangeType"))
		subtype = new SubrangeType();
	    else if (kw.equals("ArrayType"))
		subtype = new ArrayType();
	    else if (kw.equals("StructuredType"))
		subtype = new StructuredType(this);
	    // The newly built subtype parses its own element; the superclass sees the keyword only
	    // when subtype is still null.
	    if (subtype != null) 
		subtype.parseFrom(tokenizer);
	    else
		return super.parseXMLKeyword(kw, tokenizer);
	}
	return true;
    }

    @Override
    protected void resetElements() {
	super.resetElements();
	if (subtype != null)
	    subtype.resetElements();
    }

    /**
     * Structured is tested first, so a type with input variables yields StructuredData whatever
     * its subtype. Directly derived and subrange types return the subtype's base type name, for
     * example the name of the type they derive from.
     */
    public String rtBaseClass() {
	if (isStructuredType())
	    return "StructuredData";
        if (isEnumeratedType())
	    return "EnumeratedData";
        if (isDDType() || isSubrangeType())
	    return subtype.getBaseType();
        if (isArrayType())
	    return "ARRAY";
        return "ANY";
    }
 
    public String xmlFileType() { return  "dtp"; }

    public void addProperties(FBIndex choices) {
        super.addProperties(choices);
        choices.add("ASN.1 Tag");
    }
}
