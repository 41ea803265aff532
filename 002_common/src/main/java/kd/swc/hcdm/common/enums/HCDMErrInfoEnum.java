/*
 * Localized prompt templates for salary decision and adjustment. Each constant holds an
 * SWCI18NParam. getMsg loads the text and, when arguments are given, fills its numbered
 * placeholders through MessageFormat.
 */
package kd.swc.hcdm.common.enums;

import java.text.MessageFormat;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 定调薪提示信息。getMsg 按 {0}、{1}… 依次填入参数；没有参数时返回原文。
 */
public enum HCDMErrInfoEnum {

    COMMON_MUST_INPUT_VALUE(new SWCI18NParam("请填写“{0}”。", "HCDMErrInfoEnum_0", "swc-hcdm-common")),
    /**
     * Holds a list separator mark rather than a sentence; getMsg with no arguments returns it
     * unchanged.
     */
    COMMON_STOP_SIGN(new SWCI18NParam("、", "HCDMErrInfoEnum_1", "swc-hcdm-common")),
    COMMON_AREA_TYPE_NOT_EXISTS(new SWCI18NParam("地域类型不存在，请先选择地域类型。", "HCDMErrInfoEnum_2", "swc-hcdm-common")),
    COMMON_COUNTRY_NOT_EXISTS(new SWCI18NParam("国家/地区不存在，请先选择国家/地区。", "HCDMErrInfoEnum_3", "swc-hcdm-common")),
    COMMON_COUNTRY_CHANGED_MODEL(new SWCI18NParam("{0}：{1}", "HCDMErrInfoEnum_4", "swc-hcdm-common")),
    COMMON_DELETE_DATA_ONLY(new SWCI18NParam("国家/地区变更后，以下数据将被清空", "HCDMErrInfoEnum_5", "swc-hcdm-common")),
    COMMON_DELETE_ENTITY_REFERENCE(new SWCI18NParam("国家/地区变更后，以下引用数据将被删除", "HCDMErrInfoEnum_6", "swc-hcdm-common")),
    COMMON_DELETE_SUCCESSFULLY(new SWCI18NParam("删除成功。", "HCDMErrInfoEnum_7", "swc-hcdm-common")),
    /**
     * Takes a count and an entity name: getMsg(3, name) puts 3 in {0} and the name in {1}.
     */
    COMMON_LIST_DELETE_ENTITY_CONFIRM(new SWCI18NParam("删除选中的{0}条{1}后将无法恢复，确定要删除吗？", "HCDMErrInfoEnum_8", "swc-hcdm-common")),
    COMMON_CAND_ADJ_APPR_BILL(new SWCI18NParam("候选人定薪活动", "HCDMErrInfoEnum_9", "swc-hcdm-common")),
    COMMON_WITHOUT_VIEW_PERMISSION(new SWCI18NParam("无“{0}”的查看权限，请联系管理员。", "HCDMErrInfoEnum_10", "swc-hcdm-common")),
    ADJ_TMPL_COUNTRY_EXISTS(new SWCI18NParam("创建组织“{0}”下适用国家/地区“{1}”的定调薪数据同步配置已存在。", "HCDMErrInfoEnum_11", "swc-hcdm-common")),
    ADJ_TMPL_AREA_TYPE_EXISTS(new SWCI18NParam("创建组织“{0}”下非法人国家/地区员工的定调薪数据同步配置已存在。", "HCDMErrInfoEnum_12", "swc-hcdm-common")),
    /**
     * Needs three arguments. If fewer are supplied, MessageFormat leaves the unfilled placeholder,
     * such as {2}, as literal text.
     */
    ADJ_APPR_BILL_EMPLOYEE_EXISTS_CANDIDATE(new SWCI18NParam("{0}（{1}）存在在途的候选人定薪申请单：{2}。", "HCDMErrInfoEnum_13", "swc-hcdm-common")),
    ADJ_APPR_BILL_EMPLOYEE_ITEM_BSED_DATE_ERROR(new SWCI18NParam("档案{0}：{1}（{2}）的生效日期{3}早于候选人定薪的定调薪项目生效日期{4}。", "HCDMErrInfoEnum_14", "swc-hcdm-common")),
    CANDIDATE_SET_SALARY_APPL_BILL_NO_NOT_EXISTS(new SWCI18NParam("候选人定薪申请单不存在。", "HCDMErrInfoEnum_15", "swc-hcdm-common")),
    CANDIDATE_SET_SALARY_APPL_DEL_IN_LIST(new SWCI18NParam("{0}（{1}）：只能删除暂存状态的候选人定薪申请单。", "HCDMErrInfoEnum_16", "swc-hcdm-common")),
    CANDIDATE_SET_SALARY_APPL_DEL_TIPS(new SWCI18NParam("{0}（{1}）：候选人定薪申请单{2}不是暂存状态，不能删除。", "HCDMErrInfoEnum_17", "swc-hcdm-common")),
    CANDIDATE_SET_SALARY_APPL_NOT_EXISTS(new SWCI18NParam("{0}（{1}）：活动{2}的候选人定薪申请单不存在。", "HCDMErrInfoEnum_18", "swc-hcdm-common"));

    private final SWCI18NParam msg;

    HCDMErrInfoEnum(SWCI18NParam msg) {
        this.msg = msg;
    }

    /**
     * Both an empty varargs call and an explicit null array skip formatting.
     */
    public String getMsg(Object... args) {
        String text = msg.loadKDString();
        // MessageFormat treats single quotes as escapes and formats numbers by locale, so 1000 may
        // appear as "1,000". With no arguments the raw text is returned, so literal braces and
        // quotes stay as written.
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
