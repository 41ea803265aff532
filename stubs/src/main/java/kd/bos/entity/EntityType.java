// Stand-in for the platform class kd.bos.entity.EntityType: only the members this project calls.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The type of an entity or of one of its entries. */
public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }
}
