// Stand-in for the platform class kd.bos.entity.property.BasedataProp: only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.MemoryStore;

/** A reference to one base data object; the referenced entity is the type of the value seen. */
public class BasedataProp extends DynamicComplexProperty implements IFieldHandle {
    private String displayProp = "name";
    private String baseEntityId;

    public BasedataProp() {
    }

    public BasedataProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }

    /** The referenced entity: as declared, else the type of the value seen. */
    public String getBaseEntityId() {
        DynamicObjectType type = super.getComplexType();
        return baseEntityId != null || type == null ? baseEntityId : type.getName();
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public DynamicObjectType getComplexType() {
        String entity = getBaseEntityId();
        return entity == null ? super.getComplexType() : MemoryStore.type(entity);
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public IDataEntityProperty getDispProp() {
        IDataEntityProperty prop = getComplexType() == null ? null : getComplexType().getProperty(displayProp);
        return prop == null ? new DynamicProperty(displayProp) : prop;
    }
}
