/*
 * Holds the literal keys and codes that the salary adjustment file screens share: custom parameter
 * names, entity, field and entry keys, operation keys, panel and button keys, and stored source
 * and status codes. Every value is fixed at class load, and KEY_SALARYADJFILEID is the only one
 * built from another constant. ADJFILE_VALIDATE_MESSAGE is the one localized text. It has three
 * positional slots, %1$s, %2$s and %3$s, for employee number, expiry date and action, so
 * Formatter-style filling puts each argument in its slot even when a translation reorders them.
 */
package kd.swc.hcdm.common.constants;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * Only static final members and no instance state. The String fields are compile-time constants,
 * which javac copies into every class that reads them, so code in other modules must be recompiled
 * to see a changed value.
 */
public class SalaryAdjFileConstants {
    /**
     * Each KEY_CUSTOM_PARAM_ value is the lowercase form of its constant name. The page that sets
     * a custom parameter and the page that reads it must use the same case-sensitive string.
     */
    public static final String KEY_CUSTOM_PARAM_FILEID = "key_custom_param_fileid";
    public static final String KEY_CUSTOM_PARAM_ISPRIMARY = "key_custom_param_isprimary";
    public static final String KEY_CUSTOM_PARAM_FILESTATUS = "key_custom_param_filestatus";
    public static final String KEY_CUSTOM_PARAM_ENTITYID = "key_custom_param_entityid";
    // 跳转到档案管理-定调薪的实体id
    public static final String SIDE_BAR_SALARYADJFILE_ENTITYID = "1020";

    // 定调薪档案字段参数-实体id
    public static final String VAR_ENTITYID = "var_entityid";
    // 定调薪档案字段参数-b/s开始日期字段
    public static final String VAR_BSLED = "var_bsled";
    // 定调薪档案字段参数-b/s结束日期字段
    public static final String VAR_BSED = "var_bsed";

    // 加载组织/组织版本参数、员工/任职版本参数时需要的实体id
    public static final String PAGEKEY_ADMINSTRUCT = "haos_adminstruct";
    public static final String PAGEKEY_EMPPOSORGREL = "hrpi_empposorgrel";

    //实体
    // 人员分组
    public static final String KEY_EMPGROUP = "empgroup";
    // 定调薪类型
    public static final String KEY_SALARYADJTYPE = "salaryadjtype";
    // 薪酬标准历史版本
    public static final String KEY_STDSCMHIS = "stdscmhis";
    // 计算
    public static final String KEY_CALCULATION = "calculation";
    // 定调薪档案
    public static final String KEY_SALARYADJFILE = "salaryadjfile";
    // 定调薪档案版本
    public static final String KEY_SALARYADJFILEVID = "salaryadjfilevid";
    /**
     * Concatenating two constants is itself a compile-time constant, so this reads
     * "salaryadjfile.id" and follows any edit to KEY_SALARYADJFILE. FIELD_ADJFILE further down is
     * a separate literal with the same "salaryadjfile" value and would not follow such an edit.
     */
    public static final String KEY_SALARYADJFILEID = KEY_SALARYADJFILE + ".id";

    //基础字段
    public static final String KEY_SALARYSTDITEM = "salarystditem";
    public static final String KEY_SALARYITEM = "salaryitem";
    public static final String KEY_ADMINORG = "adminorg";
    public static final String KEY_ADMINDIVISION = "admindivision"; //行政分摊组织
    public static final String KEY_SALARYSTANDARD = "salarystandard";
    public static final String KEY_GRADE = "grade";
    public static final String KEY_GRADE_TEXT = "gradetext";
    public static final String KEY_RANK = "rank";
    public static final String KEY_RANK_TEXT = "ranktext";
    public static final String KEY_TYPE = "type";
    public static final String KEY_GRADERANKANGE = "graderankrange";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_DIMENSION = "dimension";
    public static final String KEY_TOTALAMOUNT = "totalamount";
    public static final String KEY_COEFFICIENT = "coefficient";

