package kd.swc.hcdm.business.matchprop.entity;

/**
 * 属性归属定义
 */
public class PropertyAscription {

}
