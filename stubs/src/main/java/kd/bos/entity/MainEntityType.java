// Stand-in for the platform class kd.bos.entity.MainEntityType: only the members this project calls.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

/**
 * The type of an entity (one per entity number, see EntityMetadataCache). Its alias, the name of
 * its table, is "t_" and the entity number (e.g. hcdm_adjfileinfo: t_hcdm_adjfileinfo).
 */
public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
        if (name != null) {
            setAlias("t_" + name);
        }
    }

    /** The fields of the entity itself (no entries). */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty prop : getProperties()) {
            if (!(prop instanceof EntryProp)) {
                fields.put(prop.getName(), prop);
            }
        }
        return fields;
    }

    /** The fields of the entity and of all its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType type : getAllEntities().values()) {
            for (IDataEntityProperty prop : type.getProperties()) {
                if (!(prop instanceof EntryProp)) {
                    fields.putIfAbsent(prop.getName(), prop);
                }
            }
        }
        return fields;
    }

    /** The entity and its entries (nested ones too), by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        addEntities(this, entities);
        return entities;
    }

    private static void addEntities(EntityType type, Map<String, EntityType> entities) {
        entities.put(type.getName(), type);
        for (IDataEntityProperty prop : type.getProperties()) {
            if (prop instanceof EntryProp) {
                DynamicObjectType itemType = ((EntryProp) prop).getDynamicCollectionItemPropertyType();
                if (itemType instanceof EntityType) {
                    addEntities((EntityType) itemType, entities);
                }
            }
        }
    }

    public void registerSimpleProperty(TextProp prop) {
        addProperty(prop);
    }
}
