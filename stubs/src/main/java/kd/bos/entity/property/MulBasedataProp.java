// Stand-in for the platform class kd.bos.entity.property.MulBasedataProp: only the members this project calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.MemoryStore;

/** A multi-base-data field: rows that each reference one object through "fbasedataid". */
public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle {
    private String baseEntityId;
    private String displayProp;

    public MulBasedataProp() {
    }

    public MulBasedataProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    private BasedataProp refProp() {
        DynamicObjectType itemType = getDynamicCollectionItemPropertyType();
        IDataEntityProperty prop = itemType == null ? null : itemType.getProperty("fbasedataid");
        return prop instanceof BasedataProp ? (BasedataProp) prop : null;
    }

    /** The referenced entity: as declared, else that of the rows' "fbasedataid" values seen. */
    public String getBaseEntityId() {
        return baseEntityId != null || refProp() == null ? baseEntityId : refProp().getBaseEntityId();
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getComplexType() {
        return getBaseEntityId() == null ? null : MemoryStore.type(getBaseEntityId());
    }

    public String getDisplayProp() {
        return displayProp != null ? displayProp : refProp() == null ? "name" : refProp().getDisplayProp();
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
