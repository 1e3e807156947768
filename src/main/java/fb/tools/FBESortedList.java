package fb.tools;

import java.util.Vector;

/** Utility to keep an alphabetically ordered list of strings. */

public class FBESortedList extends Vector {

  public FBESortedList() { }

  public FBESortedList( String[] list ) {
    super(list.length);
    for (int i = 0; i < list.length; i++)
      addString(list[i]);
  }

  public FBESortedList( int n ) { super(n); }

  public void addString( String s ) {
    for (int i = 0; i < size(); i++) {
      int n = s.compareTo((String)elementAt(i));
      if (n < 0) {
        insertElementAt(s, i);
        return;
      }
      if (n == 0) return;       // silently ignore existing elements
    }
    addElement(s);
  }

}
