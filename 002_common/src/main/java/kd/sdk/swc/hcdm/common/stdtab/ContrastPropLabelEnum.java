/*
 * The constants are stored by name, so renaming one changes the stored form; reordering them does
 * not.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 对照属性的标签：普通对照属性、薪等、薪档（按名字存库）
 */
public enum ContrastPropLabelEnum {

    STANDARD,
    GRADE,
    RANK
}
