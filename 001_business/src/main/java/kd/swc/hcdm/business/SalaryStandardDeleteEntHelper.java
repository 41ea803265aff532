/*
 * Removes entries from a DynamicObjectCollection in place by walking it with an iterator and
 * deleting each entry whose match test passes. The filter-based methods leave that test to
 * SalaryStandardFilterHelper.condition. They combine filters as a single condition, an all-of list
 * or array, an any-of list, or any-of groups of all-of lists. deleteStdData instead edits each
 * entry's stddata JSON, dropping grade-rank keys by identity, and deletes the entry once none are
 * left. A null collection or null or empty criteria leave the collection unchanged.
 */
package kd.swc.hcdm.business;

import com.alibaba.fastjson.JSON;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hcdm.common.entity.filter.FilterParam;

/**
 * 描述：删除薪酬标准分录
 */
public class SalaryStandardDeleteEntHelper {

    /**
     * 根据过滤条件删除数据
     * @param coll
     * @param filter
     */
    public static void deleteEntData(DynamicObjectCollection coll, FilterParam<?> filter) {
        if (coll == null || filter == null) {
            return;
        }

        // Removing through the iterator lets the same loop keep walking the collection after a
        // deletion.
        Iterator<DynamicObject> iterator = coll.iterator();
        while(iterator.hasNext()) {
            DynamicObject dyObj = iterator.next();
            if (SalaryStandardFilterHelper.condition(dyObj, filter)) {
                iterator.remove();
            }
        }
    }

    /**
     * 多个删除条件结合 进行删除操作
     * @param coll
     * @param filters
     */
    public static void deleteEntData(DynamicObjectCollection coll, FilterParam<?>[] filters) {
        // The empty check matters: condition over an empty array returns true, so without it every
        // entry would be deleted.
        if (coll == null || filters == null || filters.length < 1) {
            return;
        }

        Iterator<DynamicObject> iterator = coll.iterator();
        while (iterator.hasNext()) {
            DynamicObject dyObj = iterator.next();
            if (SalaryStandardFilterHelper.condition(dyObj, filters)) {
                iterator.remove();
            }
        }
    }

    /**
     * 根据过滤条件删除分录，由过滤参数and组成。
     * @param coll
     * @param filters
     */
    public static void deleteEntDataByFilterAnd(DynamicObjectCollection coll, List<FilterParam<?> > filters) {
        // Same guard as the array form, because an empty list would also match every entry.
        if (coll == null || filters == null || filters.size() < 1) {
            return;
        }

        Iterator<DynamicObject> iterator = coll.iterator();
        while (iterator.hasNext()) {
            DynamicObject dyObj = iterator.next();
            if (SalaryStandardFilterHelper.condition(dyObj, filters)) {
                iterator.remove();
            }
        }
    }

    /**
     * grade(rank)在薪酬项目中的范围发生了改变，需要对包含的data进行处理
     * @param coll
     * @param fieldType salarystditemid rank grade
     * @param identityIds 删除的标识集合
     * @param isIn true 删除标识集合在data的中的分录 false 删除标识集合不在data中的分录
     */
    public static void deleteStdData(DynamicObjectCollection coll, String fieldType,
        Collection<Long> identityIds, boolean isIn, Map<String, Map<Integer, Long>> gradeRankSeqMap, List<Long> delDataItemIds) {

        // fieldType picks what is compared. salarystditemid removes whole entries by their
        // salarystditemid_a value, and salarydatarank and salarydatagrade trim stddata by rank or
        // grade identity. rankInItems trims by rank, but only in entries whose item id is in
        // delDataItemIds. Any other value changes nothing.
        if (coll == null || fieldType == null || identityIds == null || identityIds.size() < 1) {
            return;
        }

        switch (fieldType) {
            case "salarystditemid": {
                Iterator<DynamicObject> iterator = coll.iterator();
                while (iterator.hasNext()) {
                    DynamicObject dyObj = iterator.next();
                    long salaryStdItemId = dyObj.getLong("salarystditemid_a");
                    // When isIn is true, entries whose item id is in identityIds are deleted; when
                    // false, those whose id is not in it are deleted. Only one of the two tests
                    // can be true, so remove runs at most once per entry.
                    if (isIn && identityIds.contains(salaryStdItemId)) {
                        iterator.remove();
                    }
                    if (!isIn && !identityIds.contains(salaryStdItemId)) {
                        iterator.remove();
                    }
                }
            }
            break;
            case "salarydatarank": {
                removeStdData(coll, identityIds, isIn, "rankIdentity", gradeRankSeqMap, null);
            }
            break;
            case "salarydatagrade":
                removeStdData(coll, identityIds, isIn, "gradeIdentity", gradeRankSeqMap, null);
                break;
            case "rankInItems":
                removeStdData(coll, identityIds, isIn, "rankIdentity", gradeRankSeqMap, delDataItemIds);
                break;
            default:
                break;
        }
    }

