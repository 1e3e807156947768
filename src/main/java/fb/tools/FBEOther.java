/*
 * A text element that also records the language of its Text, both set by the two-argument
 * constructor.
 */
package fb.tools;

public class FBEOther extends FBEST
{
  public FBEOther() //constructor for XML input
  {
    super();
  }
  
  public FBEOther(String planguage, String ptext)
  {
    super(ptext);
    setAttributeNoException("Language", planguage);
  }
  
  public String elementName() { return "Other"; }
  
  public String[] getAttributeNames ()
  { String[] ans = { "Language", "Text" };
    return ans;
  }
  
}
