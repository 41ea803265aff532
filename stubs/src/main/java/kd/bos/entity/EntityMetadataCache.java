// Stand-in for the platform class kd.bos.entity.EntityMetadataCache: only the members this project calls.
package kd.bos.entity;

import kd.bos.host.MemoryStore;

/** The entity type of an entity number: the one the store keeps per JVM. */
public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return MemoryStore.type(entityNumber);
    }
}
