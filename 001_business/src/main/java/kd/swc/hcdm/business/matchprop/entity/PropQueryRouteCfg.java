package kd.swc.hcdm.business.matchprop.entity;

/**
 * 属性查询路由配置
 */
public class PropQueryRouteCfg {

}
