// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty: only the members this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

/** A property holding another data object. */
public class DynamicComplexProperty extends DynamicProperty {
    private DynamicObjectType complexType;

    public DynamicComplexProperty() {
    }

    public DynamicComplexProperty(String name, DynamicObjectType complexType) {
        super(name);
        this.complexType = complexType;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return getComplexType();
    }
}
