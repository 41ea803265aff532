/*
 * Holds the outcome of a constraint calculation: the combined query filter and the ids of the
 * graph nodes involved, plus a deprecated list of related entity names.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * @Description 约束计算的结果
 */
public class ConstraintResult {
    /**
     * 过滤条件
     */
    private QFilter constraintFilter;

    /**
     * 关联实体
     */
    @Deprecated
    private List<String> relationEntity = Lists.newArrayListWithExpectedSize(10);

    /**
     * 用作存放节点id
     */
    private List<Long> relationNodeIds = Lists.newArrayListWithExpectedSize(10);

    public QFilter getConstraintFilter() {
        return constraintFilter;
    }

    public void setConstraintFilter(QFilter constraintFilter) {
        this.constraintFilter = constraintFilter;
    }

    @Deprecated
    public List<String> getRelationEntity() {
        return relationEntity;
    }

    public void setRelationEntity(List<String> relationEntity) {
        this.relationEntity = relationEntity;
    }

    /**
     * Returns the list instance itself, so ids a caller adds land in this result, while
     * setRelationNodeIds swaps in the caller's own list.
     */
    public List<Long> getRelationNodeIds() {
        return relationNodeIds;
    }

    public void setRelationNodeIds(List<Long> relationNodeIds) {
        this.relationNodeIds = relationNodeIds;
    }

    @Override
    public String toString() {
        // An unset filter prints as "null" rather than failing inside toString.
        String constraintFilterStr = this.constraintFilter == null ? "null" : this.constraintFilter.toString();
        String relationEntityStr = this.relationEntity == null ? "null" : StringUtils.join(this.relationNodeIds,"、");
        return "ConstraintResult{" +
                "constraintFilter=" + constraintFilterStr +
                ", relationEntity=" + relationEntityStr +
                '}';
    }
}
