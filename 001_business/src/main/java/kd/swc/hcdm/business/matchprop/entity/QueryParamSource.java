package kd.swc.hcdm.business.matchprop.entity;

/**
 * 查询参数项
 */
public class QueryParamSource {

}
