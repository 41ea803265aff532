/*
 * Links admin orgs to industry types through the admin-org-company rows, each of which holds one
 * adminorg and one industrytype reference. getConstraintFilter maps the source node's admin org
 * ids to an id filter on industry types. getInverseConstraintFilter maps the target node's
 * industry type ids to an id filter on admin orgs. Company rows are cached in two indexes held by
 * the instance and reused across calls. Each lookup side has its own set of fully loaded ids,
 * which decides whether the cache can answer. When the result is empty, either direction returns
 * ConstraintGraphCalculator's NOT filter.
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
 * description: 行政组织与行业类型之间的约束，通过行政组织公司信息关联
 */
public class IndustryCategoryToAdminOrgHandler extends AbstractGraphHandler implements ComplexConstraintHandler {

    private static final String ENTITY_INDUSTRYTYPE = "hbss_industrytype";
    private static final String ENTITY_ADMINORG = "haos_adminorghr";
    private static final String ENTITY_ADMINORGCOMPANY = "haos_adminorgcompany";

    /**
     * Both query paths select the same fields: id, adminorg and industrytype.
     */
    private SWCDataServiceHelper adminOrgCompanyServiceHelper = new SWCDataServiceHelper(ENTITY_ADMINORGCOMPANY);
    /**
     * Maps an admin org id to its company rows by row id. putIfAbsent in cacheOrgCompanyObj keeps
     * the first copy of a repeated row.
     */
    private Map<Long, Map<Long, DynamicObject>> adminOrgIdToOrgCompanyObjMap = Maps.newHashMap();
    private Map<Long, Map<Long, DynamicObject>> industryTypeIdToOrgCompanyObjMap = Maps.newHashMap();
    /**
     * Industry type ids whose company rows were all loaded by an industry-type query. Rows indexed
     * under a type by an admin-org query do not add the type here, because other orgs' rows for
     * that type may still be absent.
     */
    private Set<Long> loadedIndustryTypeIds = Sets.newHashSet();
    /**
     * Admin org ids fully loaded by getConstraintFilter, the only writer.
     */
    private Set<Long> loadedAdminOrgIds = Sets.newHashSet();

    private void cacheOrgCompanyObj(DynamicObject[] orgCompanyObj) {
        // The rows are also passed to the shared graph cache manager before they are indexed here.
        getGraphCacheManager().cacheAdminOrgCompanyObj(orgCompanyObj);
        for (DynamicObject obj : orgCompanyObj) {
            Map<Long, DynamicObject> map1 = industryTypeIdToOrgCompanyObjMap
                    .computeIfAbsent(obj.getLong("industrytype.id"), k -> Maps.newHashMap());
            map1.putIfAbsent(obj.getLong("id"), obj);
            Map<Long, DynamicObject> map2 = adminOrgIdToOrgCompanyObjMap
                    .computeIfAbsent(obj.getLong("adminorg.id"), k -> Maps.newHashMap());
            map2.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    private DynamicObject[] getOrgCompanyObjByAdminOrgIdFromCache(Collection<Long> adminOrgIds) {
        if (adminOrgIds == null) {
            return null;
        }
        // Cache hits are all-or-nothing. If any admin org id was not queried yet, the caller
        // refetches the full set rather than merging a partial result.
        if (loadedAdminOrgIds.containsAll(adminOrgIds)) {
            List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(adminOrgIds.size());
            for (Long aLong : adminOrgIds) {
                Map<Long, DynamicObject> map = adminOrgIdToOrgCompanyObjMap.get(aLong);
                if (MapUtils.isNotEmpty(map)) {
                    resultList.addAll(map.values());
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }

        return null;
    }

    /**
     * Uses the same all-or-nothing rule as the admin org lookup. An empty list counts as a hit and
     * yields an empty array.
     */
    private DynamicObject[] getOrgCompanyObjByIndustryTypeIdFromCache(Collection<Long> industryTypeIds) {
        if (industryTypeIds == null) {
            return null;
        }
        if (loadedIndustryTypeIds.containsAll(industryTypeIds)) {
            List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(industryTypeIds.size());
            for (Long aLong : industryTypeIds) {
                Map<Long, DynamicObject> map = industryTypeIdToOrgCompanyObjMap.get(aLong);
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
        // Any source entity other than admin org throws, with the edge name in the message.
        if (ENTITY_ADMINORG.equals(sourceNode.getEntityNumber())) {
            List<Long> adminOrgIdSet = sourceNode.getDataSet();
            DynamicObject[] adminOrgCompanyObjs = this.getOrgCompanyObjByAdminOrgIdFromCache(adminOrgIdSet);
            if (adminOrgCompanyObjs == null) {
                adminOrgCompanyObjs = adminOrgCompanyServiceHelper.query("id,adminorg,industrytype",
                        new QFilter[] {new QFilter("adminorg", "in", adminOrgIdSet),
                                BaseDataHisHelper.getHisCurrFilter()});
                this.cacheOrgCompanyObj(adminOrgCompanyObjs);
                // Ids are recorded only after a query, so the cache is marked complete for exactly
                // the list that was fetched.
                if (adminOrgIdSet != null) {
                    loadedAdminOrgIds.addAll(adminOrgIdSet);
                }
            }
            // Deduplicates types. Three orgs whose companies all carry industry type 5 produce the
            // single id 5.
            Set<Long> industryTypeIds =
                    Arrays.stream(adminOrgCompanyObjs).map(object -> object.getLong("industrytype.id")).collect(Collectors.toSet());
            resultQFilter = new QFilter("id", "in", industryTypeIds);
            // No company rows, or an empty id list, leaves the set empty and selects the NOT
            // filter.
            if (industryTypeIds.isEmpty()) {
                // 如果为空，返回NOT过滤条件
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(
                    String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode targetNode = edge.getTargetNode();
        QFilter resultQFilter = null;
        // Only a target of the industry type entity is accepted; any other entity throws.
        if (ENTITY_INDUSTRYTYPE.equals(targetNode.getEntityNumber())) {
            List<Long> industryTypeIds = targetNode.getDataSet();
            DynamicObject[] adminOrgCompanyObjs = this.getOrgCompanyObjByIndustryTypeIdFromCache(industryTypeIds);
            if (adminOrgCompanyObjs == null) {
                adminOrgCompanyObjs = adminOrgCompanyServiceHelper.query("id,adminorg,industrytype",
                        new QFilter[] {new QFilter("industrytype", "in", industryTypeIds),
                                BaseDataHisHelper.getHisCurrFilter()});
                this.cacheOrgCompanyObj(adminOrgCompanyObjs);
                // A null list is skipped here, so a later null request queries again.
                if (industryTypeIds != null) {
                    loadedIndustryTypeIds.addAll(industryTypeIds);
                }
            }
            // Several company rows of the same org yield that org id once.
            Set<Long> adminorgIds =
                    Arrays.stream(adminOrgCompanyObjs).map(object -> object.getLong("adminorg.id")).collect(Collectors.toSet());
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
