/*
 * Scenes for calculating matched grades and ranks; Excel import-add is the only one defined.
 */
package kd.swc.hcdm.common.enums;

/**
 * 定调薪人员计算（匹配薪等薪档）的场景
 */
public enum CalcSceneType {

    EXCEL_IMPORT_ADD
}
