/*
 * Presents a Vector of FBElements as a table, one element per row, with the columns taken from a
 * prototype element's attributes. Every cell is a String and editable. An edit is written back to
 * the element and then reported to each listener for that row. setElements swaps in new rows and
 * reports a whole-table change. updateColumnWidths sizes columns from the headers and values.
 */
package fb.tools.swing;

import fb.xml.FBElement;
import fb.xml.XMLException;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * TableModel that edits a Vector of FBElements as a list with one 
 * element per row, element attributes as columns.
 * The column names and number of columns are determined by a 
 * prototype FBElement.
 */
public class FBJElementListModel implements TableModel {
  /**
   * Holds the caller's Vector itself, so changes made through it show in the table. setElements
   * can replace it.
   */
  protected Vector elements;
  protected FBElement prototype;
  /**
   * Listeners registered twice are kept once.
   */
  private final Vector listeners = new Vector(4);

  public FBJElementListModel(Vector elements, FBElement prototype) {
    this.elements = elements;
    this.prototype = prototype;
  }

  public void addTableModelListener(TableModelListener l) {
    if (!listeners.contains(l))
      listeners.addElement(l);
  }

  public Class getColumnClass(int columnIndex) {
    return String.class;
  }

  public int getColumnCount() {
    return prototype.getAttributeCount();
  }

  public String getColumnName(int columnIndex) {
    try {
      return prototype.getAttributeName(columnIndex);
    } catch (XMLException e) {}
    // A failed name lookup gives an empty header.
    return "";
  }

  public int getRowCount() {
    return elements.size();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    try {
      return ((FBElement) elements.elementAt(rowIndex)).
               getAttributeAt(columnIndex);
    } catch (Exception e) {}
    // Any failure, such as an out-of-range row, shows as an empty cell.
    return "";
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return true;
  }

  public void removeTableModelListener(TableModelListener l) {
    listeners.removeElement(l);
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    try {
      ((FBElement) elements.elementAt(rowIndex)).
         setAttributeAt(columnIndex, aValue.toString());
    } catch (Exception ex) {
      // A failed write, including a null value, returns without notifying any listener.
      return;
    }
    Enumeration e = listeners.elements();
    while (e.hasMoreElements()) {
      // Each listener gets its own event for the single changed row.
      TableModelEvent tme = new TableModelEvent(this, rowIndex);
      ((TableModelListener) e.nextElement()).tableChanged(tme);
    }
  }

  public void setElements(Vector v) {
    elements = v;
    Enumeration e = listeners.elements();
    while (e.hasMoreElements()) {
      // The event without a row index tells listeners the whole table changed.
      TableModelEvent tme = new TableModelEvent(this);
      ((TableModelListener) e.nextElement()).tableChanged(tme);
    }
  }

  /**
   * Each column is as wide as the larger of its header and its widest value plus 5. The viewport
   * adds 5 per column in width, and its height allows rows+1 lines of font height+5; for example,
   * 3 rows at height 15 give 80.
   */
  public void updateColumnWidths(JTable table) {
    int cols = getColumnCount();
    int w[] = new int[cols];
    FontMetrics fm = table.getFontMetrics(table.getFont());
    for (int i = 0; i < cols; i++)
      w[i] = fm.stringWidth(getColumnName(i) + '\n');
    Enumeration e = elements.elements();
    while (e.hasMoreElements()) {
      FBElement t = (FBElement) e.nextElement();
      String atts[] = t.getAttributes();
      for (int i = 0; i < cols; i++)
	w[i] = Math.max(w[i], fm.stringWidth(atts[i])+5);
    }
    int ww = 0;
    TableColumnModel colmod = table.getColumnModel(); 
    for (int i = 0; i < cols; i++) {
      ww += w[i]+5;
      colmod.getColumn(i).setPreferredWidth(w[i]);
    }
    table.setPreferredScrollableViewportSize(new Dimension(ww, 
     (elements.size()+1)*(fm.getHeight()+5)));
  }

}
