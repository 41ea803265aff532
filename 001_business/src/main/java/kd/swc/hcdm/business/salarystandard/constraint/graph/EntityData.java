/*
 * Plain holder that pairs a graph node id with that node's entity number and the primary keys
 * selectable for it. It has no behavior beyond getters and setters, and pkIds stays null until
 * set.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import java.util.List;

public class EntityData {

    /**
     * 节点id
     */
    private Long nodeId;

    /**
     * 节点实体
     */
    private String entityNumber;

    /**
     * 节点可选择的id集合
     */
    private List<Long> pkIds;

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Long> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Long> pkIds) {
        this.pkIds = pkIds;
    }

}
