/*
 * Loads all constraint nodes and edges once, then builds a QFilter for one target node that limits
 * its rows by the row ids already chosen on other nodes. calcConstraint first deduplicates the
 * input and attaches each input's pk ids to its node. It lights those nodes white and lights each
 * edge that joins two lit nodes, with a direction. It turns off dynamic edges whose dependency
 * edge is not lit as required, then makes one filter per lit edge ending at the target and merges
 * them by the target's group expression. Light state and data sets sit on shared node and edge
 * objects and reset clears them, so calculations on one instance must not overlap.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.common.entity.Pair;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ConstraintGraphCalculator {

    private static final Log logger = LogFactory.getLog(ConstraintGraphCalculator.class);

    private static final String ENTITY_GRAPHNODE = "hcdm_constraintnode";
    private static final String ENTITY_GRAPHEDGE = "hcdm_constraintedge";

    /**
     * Graph nodes keyed by their record id; it is built before the edges, which look up their end
     * nodes here.
     */
    private Map<Long, GraphNode> nodeMap;
    /**
     * All edges in load order; getAdjacentEdge, reset and checkEdgeDependency walk this list, so
     * it decides the order in which edges are lit and checked.
     */
    private List<GraphEdge> edgeList;
    /**
     * The same edges keyed by id, used to resolve each edge's dependency edges once all edges are
     * loaded.
     */
    private Map<Long, GraphEdge> edgeMap;
    /**
     * One cache shared by every complex-constraint handler this calculator creates.
     */
    private GraphCacheManager cacheManager = new GraphCacheManager();

    /**
     * Always-false filter; calcConstraint also recognises it by comparing string forms.
     */
    public static final QFilter getNOTFilter() {
        return QFilter.of("1 != 1");
    }

    /**
     * Always-true filter.
     */
    public static final QFilter getTrueFilter() {
        return QFilter.of("1 = 1");
    }

    /** 一些特殊情况，某条边的一个方向的引用字段可以为空，不需要执行倒推时的精确匹配 **/
    private static final List<Pair<Long, EdgeDir>> canEmptyOfRefKey = Lists.newArrayList();

    static {
        // Each entry pairs an edge id with the lit direction in which FK_REF filtering also admits
        // rows whose reference field is 0; all three entries use the positive direction.
        canEmptyOfRefKey.add(Pair.create(1563860174559555584L, EdgeDir.positive));
        canEmptyOfRefKey.add(Pair.create(1563860814979444736L, EdgeDir.positive));
        canEmptyOfRefKey.add(Pair.create(1563859241352081408L, EdgeDir.positive));
    }

    /**
     * Answers from the first pair with this edge's id: true only when its direction equals dir, so
     * an edge lit in reverse, or an edge that is not listed, gets false.
     */
    public boolean canEmpty(GraphEdge edge, EdgeDir dir) {
        for (Pair<Long, EdgeDir> edgeDirPair : canEmptyOfRefKey) {
            if (edgeDirPair.getKey().equals(edge.getId())) {
                return edgeDirPair.getValue() == dir;
            }
        }
        return false;
    }

    /**
     * Nodes must load first because initEdge looks up each edge's end nodes in nodeMap.
     */
    public ConstraintGraphCalculator() {
        initNode();
        initEdge();
    }

    private void initEdge() {
        SWCDataServiceHelper edgeServiceHelper = new SWCDataServiceHelper(ENTITY_GRAPHEDGE);
        // An empty filter array loads every edge record.
        DynamicObject[] edgeObjs = edgeServiceHelper.query("id,name,sourcenode,targetnode,constrainttypes2t,constrainttypet2s,refprop,constraintservice,positivedepedge,positivedepedgedir,reversedepedge,reversedepedgedir", new QFilter[0]);
        edgeList = Lists.newArrayListWithExpectedSize(edgeObjs.length);
        edgeMap = Maps.newLinkedHashMapWithExpectedSize(edgeObjs.length);
        for (DynamicObject edgeObj : edgeObjs) {
            GraphEdge graphEdge = new GraphEdge();
            long sourceNodeId = edgeObj.getLong("sourcenode.id");
            long targetNodeId = edgeObj.getLong("targetnode.id");
            graphEdge.setId(edgeObj.getLong("id"));
            // An id with no loaded node leaves that end null.
            graphEdge.setSourceNode(nodeMap.get(sourceNodeId));
            graphEdge.setTargetNode(nodeMap.get(targetNodeId));
            graphEdge.setConstraintOfSourceToTarget(ConstraintType.getByCode(edgeObj.getString("constrainttypes2t")));
            graphEdge.setConstraintOfTargetToSource(ConstraintType.getByCode(edgeObj.getString("constrainttypet2s")));
            graphEdge.setRefProp(edgeObj.getString("refprop"));
            graphEdge.setConstraintService(edgeObj.getString("constraintservice"));
            graphEdge.setName(edgeObj.getString("name"));
            edgeList.add(graphEdge);
            edgeMap.put(graphEdge.getId(), graphEdge);
        }
        /** 处理动态。要在edge全部收集完毕后，这里包括依赖关系 。 DYNAMIC*/
        for (DynamicObject edgeObj : edgeObjs) {
            // Second pass: a dependency edge can be any edge, so dependencies are resolved only
            // once edgeMap holds all of them.
            long id = edgeObj.getLong("id");
            long positiveDepEdgeId = edgeObj.getLong("positivedepedge.id");
            long reverseDepEdgeId = edgeObj.getLong("reversedepedge.id");
            String positiveDepEdgeDir = edgeObj.getString("positivedepedgedir");
            String reverseDepEdgeDir = edgeObj.getString("reversedepedgedir");
            GraphEdge currentEdge = edgeMap.get(id);
            // An id of 0 means no dependency and gives null, which checkEdgeDependency treats as a
            // static edge.
            GraphEdge positiveDepEdge = positiveDepEdgeId > 0 ? edgeMap.get(positiveDepEdgeId) : null;
            GraphEdge reverseDepEdge = reverseDepEdgeId > 0 ? edgeMap.get(reverseDepEdgeId) : null;
            currentEdge.setPositiveDepEdge(positiveDepEdge);
            currentEdge.setReverseDepEdge(reverseDepEdge);
            currentEdge.setPositiveDepEdgeDir(EdgeDir.getByCode(positiveDepEdgeDir));
            currentEdge.setReverseDepEdgeDir(EdgeDir.getByCode(reverseDepEdgeDir));
        }
    }

    /**
     * 加载所有的节点
     */
    private void initNode() {
        SWCDataServiceHelper nodeServiceHelper = new SWCDataServiceHelper(ENTITY_GRAPHNODE);
        // All node records are loaded, with no filter.
        DynamicObject[] nodeObjs = nodeServiceHelper.query("id,name,nodetype,entitynumber,contrastpropcfg,constraintgroupexp", new QFilter[0]);
        nodeMap = Maps.newHashMapWithExpectedSize(nodeObjs.length);

        for (DynamicObject nodeObj : nodeObjs) {
            GraphNode graphNode = new GraphNode();
            long nodeId = nodeObj.getLong("id");
            graphNode.setName(nodeObj.getString("name"));
            graphNode.setEntityNumber(nodeObj.getString("entitynumber"));
            graphNode.setNodeType(GraphNodeType.getByCode(nodeObj.getString("nodetype")));
            graphNode.setConstraintGroupExp(nodeObj.getString("constraintgroupexp"));
            // Every node starts black, meaning unlit; calcConstraint lights the input nodes white.
            graphNode.setLightColor(LightColor.black);
            graphNode.setId(nodeId);
            // This is 0 when no contrast property is configured, and getCountryNode relies on that
            // value.
            graphNode.setContrastPropId(nodeObj.getLong("contrastpropcfg.id"));
            nodeMap.put(nodeId, graphNode);
        }
    }

    /**
     * @param entityDataList  通通视为 activeNodes 也就是上游结点
     * @param nodeId          因为最后生成的Filter是针对具体的目标结点的。所以这里需要目标节点的id
     * @param withOrder       是否按照上游的顺序作用
     * @param entityBlankList 已经放弃的不满足的节点
     * @return 约束结果，其中的过滤条件为null时不进行过滤
     */
    public ConstraintResult calcConstraint(List<EntityData> entityDataList, Long nodeId, boolean withOrder, List<Long> entityBlankList) {
        // Keeps one entry per node id, so each node is lit with a single data set.
        entityDataList = this.distinctByOrder(entityDataList, withOrder);
        // Attaches each input's pk ids to its node; the FK filter builders read them from the node
        // at the other end of an edge.
        initNodeDataSet(entityDataList);
        ConstraintResult constraintResult = new ConstraintResult();
        // A blank-listed target gets a result whose filter is null, which means no filtering.
        if (entityBlankList != null && entityBlankList.contains(nodeId)) {
            /** 如果该节点已经放弃，则直接返回空结果 */
            return constraintResult;
        }
        GraphNode activeNode = nodeMap.get(nodeId);
        if (activeNode == null) {
            return constraintResult;
        }

        // The order matters: edges light only between white nodes, and the dependency check needs
        // the final edge light state.
        lightUpNode(entityDataList);
        lightUpEdge(entityDataList, withOrder);
        checkEdgeDependency();

        List<GraphEdge> adjacentEdgeList = getAdjacentEdge(activeNode);
        //key 是对端节点，value 是该边对应的约束过滤
        Map<GraphNode, QFilter> qFilterMap = Maps.newHashMapWithExpectedSize(adjacentEdgeList.size());
        String constraintGroupExp = activeNode.getConstraintGroupExp();
        String notFilter = getNOTFilter().toString();
        for (GraphEdge currEdge : adjacentEdgeList) {
            // An unlit edge carries no constraint.
            if (!currEdge.isLightUp()) {
                continue;
            }
            EdgeDir lightDir = currEdge.getLightDir();
            // The lit direction runs from the earlier input to the later one, and the node at its
            // end is the one being constrained.
            GraphNode currEdgeTargetNode = lightDir == EdgeDir.positive ? currEdge.getTargetNode() : currEdge.getSourceNode();
            if (currEdgeTargetNode != activeNode) {
                //只需要 计算以该节点 为目标的约束
                continue;
            }
            /** 约束来源的对端节点 **/
            GraphNode currEdgeSourceNode = lightDir == EdgeDir.positive ? currEdge.getSourceNode() : currEdge.getTargetNode();
            // Example: edge A→B lit positive, with target B, gives a filter on B built from A's
            // data set, stored below under A.
            QFilter constraintOfActive = createConstraintOfActive(activeNode, currEdge);
            // This is only logged; a "1 != 1" filter is still stored and excludes every row
            // wherever it takes effect.
            if (constraintOfActive == null || StringUtils.equals(notFilter, constraintOfActive.toString())) {
                logger.warn("createConstraintOfActive result is null or [1 != 1] ,activeNodeName = {} , sourceNode = {} ,targetNode = {}", activeNode.getName(),
                        JSON.toJSON(currEdge.getSourceNode()), JSON.toJSON(currEdge.getTargetNode()));
            }
            if (constraintOfActive != null) {
                // There is one filter per opposite node, so a second lit edge from the same node
                // replaces the first.
                qFilterMap.put(currEdgeSourceNode, constraintOfActive);
                constraintResult.getRelationNodeIds().add(currEdgeSourceNode.getId());
            }
        }
        // With no stored filters this yields null, so the result means no filtering.
        QFilter finalConstraintFilter = calcConstraintGroupExp(constraintGroupExp, qFilterMap);
        constraintResult.setConstraintFilter(finalConstraintFilter);
        logger.info("calcConstraint activeEntity ={} ,finalConstraintFilter = {}", nodeId, finalConstraintFilter == null ? "null" : finalConstraintFilter.toString());
        // Clears the light state and data sets so the next call starts unlit.
        reset();
        return constraintResult;
    }


    /**
     * Linear scan of nodeMap; if several nodes share the property id, HashMap iteration order
     * decides which id is returned, and null comes back when none match.
     */
    public Long getNodeIdByContrastPropId(Long propId) {
        for (Map.Entry<Long, GraphNode> entry : nodeMap.entrySet()) {
            Long contrastPropId = entry.getValue().getContrastPropId();
            if (contrastPropId != null && contrastPropId.equals(propId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the id of a bd_country node whose contrast property id is 0, or null if there is
     * none; if several match, HashMap order decides.
     */
    public Long getCountryNode() {
        for (Map.Entry<Long, GraphNode> entry : nodeMap.entrySet()) {
            String entityNumber = entry.getValue().getEntityNumber();
            Long contrastPropId = entry.getValue().getContrastPropId();
            if (StringUtils.equals(entityNumber, "bd_country") && contrastPropId == 0L) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Example: entries for nodes [A(ids1), B, A(ids2)] give [A(ids1), B] with order and [A(ids2),
     * B] without; positions follow each node's first appearance.
     */
    private List<EntityData> distinctByOrder(List<EntityData> entityDataList, boolean withOrder) {
        // Groups by node id in first-seen order; with order the earliest entry per node is kept,
        // without order the latest one.
        Map<Long, List<EntityData>> collect = entityDataList.stream().collect(Collectors.groupingBy(EntityData::getNodeId, LinkedHashMap::new, Collectors.toList()));
        Map<Long, EntityData> distinctMap = Maps.newLinkedHashMapWithExpectedSize(collect.size());
        for (Map.Entry<Long, List<EntityData>> entry : collect.entrySet()) {
            Long nodeId = entry.getKey();
            List<EntityData> duplicatedDatas = entry.getValue();
            if (withOrder) {
                /** 如果需要 使用前项约束，只保留前项其中的第一个 */
                distinctMap.put(nodeId, duplicatedDatas.get(0));
            } else {
                distinctMap.put(nodeId, duplicatedDatas.get(duplicatedDatas.size() - 1));
            }
        }
        return Lists.newArrayList(distinctMap.values());
    }

    /**
     * 打完点以后 重置所有颜色
     */
    private void reset() {
        // Edges and their end nodes go back to a null color and direction, which the checks treat
        // as unlit like black; a node with no edge keeps its light color and data set.
        for (GraphEdge graphEdge : edgeList) {
            graphEdge.setLightColor(null);
            graphEdge.setLightDir(null);
            GraphNode sourceNode = graphEdge.getSourceNode();
            GraphNode targetNode = graphEdge.getTargetNode();
            sourceNode.setLightColor(null);
            sourceNode.setDataSet(null);
            targetNode.setLightColor(null);
            targetNode.setDataSet(null);
        }
    }

    /**
     *
     * @param constraintGroupExp 最后计算出的组合表达式 类似 (1+2)*3
     * @param qFilterMap 每个过滤表达式的 Filter 应用以后 可以得到单个Filter 类似于1 = id1
     * @return 做了过滤的Filter , 例如(1 = id1 and 2 = id1) or 3 = id1 , 直接应用就可以过滤了。
     */
    private QFilter calcConstraintGroupExp(String constraintGroupExp, Map<GraphNode, QFilter> qFilterMap) {
        // With an empty expression, more than one filter is an error, exactly one is returned as
        // is, and none falls through to yield null.
        if (StringUtils.isEmpty(constraintGroupExp)) {
            /** 如果只有一个Filter，可以 不用配cexp 但是如果有多个 ，使用该解析器才可以使用*/
            if (qFilterMap.size() > 1) {
                throw new KDBizException("constraintGroupExp is empty");
            } else if (qFilterMap.size() == 1) {
                return (QFilter) qFilterMap.values().toArray()[0];
            }
        }
        // This also covers a configured expression when no edge produced a filter.
        if (qFilterMap.isEmpty()) {
            return null;
        }
        /** 通过 节点的名称匹配 计算出的Exp */
        HashMap<String, QFilter> keyMap = Maps.newHashMapWithExpectedSize(qFilterMap.size());
        for (Map.Entry<GraphNode, QFilter> entry : qFilterMap.entrySet()) {
            // Filters are keyed by the opposite node's name for the parser; if two nodes share a
            // name, only the first met in HashMap order is kept.
            keyMap.putIfAbsent(entry.getKey().getName(), entry.getValue());
        }
        return new ConstraintGroupExpParser(constraintGroupExp, keyMap).execute();
    }

    /**
     * 经过点亮以后，某些没有前项的动态边会被点亮（逻辑上不应该点亮），
     */
    private void checkEdgeDependency() {
        // A single pass in load order: each check sees its dependency edge as it stands at that
        // moment, including any turn-off made earlier in the same pass.
        for (GraphEdge edge : edgeList) {
            if (!edge.isLightUp()) {
                continue;
            }
            /** 动态的应该去除 */
            boolean needLightDown = true;
            EdgeDir lightDir = edge.getLightDir();
            // Each lit direction has its own dependency edge and required direction. For example,
            // an edge lit positive whose positive dependency edge D requires reverse stays lit
            // only if D is lit in reverse.
            if (EdgeDir.positive == lightDir) {
                /** 如果正向是点亮的方向 */
                GraphEdge positiveDepEdge = edge.getPositiveDepEdge();
                if (positiveDepEdge == null) {
                    /** 如果没有 positiveDepEdge，说明该边是静态的，不需要修改 */
                    needLightDown = false;
                } else if (positiveDepEdge.isLightUp() && positiveDepEdge.getLightDir() == edge.getPositiveDepEdgeDir()) {
                    /** 如果有positiveDepEdge，且该边已经点亮，且点亮的方向和要求的一致*/
                    needLightDown = false;
                }
            } else {
                /** 如果反向是点亮的方向 */
                GraphEdge reverseDepEdge = edge.getReverseDepEdge();
                if (reverseDepEdge == null) {
                    /** 如果没有 reverseDepEdge，说明该边是静态的，不需要修改 */
                    needLightDown = false;
                } else if (reverseDepEdge.isLightUp() && reverseDepEdge.getLightDir() == edge.getReverseDepEdgeDir()) {
                    /** 如果有reverseDepEdge，且该边已经点亮，且点亮的方向和要求的一致*/
                    needLightDown = false;
                }
            }
            if (needLightDown) {
                // Turning an edge off sets it to black with a null direction, so calcConstraint
                // skips it.
                edge.setLightColor(LightColor.black);
                edge.setLightDir(null);
            }
        }
    }

    /**
     * 点亮边
     *
     * @param entityDataList 用来判断方向的
     */
    private void lightUpEdge(List<EntityData> entityDataList, boolean withOrder) {

        // Each input node lights its incident edges whose other end is also an input node.
        for (EntityData entityData : entityDataList) {
            String currentEntityNumber = entityData.getEntityNumber();
            GraphNode currentNode = nodeMap.get(entityData.getNodeId());
            if (currentNode == null) {
                continue;
            }
            /** 点亮的节点才考虑连接关系 */
            if (LightColor.white != currentNode.getLightColor()) {
                continue;
            }

            List<GraphEdge> adjacentEdgeList = this.getAdjacentEdge(currentNode);
            for (GraphEdge adjacentEdge : adjacentEdgeList) {
                // An edge lit while handling an earlier input keeps that direction, so the lit
                // direction runs from the earlier input to the later one.
                if (LightColor.white == adjacentEdge.getLightColor()) {
                    //避免重复点亮
                    continue;
                }
                GraphNode adjacentNode = adjacentEdge.getSourceNode() == currentNode ? adjacentEdge.getTargetNode() : adjacentEdge.getSourceNode();
                // Positive runs from this node, as the edge's source, to the target; reverse runs
                // from the target end back to the source.
                EdgeDir dir = adjacentEdge.getSourceNode() == currentNode ? EdgeDir.positive : EdgeDir.reverse;
                boolean needLightUp = false;
                if (LightColor.white == adjacentNode.getLightColor()) {
                    // With order, the edge lights only if the other node's entity comes after this
                    // one in the list. Example: list [A, B] lights A→B while handling A, and
                    // handling B then finds the edge already lit.
                    if (withOrder) {
                        if (checkSuccessor(entityDataList, currentEntityNumber, adjacentNode.getEntityNumber())) {
                            /** 两个点都点亮,并且能够匹配上顺序。*/
                            needLightUp = true;
                        }
                    }
                    if (!withOrder) {
                        /** 两个点都点亮,并且匹配上了*/
                        needLightUp = true;
                    }
                }
                if (needLightUp) {
                    adjacentEdge.setLightColor(LightColor.white);
                    adjacentEdge.setLightDir(dir);
                    logger.info("lightUpEdge : adjacentEdge = {},lightDir = {}", adjacentEdge.getName(), adjacentEdge.getLightDir().name());
                }
            }
        }
    }

    /**
     * Compares positions by entity number, not node id, and each index ends at the last entry with
     * that number; example: [X, Y, X] gives X index 2 and Y index 1, so (X, Y) is false. Throws
     * when either number is not in the list.
     */
    private boolean checkSuccessor(List<EntityData> entityDataList, String currentEntityNumber, String adjacentEntityNumber) {
        int currIndex = -1;
        int adjIndex = -1;
        //先校验一遍 传入的次序
        for (int i = 0; i < entityDataList.size(); i++) {
            EntityData entityData = entityDataList.get(i);
            if (entityData.getEntityNumber().equals(currentEntityNumber)) {
                currIndex = i;
            }
            if (entityData.getEntityNumber().equals(adjacentEntityNumber)) {
                adjIndex = i;
            }
        }
        if (currIndex >= 0 && adjIndex >= 0) {
            return adjIndex > currIndex;
        } else {
            throw new KDBizException(String.format("checkSuccessor has wrong ,currentEntityNumber = %s adjacentEntityNumber = %s", currentEntityNumber, adjacentEntityNumber));
        }
    }


    /**
     * 点亮节点
     *
     * @param entityDataList 是不能重复的
     */
    private void lightUpNode(List<EntityData> entityDataList) {
        // Marks each input node white; lightUpEdge only joins white nodes.
        for (EntityData entityData : entityDataList) {
            GraphNode graphNode = nodeMap.get(entityData.getNodeId());
            if (graphNode != null) {
                graphNode.setLightColor(LightColor.white);
            }
        }
    }

    /**
     * 创建一个 当 activeEntity 为targetEntity的 某下游Entity的QFilter
     *
     * @param activeNode 非约束对象 一般为上游entityNumber
     */
    private QFilter createConstraintOfActive(GraphNode activeNode, GraphEdge graphEdge) {
        /** 这里取 activeNodeas sourceNode,targetNode to activeNode 的约束 */
        ConstraintType constraintType = activeNode == graphEdge.getSourceNode() ? graphEdge.getConstraintOfSourceToTarget()
                : graphEdge.getConstraintOfTargetToSource();
        // When the active node is the edge's target, the target-to-source type applies and the
        // source node is the opposite end whose data set supplies the values; example: edge A→B
        // with B active uses constrainttypet2s and A's data set.
        GraphNode targetNode = activeNode == graphEdge.getSourceNode() ? graphEdge.getTargetNode() : graphEdge.getSourceNode();
        // canEmpty is looked up by the edge's lit direction, not by which end is active.
        boolean canEmpty = canEmpty(graphEdge, graphEdge.getLightDir());
        // Any other constraint type gives null, and calcConstraint then stores no filter for this
        // edge.
        if (constraintType == ConstraintType.COMPLEX) {
            // The handler must exist before createConstraintComplex uses it.
            tryCreateConstraintServiceInstance(graphEdge);
            return createConstraintComplex(activeNode, graphEdge);
        } else if (constraintType == ConstraintType.FK_REF) {
            /** 获取前驱节点（sourceNode）上的元素去过滤后继节点(targetNode) */
            return this.createConstraintByFkRef(activeNode, targetNode, graphEdge.getRefProp(), canEmpty);
        } else if (constraintType == ConstraintType.REFBY_FK) {
            /** 获取后继节点的 被前驱节点用 refProp 引用的id  去过滤 前驱节点 */
            return this.createConstraintByFkRefBy(activeNode, targetNode, graphEdge.getRefProp());
        } else {
            return null;
        }
    }

    /**
     * 这里相当于，将前继（targetNodeName）点的数据被后继点（activeNodeName）的Id所引用的值 进行过滤
     *
     * @param activeNode 非约束点
     * @param targetNode 约束点
     * @param refProp    约束属性
     * @return 前继（targetNodeName）点被后继点（activeNodeName）的Id所引用的Id去过滤前继的结果
     */
    private QFilter createConstraintByFkRefBy(GraphNode activeNode, GraphNode targetNode, String refProp) {
        // Queries the opposite node's entity for its selected rows so that refProp can be read
        // from them.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(targetNode.getEntityNumber());
        String selectProp = "id," + refProp;
        DynamicObject[] targetDataRows = serviceHelper.query(selectProp, new QFilter[]{new QFilter("id", "in", targetNode.getDataSet())});
        MainEntityType targetEntityType = EntityMetadataCache.getDataEntityType(targetNode.getEntityNumber());

        String filterPropName = refProp;
        DynamicProperty property = targetEntityType.getProperty(refProp);
        // Base data references are read by their .id sub-field.
        if (property instanceof BasedataProp) {
            /** 基础资料必须加 引用的id*/
            filterPropName = refProp + ".id";
        }
        HashSet<Object> valueSet = Sets.newHashSetWithExpectedSize(targetDataRows.length);
        for (DynamicObject targetDataRow : targetDataRows) {
            // Null reference values are left out.
            Object propVapue = targetDataRow.get(filterPropName);
            if (propVapue != null) {
                valueSet.add(propVapue);
            }
        }
        /** 如果火力范围内的这些列都是空的，则拒绝一切 */
        if (valueSet.isEmpty()) {
            // With no referenced values at all, the active node gets an always-false filter.
            return getNOTFilter();
        }
        /** 否则 过滤 前继entity */
        return new QFilter("id", "in", valueSet);
    }

    /**
     * 获取前继节点 针对targetNode的Filter
     *
     * @param activeNode 前继节点
     * @param targetNode 目标后继节点
     * @param refProp    对比属性，
     * @return 按目标节点数据集过滤引用属性的Filter
     */
    private QFilter createConstraintByFkRef(GraphNode activeNode, GraphNode targetNode, String refProp, boolean canEmpty) {
        /** 这里 针对构造 前继 过滤targetNode数据 */
        MainEntityType activeEntityType = EntityMetadataCache.getDataEntityType(activeNode.getEntityNumber());
        // The property is resolved on the active node's entity, because the filter applies to the
        // active node's refProp column.
        DynamicProperty property = activeEntityType.getProperty(refProp);
        String filterPropName = refProp;
        if (property instanceof BasedataProp) {
            /** 基础资料必须加 引用的id*/
            filterPropName = refProp + ".id";
        }
        // An empty data set still lets rows with refProp 0 through, since "1 != 1 or refProp = 0"
        // keeps only those rows.
        if (CollectionUtils.isEmpty(targetNode.getDataSet())) {
            /** 目标节点没有数据时，只允许引用属性为空值 */
            return getNOTFilter().or(new QFilter(filterPropName, "=", 0));
        }
        // Example: opposite data set {7, 9} gives refProp in (7, 9), plus "or refProp = 0" when
        // canEmpty holds.
        QFilter qFilter = new QFilter(filterPropName, "in", targetNode.getDataSet());
        if (canEmpty) {
            qFilter = qFilter.or(new QFilter(filterPropName, "=", 0));
        }
        return qFilter;
    }


    private QFilter createConstraintComplex(GraphNode activeNode, GraphEdge graphEdge) {
        /** 调用边上配置的服务 **/
        ComplexConstraintHandler service = graphEdge.getConstraintServiceInstance();
        QFilter resultFilter = null;
        // The handler's inverse filter is used when the active node is the edge's source, and the
        // forward filter when it is the target.
        if (activeNode == graphEdge.getSourceNode()) {
            resultFilter = service.getInverseConstraintFilter(graphEdge);
        } else {
            resultFilter = service.getConstraintFilter(graphEdge);
        }
        return resultFilter;
    }

    /**
     * 尝试从 edge上读取 服务类实现并创建实例，如果已经有实例了，就不再创建
     */
    private void tryCreateConstraintServiceInstance(GraphEdge graphEdge) {
        // The class name is required even when an instance is already cached, because this check
        // comes first.
        String constraintService = graphEdge.getConstraintService();
        if (StringUtils.isEmpty(constraintService)) {
            throw new KDBizException(String.format("constraintService not config,sourcenode is %s,targetnode is %s", graphEdge.getSourceNode().getName(), graphEdge.getTargetNode().getName()));
        }
        if (graphEdge.getConstraintServiceInstance() != null) {
            return;
        }
        // Created from the class name through the platform type container, once per edge; later
        // calls reuse the cached instance.
        Object instance = TypesContainer.createInstance(constraintService);
        if (instance instanceof ComplexConstraintHandler) {
            graphEdge.setConstraintServiceInstance((ComplexConstraintHandler) instance);
            // Handlers built on AbstractGraphHandler receive this calculator's shared cache.
            if (instance instanceof AbstractGraphHandler) {
                ((AbstractGraphHandler) instance).setGraphCacheManager(cacheManager);
            }
            return;
        } else {
            throw new KDBizException(String.format("constraintService %s  is not instance of %s", constraintService, ComplexConstraintHandler.class.getName()));
        }


    }

    /**
     * 初始化每个点 上点亮的数据
     */
    private void initNodeDataSet(List<EntityData> entityDataList) {
        // Nodes not in the input keep their previous data set, which is null after reset.
        for (EntityData entityData : entityDataList) {
            GraphNode node = nodeMap.get(entityData.getNodeId());
            if (node != null) {
                node.setDataSet(entityData.getPkIds());
            }
        }
    }

    private List<GraphEdge> getAdjacentEdge(GraphNode activeNode) {
        // Matches each edge's two ends by object identity, keeping edgeList order.
        return edgeList.stream().filter((o1) -> {
            return o1.getSourceNode() == activeNode || o1.getTargetNode() == activeNode;
        }).collect(Collectors.toList());
    }


    public List<String> getNodeNameById(List<Long> relationNodeIds) {
        // Each id must be a loaded node id; names come back in input order.
        return relationNodeIds.stream().map((o) -> {
            return nodeMap.get(o).getName();
        }).collect(Collectors.toList());
    }
}
