/*
 * Pluggable builder of a QFilter for a complex graph edge, in either the forward or the inverse
 * direction.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

import kd.bos.orm.query.QFilter;

public interface ComplexConstraintHandler {
    /**
     * 返回源节点在目标节点上的Filter
     */
    QFilter getConstraintFilter(GraphEdge graphEdge);
    /**
     *  返回目标节点在源节点上的反向Filter
     */
    QFilter getInverseConstraintFilter(GraphEdge graphEdge);
}