    //单据体
    public static final String KEY_SALARYADJTYPEENTRY = "salaryadjtypeentry";
    public static final String KEY_STDSCMHISENTRY = "stdscmhisentry";
    public static final String KEY_GRADEENTRY = "gradeentry";
    public static final String KEY_RANKENTRY = "rankentry";
    public static final String KEY_STANDARDAMOUNT = "standardamount";
    public static final String KEY_CURRENCYENTRY = "currencyentry";
    public static final String KEY_DIMENSIONENTRY = "dimensionentry";
    public static final String KEY_ADMINDIVISIONENTRY = "admindivisionentry";  //行政分摊组织
    public static final String KEY_ADMINORGENTRY = "adminorgentry";
    /**
     * The value is "coefficientvalueentry", not "coefficiententry" as the name suggests. Only the
     * value is what gets matched.
     */
    public static final String KEY_COEFFICIENTENTRY = "coefficientvalueentry";
    public static final String KEY_SALARYSTDINTERVAL = "salarystdinterval";

    //单据体字段
    public static final String KEY_TYPEENTRY = "typeentry";
    public static final String KEY_GRADEMIN = "grademin";
    public static final String KEY_GRADEMAX = "grademax";
    public static final String KEY_DISPLAYSALARYPERCENT = "displaysalarypercent";
    public static final String KEY_SALARYPERCENT = "salarypercent";
    public static final String KEY_DISPLAYSALARYSEEPRATE = "displaysalaryseeprate";
    public static final String KEY_SALARYSEEPRATE = "salaryseeprate";
    public static final String KEY_BREDENTRY = "bredentry";
    public static final String KEY_BRLEDENTRY = "brledentry";
    /**
     * Holds "confirmedamount", without the "entry" suffix its name carries.
     * KEY_STANDARDASECTIONENTRY below likewise holds "standardasection".
     */
    public static final String KEY_CONFIRMEDAMOUNTENTRY = "confirmedamount";
    public static final String KEY_STANDARDASECTIONENTRY = "standardasection";

    // 数据来源
    public static final String KEY_DATASOURCE = "datasource";
    public static final String KEY_DATASOURCE_KEY = "B";
    // 定薪依据字段
    public static final String KEY_DECIDE_SALARY_BASIS_FIELD = "decidesalarybasisfield";
    // 定薪依据字段的描述
    public static final String KEY_DECIDE_SALARY_BASIS_FIELD_TAG = "decidesalarybasisfield_tag";
    // 调薪依据超链接字段
    public static final String KEY_BASIS_FIELD_HYPERLINK = "basisfieldhyperlink";

    // 频率
    public static final String KEY_FREQUENCY = "frequency";
    // 薪等
    public static final String KEY_SALARYGRADE = "salarygrade";
    // 薪档
    public static final String KEY_SALSTANDARD = "salstandard";
    // 薪等薪档
    public static final String KEY_SALARYGRADERANK = "salarygraderank";

	public static final String KEY_SALARYGRADERANKTOTAL = "salarygraderanktotal";
    // 金额
    public static final String KEY_SALSTANDARDENTRY = "salstandardentry";

    // 最后一个添加的提示标签
    public static final String KEY_CALCONFIRMEDAMOUNTLAB = "calconfirmedamountlab";
    // 【定调薪】触发【计算定调薪单据金额】动作后的前端回调
    public static final String CALTOTALAMOUNTNEW_CALLBACK = "calTotalAmountNewCallBack";


    // 调薪频率是否使用档案维度的职级参数的单选框
    public static final String KEY_RANKISUSERSET = "rankisuserset";
    // 频率行
    public static final String KEY_FREQUENCYENTRY = "frequencyentry";
    // 是否使用职级
    public static final String KEY_ITEMISUSESALARYRANK = "itemisusesalaryrank";

