package kd.swc.hcdm.business.matchprop.entity;

/**
 * 属性查询条件
 *
 * 1. 通过SQL查询
 * 2. 通过RPC接口查询
 * 3. 通过插件方式
 *
 */
public interface QueryCondition {

}
