// Stand-in for the platform class kd.swc.hsbp.business.area.AreaHelper: only the members this project calls.
package kd.swc.hsbp.business.area;

import kd.bos.dataentity.entity.DynamicObject;

public class AreaHelper {
    /**
     * Whether the object's area is valid: area type "1" (general) needs no country, area type "2"
     * (a given country) needs one; any other area type is invalid.
     */
    public static boolean checkArea(DynamicObject dataEntity) {
        String areaType = dataEntity.getString("areatype");
        if ("1".equals(areaType)) {
            return true;
        }
        return "2".equals(areaType) && dataEntity.getLong("country.id") != 0L;
    }
}
