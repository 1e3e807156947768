/*
 * Parses an interface list element whose children fill the lists of the given library spec. Event
 * and variable sections go to the spec's own lists, and socket and plug sections go to its FBD.
 * The element keeps no attributes or data of its own, so all parsed state lives in the spec.
 */
package fb.tools;

import fb.xml.FBElementImpl;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;

/**
 * An IEC 61499 class which represents all the interface items for
 * an FB Type or ResourceType.
 */
public class InterfaceList extends FBElementImpl
{
private FBELibrarySpec spec;


public InterfaceList(final FBELibrarySpec s)
{
	spec = s;
}


public String elementName()
{
	return "InterfaceList";
}


public String[] getAttributeNames()
{
	final String[] ans = {};
	return ans;
}


public boolean parseXMLKeyword(final String kw, final XMLTokenizer p) throws XMLException
{
	if (kw.equals("EventInputs"))
	{
		spec.getEventInputs().parseFrom(p, kw, "Event");
		return true;
	}

	if (kw.equals("EventOutputs"))
	{
		spec.getEventOutputs().parseFrom(p, kw, "Event");
		return true;
	}

	if (kw.equals("InputVars"))
	{
		spec.getVarInputs().parseFrom(p, kw, "VarDeclaration");
		return true;
	}

	if (kw.equals("OutputVars"))
	{
		spec.getVarOutputs().parseFrom(p, kw, "VarDeclaration");
		return true;
	}

	if (kw.equals("Sockets"))
	{
		spec.getFBD().getSockets().parseFrom(p, kw, "AdapterDeclaration");
		return true;
	}

	if (kw.equals("Plugs"))
	{
		spec.getFBD().getPlugs().parseFrom(p, kw, "AdapterDeclaration");
		return true;
	}

	// Any other child keyword is left to the superclass.
	return super.parseXMLKeyword(kw, p);
}


}
