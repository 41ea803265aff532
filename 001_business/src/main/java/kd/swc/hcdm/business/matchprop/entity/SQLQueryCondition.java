package kd.swc.hcdm.business.matchprop.entity;

/**
 * 通过sql查询
 */
public class SQLQueryCondition implements QueryCondition {
}
