/*
 * Holds DynamicObject records loaded during graph calculation in five separate maps by kind, each
 * keyed by the record's "id" value. Callers fill a map through the matching cache method and read
 * it back through its getter. The getter exposes the map itself rather than a copy, so changes
 * made by callers affect later reads.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 图计算过程中的数据对象缓存
 */
public class GraphCacheManager {

    /**
     * 序列职级职等对象
     */
    private Map<Long, DynamicObject> seqScmObjMap = Maps.newHashMap();

    /**
     * 职责类别职等对象
     */
    private Map<Long, DynamicObject> classScmObjMap = Maps.newHashMap();

    /**
     * 职务职系职等对象
     */
    private Map<Long, DynamicObject> familyScmObjMap = Maps.newHashMap();

    /**
     * 行政组织对象-公司
     */
    private Map<Long, DynamicObject> adminOrgCompanyObjMap = Maps.newHashMap();

    /**
     * 行政组织对象-部门
     */
    private Map<Long, DynamicObject> adminOrgDepObjMap = Maps.newHashMap();

    /**
     * Each cache method only adds entries; nothing in this class removes or clears them.
     */
    public void cacheSeqScmObj(DynamicObject[] seqScmObjs) {
        cacheObj(seqScmObjs, this.seqScmObjMap);
    }

    public void cacheClassScmObj(DynamicObject[] classScmObjs) {
        cacheObj(classScmObjs, this.classScmObjMap);
    }
    public void cacheFamilyScmObj(DynamicObject[] familyScmObjs) {
        cacheObj(familyScmObjs, this.familyScmObjMap);
    }

    public void cacheAdminOrgCompanyObj(DynamicObject[] adminOrgCompanyObjs) {
        cacheObj(adminOrgCompanyObjs, this.adminOrgCompanyObjMap);
    }

    public void cacheAdminOrgDepObj(DynamicObject[] adminOrgDepObjs) {
        cacheObj(adminOrgDepObjs, this.adminOrgDepObjMap);
    }

    /**
     * putIfAbsent keeps the first object seen for an id, so caching the same id again leaves the
     * earlier record in place. The array must be non-null.
     */
    private void cacheObj(DynamicObject[] objs, Map<Long, DynamicObject> cache) {
        for (DynamicObject obj : objs) {
            cache.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    public Map<Long, DynamicObject> getSeqScmObjMap() {
        return seqScmObjMap;
    }

    public Map<Long, DynamicObject> getClassScmObjMap() {
        return classScmObjMap;
    }

    public Map<Long, DynamicObject> getFamilyScmObjMap() {
        return familyScmObjMap;
    }

    public Map<Long, DynamicObject> getAdminOrgCompanyObjMap() {
        return adminOrgCompanyObjMap;
    }

    public Map<Long, DynamicObject> getAdminOrgDepObjMap() {
        return adminOrgDepObjMap;
    }
}
