/*
 * Maps salary structure IDs to sets of standard scheme IDs, with or without permission filtering,
 * and picks a single scheme for one structure. Each lookup loads scheme objects grouped by
 * structure ID from SalaryStandardScmHelper, using one of three queries. It collects their IDs
 * and, for the permission variants, intersects them with the IDs the permission item allows.
 * getResult then rebuilds the per-structure grouping from the kept IDs. Structures left with no
 * kept scheme get no key, and empty cases here return an empty map.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class SalaryAdjFileHelper {

    /**
     * Uses queryAllStdScmByStructureIds with no permission check, so every returned scheme is
     * kept.
     */
    public static Map<Long, Set<Long>> getStdscmAllIdsBySalaryStructureIdsNoPerm(Set<Long> salaryStructureIds) {
        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryAllStdScmByStructureIds(salaryStructureIds);
        if (CollectionUtils.isEmpty(stdScmtMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        Set<Long> ids = Sets.newHashSetWithExpectedSize(stdScmtMap.size());
        // Flattens all groups into one ID set; the initial capacity is the number of structures
        // rather than schemes, so the set may grow.
        stdScmtMap.forEach((key, value) -> value.forEach(dy -> ids.add(dy.getLong("id"))));
        return getResult(ids, stdScmtMap);
    }

    /**
     * 通过薪酬体系获取标准职级ID
     */
    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIdsNoPerm(Set<Long> salaryStructureIds) {
        // Same flow as above, but loads through queryStdScmMapWithNoStatusByStructureIds.
        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryStdScmMapWithNoStatusByStructureIds(salaryStructureIds);
        if (CollectionUtils.isEmpty(stdScmtMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        Set<Long> ids = Sets.newHashSetWithExpectedSize(stdScmtMap.size());
        stdScmtMap.forEach((key, value) -> value.forEach(dy -> ids.add(dy.getLong("id"))));
        return getResult(ids, stdScmtMap);
    }

    /**
     * 通过薪酬体系获取标准职级ID
     */
    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIds(Set<Long> salaryStructureIds) {
        // Permission set for hcdm_adjfileinfo; a null set means matchStdscmIdsByStructureId
        // applies no restriction.
        Set<Long> stdScmSetByPermItem = SWCPermissionServiceHelper.getStdScmSetByPermItem("0VO5EV13=I9W", "hcdm_adjfileinfo",
                "47150e89000000ac");

        return matchStdscmIdsByStructureId(stdScmSetByPermItem, salaryStructureIds);
    }

    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIdsOfCand(Set<Long> salaryStructureIds) {
        // Same permission lookup, taken for hcdm_singlecandsetsalappl instead.
        Set<Long> stdScmSetByPermItem = SWCPermissionServiceHelper.getStdScmSetByPermItem("0VO5EV13=I9W", "hcdm_singlecandsetsalappl",
                "47150e89000000ac");

        return matchStdscmIdsByStructureId(stdScmSetByPermItem, salaryStructureIds);
    }

    private static Map<Long, Set<Long>> matchStdscmIdsByStructureId(Set<Long> stdScmSetByPermItem, Set<Long> salaryStructureIds) {
        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryStdScmMapByStructureIds(salaryStructureIds);
        if (CollectionUtils.isEmpty(stdScmtMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        Set<Long> ids = Sets.newHashSetWithExpectedSize(stdScmtMap.size());
        stdScmtMap.forEach((key, value) -> value.forEach(dy -> ids.add(dy.getLong("id"))));
        // A null permission set keeps all loaded IDs; an empty non-null set leads to an empty map
        // through getResult.
        if (null == stdScmSetByPermItem) {
            return getResult(ids, stdScmtMap);
        }
        //权限控制
        Set<Long> intersectionIds = Sets.intersection(stdScmSetByPermItem, ids);
        return getResult(intersectionIds, stdScmtMap);
    }

    private static Map<Long, Set<Long>> getResult(Set<Long> intersectionIds, Map<Long, List<DynamicObject>> stdScmtMap) {
        if (CollectionUtils.isEmpty(intersectionIds)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        HashMap<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(intersectionIds.size());
        // Walks every group and keeps the objects whose ID was kept. For example, structure 10
        // with schemes 2 and 3 and kept set {2,5} gives {10:{2}}.
        for (Map.Entry<Long, List<DynamicObject>> entry : stdScmtMap.entrySet()) {
            List<DynamicObject> value = entry.getValue();
            for (DynamicObject dynamicObject : value) {
                if (intersectionIds.contains(dynamicObject.getLong("id"))) {
                    Set<Long> ids = result.computeIfAbsent(entry.getKey(), key -> new HashSet<>(16));
                    ids.add(dynamicObject.getLong("id"));
                }
            }
        }
        return result;
    }

    /**
     * 变更薪酬体系：体系下仅有一个可用标准方案时返回其ID，否则返回null
     */
    public static Long changeSalaryStructure(long salaryStructureId) {

        // Zero is treated as no structure and returns null without querying.
        if (0 == salaryStructureId) {
            return null;
        }
        Map<Long, Set<Long>> map = getStdscmIdsBySalaryStructureIds(
                Sets.newHashSet(salaryStructureId));

        // Returns an ID only when exactly one permitted scheme remains. For example, {7:{42}}
        // gives 42, while {7:{42,43}} or no entry for 7 gives null.
        return map == null || map.get(salaryStructureId) == null || map.get(salaryStructureId).size() != 1
                ? null : map.get(salaryStructureId).iterator().next();
    }
}