    // 按钮
    // 既不转向也不提交的操作key
    public static final String OP_DONOTHING_SUBMIT = "donothing_submit";
    // 转向到【定调薪-定薪】页面
    public static final String PAGEKEY_SALARYADJFILE_DECIDESALARY = "hcdm_xxxxx";
    public static final String PAGEKEY_RANKGRADE = "hcdm_rankgrade";
    public static final String PAGEKEY_SALARYGRADETODB = "hcdm_salarygradetodb";
    public static final String PAGEKEY_RANKGRADETODB = "hcdm_rankgradetodb";
    // 【调薪档案】手工新增主任职【与员工点击新增时保持一致】的操作key
    public static final String OP_NEWFILE_PRIMARY = "donothing_new_primary";
    // 【调薪档案】手工新增兼职【与员工点击新增时保持一致】的操作key
    public static final String OP_NEWFILE_PARTTIME = "donothing_new_parttime";
    // 保存操作
    public static final String OP_NEWFILE_SAVE = "donothing_save";
    /**
     * Most operation keys here start with "donothing_". OP_EFFECT, OP_UNABLE and OP_ABANDON are
     * the only ones without it, so OP_EFFECT and OP_DONOTHING_EFFECT are different keys.
     */
    public static final String OP_DONOTHING_CANCEL = "donothing_cancel";
    public static final String OP_DONOTHING_ADDNEW = "donothing_addnew";
    /**
     * OP_AGAIN_EFFECT below holds this same "donothing_effect" string. An operation key equal to
     * it therefore matches both constants, and the two cannot both be case labels in one switch.
     */
    public static final String OP_DONOTHING_EFFECT = "donothing_effect";
    public static final String OP_EFFECT = "effect";
    public static final String OP_DONOTHING_REFRESH = "donothing_refresh";
    // 不可操作
    public static final String OP_UNABLE = "unable";
    // 再次生效
    public static final String OP_AGAIN_EFFECT = "donothing_effect";
    // 废弃
    public static final String OP_ABANDON = "abandon";

    // 前端参数-用于唯一性相关描述
    public static final String UNIQUE_KEY = "uniqueKey";
    // 查看定调薪修订记录操作
    public static final String OP_REVISIONRECORD = "donothing_revisionrecord";

    //checkbox控件-是否显示逻辑删除数据
    public static final String CHX_IS_SHOW_LOGICDELETE = "isshowlogicdelete";

    //面板
    public static final String PANEL_CONSTANT = "panelconstant";
    //目标字段：档案字段
    public static final String FIELD_ADJFILE = "salaryadjfile";
    //刷新按钮
    public static final String TBL_REFRESH = "tblrefresh";
    //删除按钮
    public static final String TBL_DELETE = "tbldelete";
    //生效按钮
    public static final String TBL_EFFECT = "bar_audit";
    //工作汇总标签
    public static final String FLEXAP_SUMMARY = "summary";
    //汇总页签工具栏
    public static final String ADVCONTOOL_BARAP = "advcontoolbarap";

    //定调薪档案数据来源
    public static final String DATASOURCE = "datasource";
    /**
     * Codes are one-digit strings compared as text, not numbers. DATASOURCE above holds
     * "datasource", the same value as KEY_DATASOURCE, so both name one field.
     */
    public static final String DATASOURCE_INIT = "1"; //初始化
    public static final String DATASOURCE_CANDIDATE = "2"; //结构化候选人数据转化
    public static final String DATASOURCE_DECADJ = "3";
    //初始化数据来源
    public static final String INITDATASOURCE = "initdatasource";
    /**
     * This set starts at "0" while the data source set starts at "1". "1" means initialization in
     * both, but "2" means candidate conversion in one and external system in the other, so read
     * each code against its own field.
     */
    public static final String INITDATASOURCE_MANUAL = "0"; //手工创建
    public static final String INITDATASOURCE_INIT = "1"; //初始化
    public static final String INITDATASOURCE_EXT = "2"; //外部系统
    //初始化状态
    public static final String INITSTATUS = "initstatus";
    /**
     * By the comments, initialization moves from "0" (in progress) to "1" (verified) to "2"
     * (stored). The codes are strings, so compare them with equals rather than by parsing.
     */
    public static final String INITSTATUS_ON = "0"; // 初始化中
    public static final String INITSTATUS_VERIFIED = "1"; // 校验完成
    public static final String INITSTATUS_DONE = "2"; // 数据落库完成
    //初始化批次
    public static final String INITBATCH = "initbatch";
    //是否已执行薪资计算事件
    public static final String EVENTSTATUS = "eventstatus";
    /**
     * The executed flag is kept as the strings "0" and "1" rather than a boolean, with "0" meaning
     * the salary event has not yet run.
     */
    public static final String EVENTSTATUS_UNDO = "0";
    public static final String EVENTSTATUS_DONE = "1";
    //关联的事件
    public static final String EVENT = "event";
    //事件类型字段
    public static final String EVENTTYPE = "eventtype";
    //事件日期
    public static final String EVENTDATE = "eventdate";

    // 校验提示信息
    public static final SWCI18NParam ADJFILE_VALIDATE_MESSAGE =
            new SWCI18NParam("工号%1$s：定调薪档案在%2$s失效，无法在档案失效日期范围内进行%3$s。",
                    "SalaryAdjFileConstants_0", "swc-hcdm-common");

}
