package fb.tools;

/**
 * <strong>FBEAdapter</strong> represents an Adapter
 * in an <em>FBDComposite</em>
 */
public class FBEAdapter extends FBEInstance {
    public String elementName() { return "AdapterDeclaration"; }
    public String toString() {
	return "ADAPTER " + getName();
    }

}
