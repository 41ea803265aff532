/*
 * Vertex of the constraint graph. It names an entity, may carry a constraint group expression,
 * holds the ids still selectable once constraints reach it, and records a light state. It also
 * caches loaded entity records by id. Callers can fetch a set of records from this cache only when
 * every requested id is already present.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.collections.CollectionUtils;

public class GraphNode {

    private Long id;

    private String name;

    private GraphNodeType nodeType;

    private String entityNumber;

    private String constraintGroupExp; //约束组合表达式

    private List<Long> dataSet; //约束条件到达该节点后可选择的数据集合

    private LightColor lightColor;

    private Long contrastPropId; //映射的节点id

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getContrastPropId() {
        return contrastPropId;
    }

    public void setContrastPropId(Long contrastPropId) {
        this.contrastPropId = contrastPropId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GraphNodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(GraphNodeType nodeType) {
        this.nodeType = nodeType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Long> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<Long> dataSet) {
        this.dataSet = dataSet;
    }

    public String getConstraintGroupExp() {
        return constraintGroupExp;
    }

    public void setConstraintGroupExp(String constraintGroupExp) {
        this.constraintGroupExp = constraintGroupExp;
    }

    public LightColor getLightColor() {
        return lightColor;
    }

    public void setLightColor(LightColor lightColor) {
        this.lightColor = lightColor;
    }

    /**
     * A null color and black both count as not lit.
     */
    public boolean isLightUp() {
        return this.lightColor != null && this.lightColor == LightColor.white;
    }

    @Override
    public String toString() {
        return "GraphNode{" +
                "name='" + name + '\'' +
                ", entityNumber='" + entityNumber + '\'' +
                ", lightColor=" + lightColor +
                '}';
    }

    /**
     * Excluded from fastjson serialization, so a serialized node leaves out the cached records.
     */
    @JSONField(serialize = false)
    private Map<Long, DynamicObject> nodeEntityDataObjCache = new HashMap<>();

    /**
     * Keyed by each record's "id" value; an id that is already cached keeps its earlier record.
     */
    public void cacheEntityDataObj(DynamicObject[] nodeEntityObjs) {
        for (DynamicObject obj : nodeEntityObjs) {
            nodeEntityDataObjCache.putIfAbsent(obj.getLong("id"), obj);
        }
    }

    /**
     * All or nothing: returns null for a null or empty collection, or when any requested id is
     * missing from the cache. Otherwise the array follows the collection's iteration order, e.g.
     * ids [7, 3] give the record for 7, then the record for 3.
     */
    public DynamicObject[] getEntityDataObjsFromCache(Collection<Long> nodeEntityPkIds) {
        if (CollectionUtils.isEmpty(nodeEntityPkIds)) {
            return null;
        }
        if (nodeEntityDataObjCache.keySet().containsAll(nodeEntityPkIds)) {
            ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(nodeEntityPkIds.size());
            for (Long aLong : nodeEntityPkIds) {
                DynamicObject obj = nodeEntityDataObjCache.get(aLong);
                if (obj != null) {
                    resultList.add(obj);
                }
            }
            return resultList.toArray(new DynamicObject[0]);
        }
        return null;
    }

    /**
     * Returns the cache map itself, so callers read and change the same map.
     */
    public Map<Long, DynamicObject> getNodeEntityDataObjCache() {
        return nodeEntityDataObjCache;
    }
}
