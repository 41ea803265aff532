package kd.swc.hcdm.business.matchprop.enums;

/**
 * 业务模块
 */
public enum BusinessModule {
    //定调薪
    A;
}
