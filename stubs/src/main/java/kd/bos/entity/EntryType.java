// Stand-in for the platform class kd.bos.entity.EntryType: only the members this project calls.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The row type of an entry (named by the entry's property) under its parent type. */
public class EntryType extends EntityType {
    private DynamicObjectType parent;

    public EntryType(String name) {
        super(name);
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }
}
