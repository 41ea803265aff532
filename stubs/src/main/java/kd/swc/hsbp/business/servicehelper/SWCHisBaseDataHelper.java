// Stand-in for the platform class kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper: only the members this project calls.
package kd.swc.hsbp.business.servicehelper;

import java.util.StringJoiner;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.host.MemoryStore;

/** Helpers of the history model's base data. */
public class SWCHisBaseDataHelper {
    /** "id" and the entity's plain properties (the names seen for it), comma-separated. */
    public static String getSelectProperties(String entity) {
        StringJoiner joiner = new StringJoiner(",");
        joiner.add("id");
        for (IDataEntityProperty prop : MemoryStore.type(entity).getProperties()) {
            if (!(prop instanceof ICollectionProperty) && !"id".equals(prop.getName())) {
                joiner.add(prop.getName());
            }
        }
        return joiner.toString();
    }
}
