/*
 * Represents a STRUCT type whose members are the parent data type's input variable list, so
 * parsing and emitting work on that shared list. VarDeclaration children are parsed into new
 * variables and appended to it. emit prints them between STRUCT and END_STRUCT, and emitXMLBody
 * writes each one as XML.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;

/**
 * An IEC 61499 class which represents a type declaration.
 */
public class StructuredType extends FBESubType
{
private FBENamedList vars = new FBENamedList(8);
private FBEDataType parent;


public StructuredType(final FBEDataType parent)
{
	this.parent = parent;
	// Replaces the fresh list with the parent's own, so members added here also appear among the
	// parent's inputs.
	vars = parent.getVarInputs();
}


protected boolean elementsEqual(final FBElement element)
{
	// The cast expects the other element to be a StructuredType.
	final StructuredType st = (StructuredType)element;

	if (   super.elementsEqual(element)
		&& parent.equals(st.parent)
		&& vectorsEqual(vars, st.vars))
	{
		return true;
	}

	return false;
}


public void emit(final FBLineWriter p)
{
	p.print("STRUCT");
	emitComment(p);

	for (final Enumeration e = vars.elements(); e.hasMoreElements(); )
	{
		((FBEVariable)e.nextElement()).emit(p);
	}

	p.println("END_STRUCT;");
}


public void emitXMLBody(final XMLWriter p, final String fill)
{
	for (final Enumeration e = vars.elements(); e.hasMoreElements(); )
	{
		((FBENamedSpec)e.nextElement()).emitXML(p, fill);
	}
}


public String[] getAttributeNames()
{
	final String[] ans = {"Comment"};

	return ans;
}


public boolean hasElements()
{
	return true;
}


public boolean parseXMLKeyword(final String kw, final XMLTokenizer p) throws XMLException
{
	if (kw.equals("VarDeclaration"))
	{
		final FBEVariable ev = new FBEVariable();

		ev.parseFrom(p);
		vars.add(ev);
		return true;
	}

	return super.parseXMLKeyword(kw, p);
}


}
