/*
 * Defines the columns offered when exporting sync detail records, each pairing a field key with a
 * localizable header. A key is turned back into its constant by the single-argument static lookup.
 * The two no-argument list methods split all 23 constants into fifteen shown by default and eight
 * hidden by default. No constant is in both lists, so together they cover the whole enum.
 */
package kd.swc.hcdm.common.enums;

import com.google.common.collect.Lists;

import java.util.List;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 同步详情导出的字段标识
 */

public enum AdjSynDetailExportColumnEnum
{
    /**
     * Keys are either a plain field name such as "bsed" or a dotted path such as
     * "adjfile.person.name". The lookup matches the whole string exactly, so "person.name" alone
     * finds nothing.
     */
    NAME_COLUMN("adjfile.person.name", new SWCI18NParam("人员.姓名", "AdjSynDetailExportColumnEnum_0", "swc-hcdm-common")),
    EMPNUMBER_COLUMN("employee.empnumber", new SWCI18NParam("企业人.工号", "AdjSynDetailExportColumnEnum_1", "swc-hcdm-common")),
    STATUS_COLUMN("status",  new SWCI18NParam("状态", "AdjSynDetailExportColumnEnum_2", "swc-hcdm-common")),
    ERRORMSG_COLUMN("errormsg", new SWCI18NParam("同步失败原因", "AdjSynDetailExportColumnEnum_3", "swc-hcdm-common")),
    ADMINORG_COLUMN("depemp.adminorg.name", new SWCI18NParam("部门人员.行政组织", "AdjSynDetailExportColumnEnum_4", "swc-hcdm-common")),
    JOB_COLUMN("adjfile.job.name", new SWCI18NParam("档案.任职职位", "AdjSynDetailExportColumnEnum_5", "swc-hcdm-common")),
    NUMBER_COLUMN("adjfile.number", new SWCI18NParam("档案.档案编号", "AdjSynDetailExportColumnEnum_6", "swc-hcdm-common")),
    SYNBIZDATATMPL_COLUMN("adjsalarysynset.synbizdatatmpl.name", new SWCI18NParam("定调薪数据同步模板.名称", "AdjSynDetailExportColumnEnum_22", "swc-hcdm-common")),
    BIZITEM_NUMBER_COLUMN("bizitem.number",  new SWCI18NParam("业务项目.编码", "AdjSynDetailExportColumnEnum_7", "swc-hcdm-common")),
    BIZITEM_NAME_COLUMN("bizitem.name", new SWCI18NParam("业务项目.名称", "AdjSynDetailExportColumnEnum_8", "swc-hcdm-common")),
    STD_NUMBER_COLUMN("salarystditem.number", new SWCI18NParam("薪酬标准项目.编码", "AdjSynDetailExportColumnEnum_9", "swc-hcdm-common")),
    STD_NAME_COLUMN("salarystditem.name", new SWCI18NParam("薪酬标准项目.名称", "AdjSynDetailExportColumnEnum_10", "swc-hcdm-common")),
    BSED_COLUMN("bsed", new SWCI18NParam("生效日期", "AdjSynDetailExportColumnEnum_11", "swc-hcdm-common")),
    BSLED_COLUMN("bsled", new SWCI18NParam("失效日期", "AdjSynDetailExportColumnEnum_12", "swc-hcdm-common")),
    BIZDATACODE_COLUMN("bizdatacode",  new SWCI18NParam("业务数据识别码", "AdjSynDetailExportColumnEnum_13", "swc-hcdm-common")),
    JOBLEVEL_COLUMN("joblevel",  new SWCI18NParam("职级", "AdjSynDetailExportColumnEnum_14", "swc-hcdm-common")),
    JOBGRADE_COLUMN("jobgrade",  new SWCI18NParam("职等", "AdjSynDetailExportColumnEnum_15", "swc-hcdm-common")),
    CURRENCY_COLUMN("currency",  new SWCI18NParam("币别.名称", "AdjSynDetailExportColumnEnum_16", "swc-hcdm-common")),
    FREQUENCY_COLUMN("frequency",  new SWCI18NParam("频度.频度", "AdjSynDetailExportColumnEnum_17", "swc-hcdm-common")),
    AMOUNT_COLUMN("amount", new SWCI18NParam("最终金额", "AdjSynDetailExportColumnEnum_18", "swc-hcdm-common")),
    REMARK_COLUMN("remark",  new SWCI18NParam("备注", "AdjSynDetailExportColumnEnum_19", "swc-hcdm-common")),
    ISSEND_COLUMN("issend", new SWCI18NParam("试用期是否全额发放", "AdjSynDetailExportColumnEnum_20", "swc-hcdm-common")),
    SALAYSTRUCTURE_COLUMN("salaystructure", new SWCI18NParam("薪酬类型.名称", "AdjSynDetailExportColumnEnum_21", "swc-hcdm-common"));


