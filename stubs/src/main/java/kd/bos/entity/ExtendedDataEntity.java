// Stand-in for the platform class kd.bos.entity.ExtendedDataEntity: only the members this project calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/** One data entity of an operation as a validator sees it: the object, its index and its bill number. */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private final int dataEntityIndex;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    /** The primary key of the bill this entity belongs to. */
    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    /** The bill number ("billno", else "number"), or null when the object has neither. */
    public String getBillNo() {
        for (String name : new String[]{"billno", "number"}) {
            if (dataEntity.containsProperty(name)) {
                Object value = dataEntity.get(name);
                if (value != null && !value.toString().isEmpty()) {
                    return value.toString();
                }
            }
        }
        return null;
    }
}
