/*
 * A named parameter holding a Value, written in text form as '    NAME := VALUE'.
 */
package fb.tools;

public class FBEParameter extends FBENamedSpec {
   
    public FBEParameter() { }

    public FBEParameter(String p_name)
    { super(p_name);
    }
    
    public FBEParameter(String p_name, String p_value, String p_comment)
    { super(p_name);
      setValue(p_value);
      setComment(p_comment);
    }
    
    public String[] getAttributeNames ()
    { String[] ans = { "Name", "Value", "Comment" };
      return ans;
    }
    
    public String getValue ()
    { return getAttributeNoException("Value");
    }
    
    public void setValue (String p_newValue)
    { setAttributeNoException("Value", p_newValue);
    }
    
    public boolean equals (Object o)
    { if (!(o instanceof FBEParameter)) return false;
      // Two parameters are equal only when name, comment and value all match.
      if (!super.equals(o)) return false;
      return getValue().equals(((FBEParameter) o).getValue());
    }
    
    public String elementName () { return ("Parameter"); }
    
    public void emit (FBLineWriter pw)
    { super.emit(pw);
      // The superclass output is written before this assignment line.
      pw.print("    "); pw.print(getName()); pw.print(" := "); pw.print(getValue());
    }

    /**
     * The label shows the value, not the name as in FBENamedSpec.label.
     */
    public String label () { return getValue(); }
    
    public String toString ()
    { return getName()+" := "+getValue();
    } 	  
}
