// Stand-in for the platform class kd.bos.orm.ORM: only the members this project calls.
package kd.bos.orm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;

/** The ORM's id generator. */
public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityNumber, int count) {
        return ID.genLongIds(count);
    }

    public long[] genLongIds(DynamicObjectType type, int count) {
        return ID.genLongIds(count);
    }
}
