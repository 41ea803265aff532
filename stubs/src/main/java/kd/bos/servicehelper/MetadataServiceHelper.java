// Stand-in for the platform class kd.bos.servicehelper.MetadataServiceHelper: only the members this project calls.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.MemoryStore;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return MemoryStore.type(entityNumber);
    }
}
