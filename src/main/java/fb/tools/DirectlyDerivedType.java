package fb.tools;

/**
 * An IEC 61499 class which represents a directly derived type
 * declaration.
 */
public class DirectlyDerivedType extends FBESubType {

	public String elementName() { return "DirectlyDerivedType"; }

	public String[] getAttributeNames() {
		String[] ans = {"BaseType", "InitialValue", "Comment"};
		return ans;
	}

	public void emit(FBLineWriter p) {
		p.print("    " + getBaseType());
		if (getInitialValue().length() > 0)
			p.print(" := " + getInitialValue());
		p.print(" ;");
		emitComment(p);
	}
}
