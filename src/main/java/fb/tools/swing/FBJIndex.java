package fb.tools.swing;

import fb.tools.FBELibrarySpec;
import fb.tools.FBENamedSpec;
import fb.tools.FBIndex;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Builds the navigation tree of a library element from its
 * <b>addChoices</b> entries: one node per entry, labelled with
 * the entry's name; <b>indent</b> nests later entries under
 * the last one added.
 */
public class FBJIndex implements FBIndex {

  private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
  private DefaultMutableTreeNode parent = root;
  private DefaultMutableTreeNode last = root;

  /** Fill the tree with the choices of this library element. */
  public static void setupTree(JTree tree, FBELibrarySpec spec) {
    FBJIndex index = new FBJIndex();
    spec.addChoices(index);
    tree.setModel(new DefaultTreeModel(index.root));
    for (int row = 0; row < tree.getRowCount(); row++)
      if (tree.getPathForRow(row).getPathCount() < OPEN)
        tree.expandRow(row);
  }

  public void add(String line) {
    last = new DefaultMutableTreeNode(line);
    parent.add(last);
  }

  public void add(FBENamedSpec evar, String action) {
    add(evar.getName());
  }

  public void add(String varName, String action) {
    add(varName);
  }

  public void indent() {
    parent = last;
  }

  public void dedent() {
    if (parent != root)
      parent = (DefaultMutableTreeNode) parent.getParent();
    last = parent;
  }

  public void reset() {
    root.removeAllChildren();
    parent = last = root;
  }

}
