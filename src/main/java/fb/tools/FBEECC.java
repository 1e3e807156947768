/*
 * Holds an execution control chart as a list of named states and a list of transitions, and writes
 * it both as a line-based text block and as an XML body. States and transitions are added through
 * the add methods or read from `ECState` and `ECTransition` XML elements. Queries and renames are
 * split by event direction: input events and variables are looked up in the transitions, while
 * output events and algorithms are looked up in the states.
 */
package fb.tools;

import fb.xml.FBElement;
import fb.xml.XMLException;
import fb.xml.XMLTokenizer;
import fb.xml.XMLWriter;

import java.util.Enumeration;
import java.util.Vector;

public class FBEECC extends FBESpec
{
	/**
	 * Transitions in insertion order; the raw `Vector` and `FBENamedList` both start with room for
	 * 4 entries and grow as needed.
	 */
	private Vector		transitions;
	private FBENamedList	states;

	public FBEECC()
	{
		transitions = new Vector(4);
		states = new FBENamedList(4);
	}

	public void addState(FBEState newState)
	{
		states.addElement(newState);
	}

	public void addTransition(FBETransition newTran)
	{
		transitions.addElement(newTran);
	}

	/**
	 * Only the states are checked against the type; transitions are not visited, and the first
	 * state that throws stops the loop.
	 */
	public void checkIn(FBEType fbtype) throws FBEditParseException
	{
		Enumeration es = enumStates();
		while ( es.hasMoreElements() )
		{
			FBEState s = (FBEState)es.nextElement();
			s.checkIn(fbtype);
		}
	}

	public String elementName()
	{
		return "ECC";
	}

	protected boolean elementsEqual(FBElement element)
	{
		FBEECC ecc = (FBEECC)element;
		if ( super.elementsEqual(element)
				&& vectorsEqual(states, ecc.states)
				&& vectorsEqual(transitions, ecc.transitions))
			return true;
		else
			return false;
	}

	/**
	 * The superclass output is always written, but with zero states nothing else follows, not even
	 * existing transitions, because `isEmpty` looks only at states.
	 */
	public void emit(FBLineWriter p)
	{
		super.emit(p);
		if ( isEmpty() )
			return;
		p.println("EC_STATES");
		for (Enumeration e = enumStates(); e.hasMoreElements(); )
		{
			FBEState s = (FBEState)e.nextElement();
			s.emit(p);
		}
		p.println("END_STATES");
		p.println("EC_TRANSITIONS");
		for (Enumeration e = enumTransitions(); e.hasMoreElements(); )
		{
			FBETransition t = (FBETransition)e.nextElement();
			t.emit(p);
		}
		p.println("END_TRANSITIONS");
	}

	/**
	 * Every state is written before any transition, keeping both groups in their list order.
	 */
	@Override
	public void emitXMLBody(XMLWriter p, String fill)
	{
		for (Enumeration e = enumStates(); e.hasMoreElements(); )
		{
			((FBEState)e.nextElement()).emitXML(p, fill);
		}
		for (Enumeration e = enumTransitions(); e.hasMoreElements(); )
		{
			((FBETransition)e.nextElement()).emitXML(p, fill);
		}
	}

	public Enumeration enumStates()
	{
		return states.elements();
	}

	public Enumeration enumTransitions()
	{
		return transitions.elements();
	}

	public String[] getAttributeNames()
	{
		String[] names = {};
		return names;
	}

	@Override
	protected String[] getDefaultAttributes()
	{
		String[] defaults = {};
		return defaults;
	}

	public FBENamedList getStates()
	{
		return states;
	}

	public Vector getTransitions()
	{
		return transitions;
	}

	/**
	 * Always reports child content, even when both lists are empty.
	 */
	public boolean hasElements()
	{
		return true;
	}

	public boolean isEmpty()
	{
		return states.isEmpty();
	}

	public boolean needsLayout()
	{
		for (Enumeration e = enumStates(); e.hasMoreElements(); )
		{
			FBEState s = (FBEState)e.nextElement();
			if (s.needsLayout())
				return true;
		}
		return false;
	}

	/**
	 * Returns true when the keyword was consumed here; any other keyword goes to the superclass,
	 * whose result is returned unchanged.
	 */
	public boolean parseXMLKeyword(String kw, XMLTokenizer p) throws XMLException
	{
		if (kw.equals("ECState"))
		{
			FBEState newstate = new FBEState();
			newstate.parseFrom(p);
			states.add(newstate);
			return true;
		}
		else if (kw.equals("ECTransition"))
		{
			FBETransition newtran = new FBETransition();
			newtran.parseFrom(p);
			transitions.addElement(newtran);
			return true;
		}
		return super.parseXMLKeyword(kw, p);
	}

	/**
	 * Looks the state up by name in the named list and casts the result, so the lookup's return
	 * for an unknown name passes straight through.
	 */
	public FBEState stateNamed(String s)
	{
		return (FBEState)getStates().elementNamed(s);
	}

	/**
	 * An input event can only appear in transitions and an output event only in states, so just
	 * one list is scanned, stopping at the first match.
	 */
	public boolean uses(FBEEvent evt, boolean isInput)
	{
		if ( isInput )
		{
			for (Enumeration e = transitions.elements(); e.hasMoreElements(); )
			{
				FBETransition trans = (FBETransition)e.nextElement();
				if ( trans.uses(evt) )
					return true;
			}
			return false;
		}
		else
		{
			for (Enumeration e = states.elements(); e.hasMoreElements(); )
			{
				FBEState state = (FBEState)e.nextElement();
				if ( state.uses(evt) )
					return true;
			}
			return false;
		}
	}

	/**
	 * Variables are checked only in transitions; states are never consulted.
	 */
	public boolean uses(FBEVariable var)
	{
		for (Enumeration e = transitions.elements(); e.hasMoreElements(); )
		{
			FBETransition trans = (FBETransition)e.nextElement();
			if ( trans.uses(var) )
				return true;
		}
		return false;
	}

	public boolean uses(FBEAlgorithm alg)
	{
		for (Enumeration e = states.elements(); e.hasMoreElements(); )
		{
			FBEState state = (FBEState)e.nextElement();
			if ( state.uses(alg) )
				return true;
		}
		return false;
	}

	/**
	 * Uses the same direction split as `uses`, but visits every element rather than stopping
	 * early, so each reference to the old name is updated.
	 */
	public void rename(FBEEvent evt, String oldname, boolean isInput)
	{
		if ( isInput )
		{
			for (Enumeration e = transitions.elements(); e.hasMoreElements(); )
			{
				FBETransition trans = (FBETransition)e.nextElement();
				trans.rename(evt, oldname);
			}
		}
		else
		{
			for (Enumeration e = states.elements(); e.hasMoreElements(); )
			{
				FBEState state = (FBEState)e.nextElement();
				state.rename(evt, oldname);
			}
		}
	}

	public void rename(FBEVariable var, String oldname)
	{
		for (Enumeration e = transitions.elements(); e.hasMoreElements(); )
		{
			FBETransition trans = (FBETransition)e.nextElement();
			trans.rename(var, oldname);
		}
	}
}
