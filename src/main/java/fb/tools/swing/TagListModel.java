package fb.tools.swing;

import fb.tools.Tag;
import fb.tools.TagList;

/**
 * TableModel showing a TagList with one Tag per row and the
 * Tag attributes (Name, Type, Channel, Comment) as columns.
 */
public class TagListModel extends FBJElementListModel {

  public TagListModel(TagList tags) {
    super(tags, new Tag());
  }

  /** The Tag in this row, or <b>null</b> if there is none. */
  public Tag tagAt(int row) {
    if (row < 0 || row >= elements.size())
      return null;
    return (Tag) elements.elementAt(row);
  }

}
