// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.FieldParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.entity.property.TextProp;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A data column: it also has a property on the entry's entity type. */
public abstract class FieldParamContainer extends EntryParamContainer {
    private String fieldName;
    private boolean dbIgnore = true;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    /** A new property of this column's type, named by the column's key. */
    public DynamicProperty createProperty() {
        TextProp prop = new TextProp();
        prop.setName(getOrGenKey());
        return prop;
    }
}
