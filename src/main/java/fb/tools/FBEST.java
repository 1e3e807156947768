/*
 * A text element with a single Text attribute whose XML form keeps its line breaks.
 */
package fb.tools;

import fb.xml.FBElementImpl;
import fb.xml.XMLWriter;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/**
 * Element ST carries 'Text' attribute
 *
 */
public class FBEST extends FBElementImpl {
  
  public FBEST() //constructor for XML input
  { }

  public FBEST(String ptxt)
  { setAttributeNoException("Text", ptxt);
  }

  public String elementName()
  { return "ST";
  }

  public void emitXMLAttribute(XMLWriter pw, String attName, String val)
  { if (attName.equals("Text"))
    { pw.print(" Text=\"");
      // Splits the text into lines and writes each one followed by '&#10;', so 'a\nb' becomes
      // 'a&#10;b&#10;' and an empty text gives Text=""; an IOException from readLine is caught and
      // dropped.
      LineNumberReader rd = new LineNumberReader(new StringReader(val));
      try { String line;
            while ((line = rd.readLine())!= null)
            { emitUnquoted(pw, line);
              pw.print("&#10;");
            }
          } catch (IOException e) { }
      pw.print('\"');
    }
    else
    { super.emitXMLAttribute(pw, attName, val);
    }
}

public String []getAttributeNames()
  { String[] ans = { "Text" };
    return ans;
  }
}
