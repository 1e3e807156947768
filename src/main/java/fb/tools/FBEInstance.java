package fb.tools;

import fb.xml.XMLException;

public class FBEInstance extends FBEInstantiation {

  public FBEInstance() {
    parameters = new FBENamedList(4);
  }

  /**
   * Overload as we allow an instance of an adapter type.
   */
  protected boolean checkType(String typeName) {
    try {
      // Only a type whose library spec is an FBEAdapterType passes; a failed lookup counts as not
      // passing.
      return (FBELibrarySpec.get(typeName, false) instanceof FBEAdapterType);
    } catch (XMLException e) {
      return false;
    }
  }

  public String elementName() { return "FB"; }

  public void emit(FBLineWriter p) {
    super.emit(p);
    p.print("    ");  p.print(getName());  p.print(" : ");  p.print(getType());
    emitParameters(p,";");
  }

  /**
   * Routine to return either FB or FUNCTION as the keyword, depending on
   * the FB type.
   */
  public String keyword() {
    try { 
      FBELibrarySpec fb = FBELibrarySpec.get(getType(), false);
      // Template types give FUNCTION; a failed lookup falls back to FB.
      if (fb.isTemplate())
        return "FUNCTION"; 
      else
        return "FB";
    } catch (XMLException e) {
    }
    return "FB";
  }

  /**
   * Method to add to the specified path the package for this FBI.
   * The package (without the "fb.rt." prefix, followed by ';') is appended
   * to the specified path StringBuffer unless it is already present there
   * or in the default path.
   * defpath is the contents of the default path.
   */
  public void addPathElement(StringBuffer path, String defpath) {
    FBELibrarySpec fbt;
    try {
      fbt = FBELibrarySpec.get(getType(), false);
    } catch (XMLException e) {
      return;
    }
    String pkg = fbt.getCompilerInfo().getPackage();
    // The package exactly "fb.rt" adds nothing.
    if (pkg.equals("fb.rt")) // really fb.rt -- make sure it is on the path
      return;
    // For "fb.rt.math" the entry is "math;", appended unless path or defpath already starts with
    // it or holds ";math;".
    pkg = pkg.replace("fb.rt.","") + ';';
    if (defpath.startsWith(pkg)) // on the front of default path
      return;
    String pkg2 = ";" + pkg;
    if (defpath.indexOf(pkg2) > 0)
      return;
    String pathstr = path.toString();
    if (pathstr.startsWith(pkg))
      return;
    if (pathstr.indexOf(pkg2) < 0)
      path.append(pkg);
  }

}