    /**
     * 标准数据删除
     * @param coll
     * @param identityIds
     * @param isIn
     * @param gradeOrRankKey
     * @param gradeRankSeqMap
     */
    private static void removeStdData(DynamicObjectCollection coll, Collection<Long> identityIds, boolean isIn, String gradeOrRankKey, Map<String, Map<Integer, Long>> gradeRankSeqMap, List<Long> delDataItemIds) {
        // For each entry, parses stddata into a map keyed by combined grade-rank key and resolves
        // each key to its identities. It then removes keys by the same in or not-in rule as
        // deleteStdData. For example, isIn true with identityIds {5} on gradeIdentity keeps only
        // the keys whose grade is not 5.
        Iterator<DynamicObject> iterator = coll.iterator();
        SalaryStdDomainService salaryStdDomainService = new SalaryStdDomainService();
        while(iterator.hasNext()) {
            DynamicObject dyObj = iterator.next();
            // A null delDataItemIds, as passed for the rank and grade cases, means every entry is
            // processed.
            if(delDataItemIds != null && !delDataItemIds.contains(dyObj.getLong("salarystditemid_a"))){
                    //delDataItemIds 不包含时跳过
                continue;
            }
            String stdDataJsonStr = dyObj.getString("stddata");
            Map<String, Map<String, String>> stdDataMap = salaryStdDomainService.parseJsonToMap(stdDataJsonStr);

            Iterator<Map.Entry<String, Map<String, String>>> iteratorIn = stdDataMap.entrySet().iterator();
            while(iteratorIn.hasNext()) {
                Map.Entry<String, Map<String, String>> stdDataMapEntry = iteratorIn.next();
                String gradeRankKey = stdDataMapEntry.getKey();
                // gradeRankSeqMap is passed through so the combined key can be resolved to grade
                // and rank ids; gradeOrRankKey then picks which of the two is compared.
                Map<String, Long> gradeAndRankIdFromCombineKey = salaryStdDomainService.getGradeAndRankIdFromCombineKey(gradeRankKey, gradeRankSeqMap);
                Long gradeIdentity = gradeAndRankIdFromCombineKey.get(gradeOrRankKey);
                if (isIn) {
                    if (identityIds.contains(gradeIdentity)) {
                        iteratorIn.remove();
                    }
                    continue;
                }
                if (!identityIds.contains(gradeIdentity)) {
                    iteratorIn.remove();
                }
            }
            // The trimmed map is written back as JSON even when nothing was removed, and an entry
            // left with no grade-rank keys is deleted from the collection.
            dyObj.set("stddata", JSON.toJSONString(stdDataMap));
            if (stdDataMap.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * 用于删除过滤条件OR connection的数据
     * @param coll
     * @param filters
     */
    public static void deleteEntDataByFilterOr(DynamicObjectCollection coll, List<FilterParam<?> > filters) {
        if (coll == null || filters == null || filters.size() < 1) {
            return;
        }

        Iterator<DynamicObject> iterator = coll.iterator();
        while (iterator.hasNext()) {
            DynamicObject dyObj = iterator.next();
            // Any single matching filter deletes the entry. The break stops further filters,
            // because a second iterator.remove on the same element throws IllegalStateException.
            for(FilterParam<?> filterParam : filters) {
                if (SalaryStandardFilterHelper.condition(dyObj, filterParam)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * 批量删除分录数据<br>
     *
     * 满足任意一组删除条件（组内条件同时满足）的分录即被删除
     */
    public static void batchDeleteEntData(DynamicObjectCollection cols, List<List<FilterParam<?>>> delParmsList) {
        // Each inner list is an all-of group, and the groups are tried in order until one matches.
        // An empty inner list matches every entry, since condition over an empty list returns
        // true.
        if (cols == null || delParmsList == null || delParmsList.size() < 1) {
            return;
        }

        Iterator<DynamicObject> iterator = cols.iterator();
        while(iterator.hasNext()) {
            DynamicObject dyObj = iterator.next();
            for(List<FilterParam<?>> delParms : delParmsList) {
                if (SalaryStandardFilterHelper.condition(dyObj, delParms)) {
                    iterator.remove();
                    break;
                }
            }
        }

    }
}