    /**
     * 标识字段
     */
    private String columnKey = "";

    /**
     * 字段名称
     */
    private SWCI18NParam columnName = null;

    AdjSynDetailExportColumnEnum(String columnKey, SWCI18NParam columnName)
    {
        this.columnKey = columnKey;
        this.columnName = columnName;
    }


    public String getColumnKey()
    {
        return columnKey;
    }

    public SWCI18NParam getColumnName()
    {
        return columnName;
    }



    /**
     * 根据标识字段获取枚举
     */
    static public AdjSynDetailExportColumnEnum getAdjSynDetailExportColumnEnum(String columnKey)
    {
        // values() returns a fresh array on each call, so this is a linear scan of all 23
        // constants. The first exact, case-sensitive match wins, and a null or unknown key returns
        // null, so callers must check the result before use.
        AdjSynDetailExportColumnEnum[] adjSynDetailExportColumnEnums = AdjSynDetailExportColumnEnum.values();
        for (AdjSynDetailExportColumnEnum adjSynDetailExportColumnEnum : adjSynDetailExportColumnEnums)
        {
            if (adjSynDetailExportColumnEnum.getColumnKey().equals(columnKey))
            {
                return adjSynDetailExportColumnEnum;
            }
        }
        return null;

    }

    /**
     * 获取默认隐藏的字段枚举
     */
    static public  List<AdjSynDetailExportColumnEnum>  getDefaultHiddenColumnEnum()
    {
        // Returns a new mutable list on each call, so a caller may add or remove entries without
        // changing what later calls return. The eight entries run from JOBLEVEL_COLUMN to
        // SALAYSTRUCTURE_COLUMN in declaration order.
        return Lists.newArrayList(JOBLEVEL_COLUMN, JOBGRADE_COLUMN, CURRENCY_COLUMN, FREQUENCY_COLUMN, AMOUNT_COLUMN, REMARK_COLUMN, ISSEND_COLUMN, SALAYSTRUCTURE_COLUMN );
    }


    /**
     * 获取默认所有的字段枚举
     */
    static public  List<AdjSynDetailExportColumnEnum>  getAdjSynDetailExportColumnEnum()
    {
        // This no-argument overload shares its name with the key lookup but returns only the
        // fifteen columns missing from the hidden list, from NAME_COLUMN to BIZDATACODE_COLUMN in
        // declaration order. A constant added to the enum appears in neither list until it is
        // added here or to the hidden set.
        return Lists.newArrayList(NAME_COLUMN, EMPNUMBER_COLUMN, STATUS_COLUMN, ERRORMSG_COLUMN, ADMINORG_COLUMN, JOB_COLUMN,
                NUMBER_COLUMN,SYNBIZDATATMPL_COLUMN, BIZITEM_NUMBER_COLUMN, BIZITEM_NAME_COLUMN,
                STD_NUMBER_COLUMN, STD_NAME_COLUMN, BSED_COLUMN, BSLED_COLUMN, BIZDATACODE_COLUMN);
    }


}
