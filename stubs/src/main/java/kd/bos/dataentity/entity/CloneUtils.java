// Stand-in for the platform class kd.bos.dataentity.entity.CloneUtils: only the members this project calls.
package kd.bos.dataentity.entity;

import kd.bos.host.MemoryStore;

/** Copies a data object with its entries; clearPk drops the ids of the copy and its rows. */
public class CloneUtils {
    private final boolean clearPk;

    public CloneUtils(boolean onlyDbProperty, boolean clearPk) {
        this.clearPk = clearPk;
    }

    public Object clone(DynamicObject source) {
        DynamicObject copy = MemoryStore.copy(source);
        if (clearPk) {
            clearIds(copy);
        }
        return copy;
    }

    private static void clearIds(DynamicObject obj) {
        obj.getValues().remove("id");
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(CloneUtils::clearIds);
            }
        }
    }
}
