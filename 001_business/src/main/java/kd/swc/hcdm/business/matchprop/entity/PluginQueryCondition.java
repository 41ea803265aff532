package kd.swc.hcdm.business.matchprop.entity;

/**
 * 插件查询值。通过调用插件获得
 */
public class PluginQueryCondition implements QueryCondition {
}
