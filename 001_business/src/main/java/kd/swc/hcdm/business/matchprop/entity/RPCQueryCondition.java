package kd.swc.hcdm.business.matchprop.entity;

/**
 * 通过RPC接口取值
 */
public class RPCQueryCondition implements QueryCondition {
}
