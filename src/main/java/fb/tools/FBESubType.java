package fb.tools;

/** Base class for subtype elements that carry a base type and an
    initial value. */

public abstract class FBESubType extends FBESpec {

  public abstract void emit(FBLineWriter p);

  public String getBaseType() {
    return getAttributeNoException("BaseType");
  }

  public String getInitialValue() {
    return getAttributeNoException("InitialValue");
  }

  public void setBaseType( String baseType ) {
    setAttributeNoException("BaseType", baseType);
  }

  public void setInitialValue( String value ) {
    setAttributeNoException("InitialValue", value);
  }

  public String toString() {
    return elementName();
  }

}
