/*
 * Turns selected standard positions into an admin org filter, and selected admin orgs back into a
 * standard position filter, reading positions through the hbpm standard position query service and
 * orgs through the admin org data helper. In the forward direction each position's entry map flags
 * org ids: orgs flagged true become prefix matches on structlongnumber, so orgs whose long number
 * starts with theirs also match, while orgs flagged false match by id only, and all conditions are
 * joined with OR. The inverse direction asks the service which standard positions belong to the
 * selected orgs and filters on their ids. Three per-instance caches hold orgs, positions and
 * org-to-position lists, and sentinel objects mark ids already found to have no data so they are
 * not asked for again.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph.handler;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ComplexConstraintHandler;
import kd.swc.hcdm.business.salarystandard.constraint.graph.ConstraintGraphCalculator;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphEdge;
import kd.swc.hcdm.business.salarystandard.constraint.graph.GraphNode;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class StPositionToAdminOrgHandler implements ComplexConstraintHandler {

    private static final String ENTITY_STPOSITION   = "hbpm_stposition";
    private static final String ENTITY_ADMINORG     = "haos_adminorghr";

    private final Log log = LogFactory.getLog(StPositionToAdminOrgHandler.class);

    private SWCDataServiceHelper adminOrgServiceHelper = new SWCDataServiceHelper(ENTITY_ADMINORG);

    /**
     * Admin org rows by id; nullDynamicObject is stored for ids the query did not return.
     */
    private Map<Long, DynamicObject> adminOrgObjCache = Maps.newHashMapWithExpectedSize(16);
    /**
     * Service maps of standard positions by id; nullMap is stored for ids the service did not
     * return.
     */
    private Map<Long, Map<String,Object>> positionObjCache = Maps.newHashMapWithExpectedSize(16);
    /**
     * Standard position ids per org id; nullList is stored for orgs that had no position list.
     */
    private Map<Long, List<Long>> orgIdToPositionIdCache = Maps.newHashMapWithExpectedSize(16);

    /**
     * The sentinels are compared by identity (!=), so only these exact instances mean known to be
     * missing; an empty map or list from the service is still an ordinary entry.
     */
    private DynamicObject nullDynamicObject = new DynamicObject();

    private Map<String,Object> nullMap = new HashMap<>(0);

    private List<Long> nullList = new ArrayList<>(0);

    /**
     * Returns the structlongnumber of each given org, querying only ids not yet cached; ids the
     * query misses get the sentinel and contribute nothing, now and on later calls.
     */
    private List<String> getAdminOrgLongNumberFromCache(HashSet<Long> orgContainsIds){
        if (CollectionUtils.isEmpty(orgContainsIds)) {
            return Collections.emptyList();
        }

        List<Long> idSetOfNeedQuery = Lists.newArrayListWithExpectedSize(orgContainsIds.size());
        List<DynamicObject> objectList = Lists.newArrayListWithExpectedSize(orgContainsIds.size());
        for(Long orgContainsId : orgContainsIds){
            DynamicObject object = adminOrgObjCache.get(orgContainsId);
            if(object != null){
                if(object != nullDynamicObject){
                    objectList.add(object);
                }
            }else{
                idSetOfNeedQuery.add(orgContainsId);
            }
        }

        if(!idSetOfNeedQuery.isEmpty()){
            DynamicObject[] adminOrgObjArr = adminOrgServiceHelper.query("id,structlongnumber", new QFilter[]{
                    new QFilter("id", QCP.in, idSetOfNeedQuery),
            });

            // When the query returns an id more than once, the last row wins.
            Map<Long, DynamicObject> resultMap = Arrays.stream(adminOrgObjArr).collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o2));
            for(Long id : idSetOfNeedQuery){
                DynamicObject obj = resultMap.get(id);
                if(obj != null){
                    adminOrgObjCache.put(id, obj);
                    objectList.add(obj);
                }else{
                    adminOrgObjCache.put(id, nullDynamicObject);
                }
            }
        }

        return objectList.stream().map(obj -> obj.getString("structlongnumber")).collect(Collectors.toList());
    }

    /**
     * Returns service maps for the given positions and asks the service only for uncached ids.
     * When the service's data list is null or empty nothing is cached, so those ids are asked for
     * again on the next call; otherwise every id missing from the data gets the sentinel.
     */
    private List<Map<String,Object>> getPositionObjFromCache(List<Long> stPositionIdSet){
        if (CollectionUtils.isEmpty(stPositionIdSet)) {
            return Collections.emptyList();
        }

        List<Map<String,Object>> objectList = Lists.newArrayListWithExpectedSize(stPositionIdSet.size());
        List<Long> idSetOfNeedQuery = Lists.newArrayListWithExpectedSize(stPositionIdSet.size());
        for(Long id : stPositionIdSet){
            Map<String,Object>  object = positionObjCache.get(id);
            if(object != null){
                if(object != nullMap){
                    objectList.add(object);
                }
            }else{
                idSetOfNeedQuery.add(id);
            }
        }

        if(!idSetOfNeedQuery.isEmpty()){
            Map<String, Object> result = (Map<String, Object>)SWCMServiceUtils.invokeHRMPService("hbpm", "IStandardPositionQueryService", "queryStandardPosition", new Object[] {idSetOfNeedQuery});
            List<Map<String,Object>> data = (List) result.get("data");

            if(CollectionUtils.isNotEmpty(data)){
                // Each data map must carry its id as a Long under "id"; a later duplicate replaces
                // an earlier one.
                Map<Long, Map<String,Object>> resultMap = data.stream().collect(Collectors.toMap(obj -> (Long)obj.get("id"), Function.identity(), (o1, o2)->o2));
                for(Long posId : idSetOfNeedQuery){
                    Map<String, Object> map = resultMap.get(posId);
                    if(map != null){
                        positionObjCache.put(posId, map);
                        objectList.add(map);
                    }else{
                        positionObjCache.put(posId, nullMap);
                    }
                }
            }
        }

        return objectList;
    }

    /**
     * Collects standard position ids for the given orgs, asking the service only for orgs not yet
     * cached, and merges them into one set, so a position shared by two orgs appears once.
     */
    private Set<Long> getPositionIdByAdminOrgIdFromCache(List<Long> adminOrgIdSet){
        if (CollectionUtils.isEmpty(adminOrgIdSet)) {
            return Collections.emptySet();
        }

        Set<Long> finalPositionIdSet = Sets.newHashSetWithExpectedSize(adminOrgIdSet.size());
        List<Long> idSetOfNeedQuery = Lists.newArrayListWithExpectedSize(adminOrgIdSet.size());

        for(Long id : adminOrgIdSet){
            List<Long> positionIds = orgIdToPositionIdCache.get(id);
            if(positionIds != null){
                if(positionIds != nullList){
                    finalPositionIdSet.addAll(positionIds);
                }
            }else{
                idSetOfNeedQuery.add(id);
            }
        }

        if(!idSetOfNeedQuery.isEmpty()){
            Map<String, Object> result = (Map<String, Object>) SWCMServiceUtils.invokeHRMPService("hbpm", "IStandardPositionQueryService", "queryStandardPositionByOrg", new Object[] { idSetOfNeedQuery });
            List<Map<String, Object>> dataList = (List) result.get("data");

            if(dataList != null){
                // Rows are keyed by their Long "orgId" and carry a "standardPositions" list of
                // DynamicObjects whose ids are extracted; an org with no row or a null list gets
                // the sentinel, while a null data list caches nothing at all.
                Map<Long, Map<String,Object>> resultMap = dataList.stream().collect(Collectors.toMap(obj -> (Long)obj.get("orgId"), Function.identity(), (o1, o2)->o2));
                for(Long orgId : idSetOfNeedQuery){
                    Map<String,Object> data = resultMap.get(orgId);
                    boolean hasResult = false;
                    if(data != null){
                        List<DynamicObject> standardPositions = (List<DynamicObject>) data.get("standardPositions");
                        List<Long> collect = standardPositions != null ? standardPositions.stream().map(pos -> pos.getLong("id")).collect(Collectors.toList()) : null;
                        if(collect != null){
                            hasResult = true;
                            orgIdToPositionIdCache.put(orgId, collect);
                            finalPositionIdSet.addAll(collect);
                        }
                    }
                    if(!hasResult){
                        orgIdToPositionIdCache.put(orgId, nullList);
                    }
                }
            }
        }

        return finalPositionIdSet;
    }

    @Override
    public QFilter getConstraintFilter(GraphEdge edge) {
        GraphNode sourceNode = edge.getSourceNode();
        QFilter resultQFilter = null;

        // With an empty position selection both org id sets stay empty, so the result falls
        // through to the NOT filter.
        if (ENTITY_STPOSITION.equals(sourceNode.getEntityNumber())) {
            List<Long> stPositionIdSet = sourceNode.getDataSet();
            HashSet<Long> orgContainsIds = Sets.newHashSetWithExpectedSize(10);
            HashSet<Long> orgNotContainsIds = Sets.newHashSetWithExpectedSize(10);

            if (CollectionUtils.isNotEmpty(stPositionIdSet)) {
                List<Map<String,Object>> data = getPositionObjFromCache(stPositionIdSet);
                if (CollectionUtils.isNotEmpty(data)) {
                    data.forEach(pos -> {
                        // Each entry maps an org id to a flag: true adds it to the prefix-match
                        // set, false to the exact-id set; ids of zero or less are ignored.
                        Map<Long,Boolean> entryEntity = (Map<Long,Boolean>)pos.get("entryentity");
                        if (entryEntity != null) {
                            for(Map.Entry<Long,Boolean> entry : entryEntity.entrySet()){
                                Boolean contains = entry.getValue();
                                Long orgId = entry.getKey();
                                if(orgId>0){
                                    if(contains){
                                        orgContainsIds.add(orgId);
                                    }else{
                                        orgNotContainsIds.add(orgId);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            List<String> structLongNumbers = getAdminOrgLongNumberFromCache(orgContainsIds);
            // Dropping numbers already covered by a shorter kept prefix shortens the OR chain
            // without changing which orgs it matches.
            List<String> finalStructLongNumbers = removeNumberWithPrefixMatch(structLongNumbers);

            if (CollectionUtils.isNotEmpty(finalStructLongNumbers)) {
                // MessageFormat turns the doubled single quotes into literal quotes, so number X
                // yields " structlongnumber like 'X%' "; the spaces around each condition keep the
                // joined "or" apart from its neighbours.
                String numberLikeTpl = " structlongnumber like ''{0}%'' ";
                StringJoiner joiner = new StringJoiner("or");
                for (String finalStructLongNumber : finalStructLongNumbers) {
                    joiner.add(MessageFormat.format(numberLikeTpl, finalStructLongNumber));
                }
                String longNumberQFilterStr = joiner.toString();
                // 限制 like 条件串的长度，超长时截断到最后一个完整条件
                int maxLikeStr = 4096 * 20;
                if (longNumberQFilterStr.length() > maxLikeStr) {
                    log.warn("longNumberQFilterStr too large ,length is {}", longNumberQFilterStr.length());
                    // The cap is 81920 characters; cutting at the last "or" inside it drops the
                    // partial trailing condition and its separator, so prefixes beyond the cap are
                    // left out of the filter.
                    String substring = longNumberQFilterStr.substring(0, maxLikeStr);
                    int lastIndexOr = substring.lastIndexOf("or");
                    longNumberQFilterStr = substring.substring(0, lastIndexOr);
                }
                resultQFilter = QFilter.of(longNumberQFilterStr);
            }
            // Orgs flagged false are OR-ed onto the prefix conditions by exact id, so an org
            // passes if it meets either.
            if (CollectionUtils.isNotEmpty(orgNotContainsIds)) {
                QFilter idQFilter = new QFilter("id", QCP.in, orgNotContainsIds);
                if (resultQFilter == null) {
                    resultQFilter = idQFilter;
                } else {
                    resultQFilter = resultQFilter.or(idQFilter);
                }
            }

            // When neither list produced a usable org, the NOT filter from
            // ConstraintGraphCalculator is returned.
            if (resultQFilter == null) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;
        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    @Override
    public QFilter getInverseConstraintFilter(GraphEdge edge) {
        GraphNode targetNode = edge.getTargetNode();
        QFilter resultQFilter = null;

        // Only the target node is checked and read here; an empty org selection, or orgs with no
        // standard positions, yields the NOT filter.
        if (ENTITY_ADMINORG.equals(targetNode.getEntityNumber())) {
            List<Long> adminOrgIds = targetNode.getDataSet();
            Set<Long> positionIds = null;

            if (CollectionUtils.isNotEmpty(adminOrgIds)) {
                positionIds = getPositionIdByAdminOrgIdFromCache(adminOrgIds);

                if (CollectionUtils.isEmpty(positionIds)) {
                    resultQFilter = ConstraintGraphCalculator.getNOTFilter();
                } else {
                    resultQFilter = new QFilter("id", QCP.in, positionIds);
                }
            }
            if (resultQFilter == null) {
                resultQFilter = ConstraintGraphCalculator.getNOTFilter();
            }
            return resultQFilter;

        } else {
            throw new KDBizException(String.format(Locale.ROOT, "please check hcdm_constraintedge config, edge name = [%s]", edge.getName()));
        }
    }

    /**
     * Sorts the list in place by length, then removes each number that equals or starts with an
     * earlier kept one; a longer string cannot be a prefix of a shorter one, so only later entries
     * need checking. Example: 0101, 01, 02, 0101 sorts stably to 01, 02, 0101, 0101, and 01
     * removes both 0101 entries, leaving 01, 02. A list of at most one element is returned
     * unchanged and unsorted.
     */
    private List<String> removeNumberWithPrefixMatch(List<String> structLongNumbers) {
        if (structLongNumbers.size() <= 1) {
            return structLongNumbers;
        }
        structLongNumbers.sort(Comparator.comparingInt(String::length));
        Set<Integer> removedNumberIndex = Sets.newHashSetWithExpectedSize(16);
        for (int curIndex = 0; curIndex < structLongNumbers.size() - 1; curIndex++) {
            // A removed entry is not used as a prefix, because anything it would remove also
            // starts with the shorter entry that removed it.
            if (!removedNumberIndex.contains(curIndex)) {
                String curNumber = structLongNumbers.get(curIndex);
                for (int nextIndex = curIndex + 1; nextIndex < structLongNumbers.size(); nextIndex++) {
                    if (!removedNumberIndex.contains(nextIndex)) {
                        String nextNumber = structLongNumbers.get(nextIndex);
                        if (StringUtils.equals(curNumber, nextNumber) || StringUtils.startsWith(nextNumber, curNumber)) {
                            removedNumberIndex.add(nextIndex);
                        }
                    }
                }
            }
        }
        List<String> finalNumber = Lists.newArrayListWithExpectedSize(structLongNumbers.size() - removedNumberIndex.size());
        for (int idx = 0; idx < structLongNumbers.size(); idx++) {
            if (!removedNumberIndex.contains(idx)) {
                finalNumber.add(structLongNumbers.get(idx));
            }
        }
        return finalNumber;
    }
}
