package kd.swc.hcdm.business.matchprop.entity;

/**
 * 取值结果
 */
public class QueryResult {

}
