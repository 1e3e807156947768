package fb.tools;

import fb.xml.XMLTokenizer;

import java.util.StringTokenizer;

/**
 * Model <ECTransition ...> with its Source, Destination, Condition,
 * Comment, x and y attributes.
 */
public class FBETransition extends FBESpec
{
  protected boolean checkAttribute(int i, String aname, String value)
  {
  	if (i < 2)
  	{
  		if (!XMLTokenizer.isIECidentifier(value))
  			return false;
  	}
  	else
      return super.checkAttribute(i, aname, value);
    return true;
  }
  
  /** Symbols that may occur in the Condition */
  public static final String DELIMS = " &()<=>+-*/";
  /**
   * Initialize a new Transition Object.
   */
  public FBETransition()
  {
    super();
  }



  /* (non-Javadoc)
   * @see fb.xml.FBElementImpl#elementName()
   */
  public String elementName()
  {
    return "ECTransition";
  }

  /* (non-Javadoc)
   * @see fb.tools.CodeWriter#emit(fb.tools.FBLineWriter)
   */
  public void emit(FBLineWriter p)
  {
    super.emit(p);
    p.print("    ");
    p.print(getSrc());
    p.print(" TO ");
    p.print(getDestinationName());
    p.print(" := ");
    p.print(getCondition());
    p.print(";");
    emitComment(p);
  }

  /* (non-Javadoc)
   * @see fb.xml.FBElementImpl#getAttributeNames()
   */
  public String[] getAttributeNames()
  {
    String[] ans = {
        "Source", "Destination", "Condition", "Comment", "x", "y", };
    return ans;
  }

  /**
   * Return the Condition for this transition.
   */
  public String getCondition()
  {
    return getAttributeNoException("Condition");
  }

  /**
   * Return the name of the target state for this transition.
   */
  public String getDestinationName()
  {
    return getAttributeNoException("Destination");
  }

  /**
   * Return the state name out of which this transition must leave.
   */
  public String getSrc()
  {
    return getAttributeNoException("Source");
  }

  /**
   * Set the state out of which this transition must leave.
   */
  public void setSrc(String value)
  {
    setAttributeNoException("Source", value);
  }

  /* (non-Javadoc)
   * @see fb.tools.FBESpec#keyword()
   */
  public String keyword()
  {
    return "EC_TRANSITION";
  }

  /* (non-Javadoc)
   * @see fb.tools.FBESpec#label()
   */
  public String label()
  {
    return getCondition();
  }

  /**
   * Set the Condition for this transition.
   */
  public void setCondition(String value)
  {
    setAttributeNoException("Condition", value);
  }

  /**
   * Set the state name to which this transition goes.
   */
  public void setDestinationName(String value)
  {
    setAttributeNoException("Destination", value);
  }

  /**
   * String representation includes src and destination.
   * In emit, src and destination are emitted explicitly.
   */
  public String toString()
  {
    return super.toString() + ' ' + getSrc() + " TO " + getDestinationName();
  }

  /**
   * Say whether this transition depends on the firing of evt.
   */
  public boolean uses(FBEEvent evt)
  {
    String ename = evt.getName();
    String cond = getCondition().trim();
    if (!cond.equals(ename) &&
        !cond.startsWith(ename+' ') &&
        !cond.startsWith(ename+'&'))
      return false;
    return true;
  }

  /**
   * Say whether this transition depends on the value of var.
   */
  public boolean uses(FBEVariable var)
  {
    String vname = var.getName();
    StringTokenizer t = new StringTokenizer(getCondition(), DELIMS, false);
    while (t.hasMoreTokens())
      if (t.nextToken().equals(vname))
        return true;
    return false;
  }

  /**
   * Change all references to evt.oldname to the new name instead.
   * NB: This would be more convenient if evt knew its old name.
   */
  public void rename(FBEEvent evt, String oldname)
  {
    String cond = getCondition().trim();
    if (cond.equals(oldname))
      setCondition(evt.getName());
    else if (cond.startsWith(oldname+' ') ||
        cond.startsWith(oldname+'&'))
      setCondition(evt.getName()+
                    cond.substring(oldname.length()));
  }

  /* (non-Javadoc)
   * @see fb.tools.FBESpec#rename(fb.tools.FBEVariable, java.lang.String)
   */
  public void rename(FBEVariable var, String oldname)
  {
    String newname = var.getName();
    StringBuffer b = new StringBuffer(getCondition().length()+newname.length());
    StringTokenizer t = new StringTokenizer(getCondition(), DELIMS, true);
    while (t.hasMoreTokens())
    {
      String s = t.nextToken();
      b.append(s.equals(oldname) ? newname : s);
    }
    setCondition(b.toString());
  }



}
