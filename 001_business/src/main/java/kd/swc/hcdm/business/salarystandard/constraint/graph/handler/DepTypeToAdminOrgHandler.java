/*
 * Converts a set of admin org ids into a filter on department types, and a set of department type
 * ids back into a filter on admin orgs. Both directions read the admin-org-department link rows,
 * which carry both ids. Each direction first tries a per-instance cache of those rows, indexed by
 * admin org and by department type. It queries only when the cache cannot answer for the whole id
 * list. Fetched rows are indexed under both keys, but only the queried side's ids are marked
 * complete. An empty match becomes the NOT filter from ConstraintGraphCalculator.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph.handler;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salarystandard.constraint.graph.AbstractGraphHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ComplexConstraintHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ConstraintGraphCalculator;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphEdge;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphNode;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.MapUtils;

/**
 * description: 行政组织与部门类型之间的约束，通过行政组织部门信息关联
 */
public class DepTypeToAdminOrgHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_DEPTYPE = "haos_departmenttype";
    private static final String ENTITY_ADMINORG = "haos_adminorghr";
    private static final String ENTITY_ADMINORGDEP = "haos_adminorgdepartment";

    /**
     * Both directions query the same three fields through this helper, so a row fetched either way
     * can fill both indexes.
     */
    private SWCDataServiceHelper adminDepServiceHelper = new SWCDataServiceHelper(ENTITY_ADMINORGDEP);
    /**
     * Maps each admin org id to its link rows, keyed by row id. Keying by row id stores a row that
     * is fetched twice only once.
     */
    private Map<Long, Map<Long, DynamicObject>> adminOrgIdToOrgDepObjMap = Maps.newHashMap();
    private Map<Long, Map<Long, DynamicObject>> departmentTypeIdToOrgDepObjMap = Maps.newHashMap();
    /**
     * Holds the admin org ids whose link rows have all been fetched. Only these ids may be
     * answered from adminOrgIdToOrgDepObjMap. An id can appear in that map without appearing here
     * after an inverse query has loaded only some of its rows.
     */
    private Set<Long> queriedAdminOrgIds = Sets.newHashSet();
    /**
     * Records completeness for department type ids in the same way, and only
     * getInverseConstraintFilter adds to it.
     */
    private Set<Long> queriedDepartmentTypeIds = Sets.newHashSet();

    /**
     * Indexes each link row under both its department type and its admin org.
     * putIfAbsent keeps the first copy of a row seen twice.
     */
    private void cacheOrgDepObj(DynamicObject[] orgDepObj) {
        // Besides this handler's own two indexes, the rows are also handed to the graph cache
        // manager from AbstractGraphHandler.
        getGraphCacheManager().cacheAdminOrgDepObj(orgDepObj);
        for (DynamicObject obj : orgDepObj) {
            Map<Long, DynamicObject> map1 = departmentTypeIdToOrgDepObjMap
                    .computeIfAbsent(obj.getLong("departmenttype.id"), k -> Maps.newHashMap());
            map1.putIfAbsent(obj.getLong("id"), obj);
            Map<Long, DynamicObject> map2 = adminOrgIdToOrgDepObjMap
                    .computeIfAbsent(obj.getLong("adminorg.id"), k -> Maps.newHashMap());
            map2.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    /**
     * A null list returns null, which sends the caller to a query. An empty list passes
     * containsAll and returns an empty array.
     */
    private DynamicObject[] getOrgDepObjByAdminOrgIdFromCache(Collection<Long> adminOrgIds) {
        if (adminOrgIds == null) {
            return null;
        }
        // A hit needs every requested admin org to have been queried already. One missing org returns
        // null and forces a query for the whole set. An org queried with no rows counts as a hit and
        // adds nothing.
        if (queriedAdminOrgIds.containsAll(adminOrgIds)) {
            List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(adminOrgIds.size());
            for (Long aLong : adminOrgIds) {
                Map<Long, DynamicObject> map = adminOrgIdToOrgDepObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }

        return null;
    }

    private DynamicObject[] getOrgDepObjByDepartmentTypeIdFromCache(Collection<Long> departmentTypeIds) {
        if (departmentTypeIds == null) {
            return null;
        }
        if (queriedDepartmentTypeIds.containsAll(departmentTypeIds)) {
            List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(departmentTypeIds.size());
            for (Long aLong : departmentTypeIds) {
                Map<Long, DynamicObject> map = departmentTypeIdToOrgDepObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }

        return null;
    }

    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {
        GraphNode sourceNode = edge.getSourceNode();
        QFilter resultQFilter = null;
        // Only an edge whose source is the admin org entity is handled. Any other source throws a
        // KDBizException whose message names the edge and points at the edge config.
        if (ENTITY_ADMINORG.equals(sourceNode.getEntityNumber())) {
            List<Long> adminOrgIdSet = sourceNode.getDataSet();
            DynamicObject[] adminOrgDepObjs = this.getOrgDepObjByAdminOrgIdFromCache(adminOrgIdSet);
            if (adminOrgDepObjs == null) {
                adminOrgDepObjs = adminDepServiceHelper.query("id,adminorg,departmenttype",
                        new QFilter[] {new QFilter("adminorg", "in", adminOrgIdSet),
                                BaseDataHisHelper.getHisCurrFilter()});
                this.cacheOrgDepObj(adminOrgDepObjs);
                // A null list is not recorded, so the next call with null queries again instead of
                // hitting the cache.
                if (adminOrgIdSet != null) {
                    queriedAdminOrgIds.addAll(adminOrgIdSet);
                }
            }
            // Collecting into a set merges repeated types. For example, orgs 1 and 2 both linked
            // to type 7 give {7}, and the filter becomes id in (7).
            Set<Long> departmentTypeIds =
                    Arrays.stream(adminOrgDepObjs).map(depObj -> depObj.getLong("departmenttype.id")).collect(Collectors.toSet());
            resultQFilter = new QFilter("id", "in", departmentTypeIds);
            // With an empty id list, the cache lookup is a hit that has no rows, so this set is
            // empty and the NOT filter replaces an id-in-empty filter.
            if (departmentTypeIds.isEmpty()) {
                // 如果为空，返回NOT过滤条件
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(
                    String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    /**
     * Works in reverse: the target node's department type ids go through the department type index
     * and its completeness set, and the result filters admin orgs.
     */
    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode targetNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        if (ENTITY_DEPTYPE.equals(targetNode.getEntityNumber())) {
            List<Long> depTypeIds = targetNode.getDataSet();
            DynamicObject[] adminOrgDepObjs = this.getOrgDepObjByDepartmentTypeIdFromCache(depTypeIds);
            if (adminOrgDepObjs == null) {
                adminOrgDepObjs = adminDepServiceHelper.query("id,adminorg,departmenttype",
                        new QFilter[] {new QFilter("departmenttype", "in", depTypeIds),
                                BaseDataHisHelper.getHisCurrFilter()});
                this.cacheOrgDepObj(adminOrgDepObjs);
                if (depTypeIds != null) {
                    queriedDepartmentTypeIds.addAll(depTypeIds);
                }
            }
            // Several link rows of one admin org collapse into one id here.
            Set<Long> adminorgIds =
                    Arrays.stream(adminOrgDepObjs).map(depObj -> depObj.getLong("adminorg.id")).collect(Collectors.toSet());
            resultQFilter = new QFilter("id", "in", adminorgIds);
            if (adminorgIds.isEmpty()) {
                // 如果为空，返回NOT过滤条件
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(
                    String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }
}
