/*
 * Gathers keys and codes for the salary standard wizard, its grade and rank grid, and its preview
 * and comparison views. Most members are String literals for controls, entities, operations and
 * parameters, matched as exact case-sensitive text. The labels are SWCI18NParam objects built at
 * class load, each with a Chinese text, a distinct SalaryStandardConstants_n key and
 * "swc-hcdm-common". Long codes repeat across groups (1000000000001L is both S_RANK_MEDIANVALUE
 * and S_ITEM_FIXEDSALARYSCALE), so read them within their group. Their boxed values lie outside
 * the Long cache, so compare them with equals, never ==.
 */
package kd.swc.hcdm.common.constants;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 薪酬标准 过程 常量
 */
public class SalaryStandardConstants {

    //AP
    // 当前页卡的key
    public static final String AP_CURPAGE = "curpage";

    // 向导容器AP key标识
    public static final String AP_WIZARD = "wizardap";
    // 页卡容器AP key标识
    public static final String AP_TABAP = "tabap";
    //上一步按钮key标识
    public static final String BTN_LASTPAGE = "lastpage";
    // 下一步按钮key标识
    public static final String BTN_NEXTPAGE = "nextpage";
    // 暂存按钮 key标识
    public static final String BTN_SAVE = "baritemap";

    // 页面单据体Entity标识
    // 薪等薪档设置实体
    public static final String ENT_SALARYSTDDATA = "salarystddata";
    /**
     * The value is ENT_SALARYSTDDATA's text plus "_a", written as its own literal. Renaming the
     * base entity leaves this one unchanged.
     */
    public static final String ENT_SALARYSTDDATA_A = "salarystddata_a";
    // 薪酬项目实体
    public static final String ENT_SALARYSTDITEM = "salarystditem";
    // 薪等
    public static final String ENT_SALARYGRADE = "salarygrade";
    // 薪档
    public static final String ENT_SALARYRANK = "salaryrank";
    // 比较项目
    public static final String ENT_CONTRASTPS = "contrastps";
    // 汇总数据
    public static final String ENT_CONTRASTDATA = "contrastsumdata";
    // 薪酬项目 - 人员数据分档区间变动设置
    public static final String ENT_INTERVALPS = "intervalps";
    // 适用范围实体
    public static final String ENT_APPLIEDRANGE = "appliedrange";
    /**
     * Like ENT_SALARYSTDDATA_A, this is the base value plus a suffix ("show") in a separate
     * literal.
     */
    public static final String ENT_APPLIEDRANGE_SHOW = "appliedrangeshow";
    // 薪酬项目-是否使用薪档checkbox
    public static final String CHECKBOX_ISUSESALARYRANK = "isusesalaryrank";

    // 在 向导容器中显示存放其他业务逻辑参数
    // 薪酬项目 - 是否使用薪点标识
    public static final String CHECKBOX_ISUSESALARYCOUNT = "isusesalarycount";
    //管理其他参数
    ///向导容器 -已选薪酬项目FlexPanel标识
    public static final String FLEX_SALARYITEM = "salaryitemflex";
    // 向导容器 - 薪档项目 已选数据 FlexPanel标识
    public static final String FLEX_SALARYRANKITEM = "salaryrankitemflex";
    // 向导容器 - 薪点项目 已选数据 FlexPanel标识
    public static final String FLEX_SALARYCOUNTITEM = "salarycountitemflex";
    // 向导容器 - 比较项目数据 - 已选数据 FlexPanel标识
    public static final String FLEX_CONTRASTPS = "contrastpsflex";
    /**
     * FLEX_CONTRASTGRID and KEY_CONTRASTGRIDFLEX1 and 2 below are three distinct panel keys. Only
     * the trailing digit separates the last two.
     */
    public static final String FLEX_CONTRASTGRID = "contrastgridflex";
    // 向导容器 - 请对标准表肩部字段进行设置
    public static final String LBL_SETSALARYRANK = "setsalaryrank";
    public static final String LBL_SETSALARYGRADE = "setsalarygrade";
    // 向导容器 - 计算方式下拉框
    public static final String COMBO_CALC = "calcmethod";
    public static final String FLEX_PREVIEWCHARTFLEX = "previewchartflex";
    public static final String KEY_CONTRASTGRIDFLEX2 = "contrastgridflex2";
    public static final String KEY_CONTRASTGRIDFLEX1 = "contrastgridflex1";
    // 展示方式 显示格式1
    public static final String FLEX_DISPLAYTYPE1 = "displaytype1";
    // 展示方式 显示格式2
    public static final String FLEX_DISPLAYTYPE2 = "displaytype2";
    // 矢量图标-设置薪酬项目图标 key
    public static final String VECTOR_VECTORAP = "vectorap";
    // 矢量图标-点击生成薪酬项目 key
    public static final String VECTOR_VECTORAPCLICK = "vectorapclick";
    // 矢量图标-设置树标准表图标 key
    public static final String VECTOR_VECTORAP2 = "vectorap2";
    // 矢量图标-点击生成树标准表 key
    public static final String VECTOR_VECTORAPCLICK2 = "vectorapclick2";
    // 矢量图标-设置展示方式图标 key
    public static final String VECTOR_PREVIEWAP = "previewap";
    // 矢量图标-点击生成预览标准表 key
    public static final String VECTOR_PREVIEWAPCLICK = "previewapclick";

    // 本页面操作标识
    // 上一步 操作标识
    public static final String OP_LASTPAGE = "donothing_lastpage";
    // 下一步 操作标识
    public static final String OP_NEXTPAGE = "donothing_nextpage";
    // 添加薪酬项目 操作标识
    public static final String OP_ADDSALARYITEM = "donothing_addsalaryitem";
    // 计算树标准表接受数据 操作标识
    public static final String OP_CALCSTDGRID = "donothing_calcstdgrid";
    // 设置完成 操作标识
    public static final String OP_CALCANDSAVE = "donothing_calcandsave";
    // 添加比较项目 操作标识
    public static final String OP_ADDCONTRASTPS = "donothing_addcontrastps";
    // 树标准表 接收FormPage数据 操作标识
    public static final String OP_RCV_STDGRIDDATA = "donothing_rcvstdgrid";
    // 树标准表 接收设置比较项目表单FormPage数据 操作标识
    public static final String OP_RCV_LITTLESTDGRIDDATA = "donothing_rcvlittlestdgrid";
    // 树标准表 接收创建比较项目表单FormPage数据 操作标识
    public static final String OP_RCV_LITTLECONTRASTSETGRIDDATA = "donothing_rcvcontsetgrid";
    // 比较项目表 接收创建比较项目表单FormPage数据 操作标识
    public static final String OP_RCV_ALLCONTRASTSETGRIDDATA = "donothing_rcvallcontsetgrid";

    /**
     * OP_CALCANDSAVE above and OP_SET_GRADERANKDATA below carry the same "设置完成" comment but
     * different values. The operation key, not the label, decides which one a caller matches.
     */
    public static final String OP_SHOWFORM_SETGRADERANK = "donothing_show_setgraderank";
    // 设置完成 操作标识
    public static final String OP_SET_GRADERANKDATA = "donothing_setgraderank";
    // 父页面更新ParamForm数据 操作标识
    public static final String OP_UPDATE_STD_SET_FORM = "donothing_updatestdsetform";
    // 父页面更新据 操作标识
    public static final String OP_UPDATE_STD_SET_ROW = "donothing_updatestdsetrow";

    /**
     * Most operation keys in this class start with "donothing_". OP_DONOTHING_EXPORT_CURPAGEDATA,
     * OP_CONFIRMCHANGE and OP_DELETEENTRY_RANGE are the only ones whose values lack it, even when
     * the constant name contains DONOTHING.
     */
    public static final String OP_TODESIGNEDIT = "donothing_todesignedit";
    // 比较薪酬表 操作标识
    public static final String OP_STANDARDCOMPARE = "donothing_standardcompare";
    // 更新使用场景link动作标识
    public static final String OP_UPDATECALCTYPE = "donothing_updatecalctype";
    // 刷新FlexPanel Grid数据
    public static final String OP_REFRESHTABLE = "donothing_refreshtable";
    // 导出Excel操作标识
    public static final String OP_DONOTHING_EXPORT = "donothing_export";
    // 动态表格导入操作标识
    public static final String OP_DONOTHING_IMPORT = "donothing_import";
    // 导出Excel操作标识 【导出当前页】
    public static final String OP_DONOTHING_EXPORT_CURPAGEDATA = "export_curpagedata";
    // 获取薪等薪档实体数据
    public static final String OP_RCV_GRADERANKDATA = "donothing_rcvgraderankdata";
    // 更新区间名称
    public static final String OP_CONFIRMCHANGE = "confirmchange";
    // 删除右侧表格列表数据
    public static final String OP_DELETEENTRY_RANGE = "deleteentry_range";
    // 更新区间名称
    public static final String OP_DUPDATEDATA_RANGE = "donothing_updaterangename";

    // 2.比较项目其他参数配置
    public static final String GRADERANK_ROWINDEX = "graderankrowindex";
    // 存放比较项目 设置汇总表数据的 FilterParam参数key标识
    public static final String CONTRAST_FILTER_PARAM = "contrastFilterParam";
    public static final String STDGRID_PAGEID = "stdgridpageid";
    public static final String DISPLAY_PARAM_TO_STD_SET_FORM = "display_param_to_std_set_form";
    public static final String POSITION_UPDATE_TO_STD_SET_FORM = "position_update_to_std_set_form";
    public static final String CALCTYPE_TO_STD = "calctype_to_std";
    /**
     * Unlike its neighbours this value is camelCase. Parameter names are case-sensitive, so
     * "filtercolumnparam" would not match it.
     */
    public static final String FILTER_COLUMN_PARAM = "filterColumnParam";
    public static final String MAIN_PAGE = "main_page";
    public static final String MAIN_ID = "main_id";
    /**
     * "DisplayStyle" is capitalized, unlike the other keys in this run. Copy it exactly when
     * reading or writing the parameter.
     */
    public static final String DISPLAY_STYLE = "DisplayStyle";
    /**
     * 动态表单跟列表的拉取方式
     */
    public static final String DYNAMIC_QUERYPANEL_DYNAMIC_FIELD = "dqpdf";
    public static final String DYNAMIC_GRID_DYNAMIC_GROUP = "dgdg";
    public static final String DYNAMIC_GRID_DYNAMIC_FIELD = "dgdf";
    /**
     * The four loading-mode codes are short distinct strings. Any new mode needs a value none of
     * them uses, or the modes could not be told apart.
     */
    public static final String DYNAMIC_GRID_FIXED_FIELD = "dgff";

    /**
     * 动态表单Form默认属性Field标识
     */
    public static final String FORM_STATIC_GRADE_FIELD_KEY = "grade";       // 薪等
    public static final String FORM_STATIC_CURRENCY_FIELD_KEY = "currency"; // 币别
    public static final String FORM_STATIC_RANK_FIELD_KEY = "rank";       // 薪档
    /**
     * The value joins the grade and rank keys above with an underscore, but it is a separate
     * literal and does not follow edits to them.
     */
    public static final String FORM_STATIC_GRADE_RANK_FIELD_KEY = "grade_rank"; // 薪档列数据 默认Key
    public static final String FORM_STATIC_LOOKUP_FIELD_KEY = "lookup"; // 查看按钮
    public static final String FORM_STATIC_ROWINDEX_FIELD_KEY = "rowindex"; // 序号
    /**
     * 表单属性Field名称，SWCI18NParam 多语言化
     */
    public static final SWCI18NParam FORM_STATIC_GRADE_FIELD_NAME = new SWCI18NParam("薪等", "SalaryStandardConstants_0", "swc-hcdm-common");
    public static final SWCI18NParam FORM_STATIC_RANK_FIELD_NAME = new SWCI18NParam("薪档", "SalaryStandardConstants_1", "swc-hcdm-common");
    /**
     * Each label has its own resource key, though the keys do not follow field order (this one is
     * _14). _0 to _14 and _18 to _22 are all in use in this class, and reusing one would give two
     * labels the same key.
     */
    public static final SWCI18NParam FORM_STATIC_FREQUENCY_FIELD_NAME = new SWCI18NParam("频度", "SalaryStandardConstants_14", "swc-hcdm-common");
    public static final SWCI18NParam FORM_STATIC_CURRENCY_FIELD_NAME = new SWCI18NParam("币别","SalaryStandardConstants_2",  "swc-hcdm-common");
    public static final SWCI18NParam FORM_STATIC_GRADE_RANK_FIELD_NAME = new SWCI18NParam("薪等薪档","SalaryStandardConstants_3",  "swc-hcdm-common");
    public static final SWCI18NParam FORM_STATIC_OPERATE_FIELD_NAME = new SWCI18NParam("操作","SalaryStandardConstants_4",  "swc-hcdm-common");

    // 对应栏目
    // 定调薪项目
    public static final SWCI18NParam SALARY_STD_ITEM = new SWCI18NParam("定调薪项目", "SalaryStandardConstants_8", "swc-hcdm-common");
    // 定调薪档案
    public static final SWCI18NParam SALARY_ADJ_FILE = new SWCI18NParam("定调薪档案", "SalaryStandardConstants_13", "swc-hcdm-common");
    // 薪酬标准金额
    public static final SWCI18NParam SALARY_STD_AMOUNT = new SWCI18NParam("薪酬标准金额", "SalaryStandardConstants_9", "swc-hcdm-common");
    // 薪酬标准区间
    public static final SWCI18NParam SALARY_STD_RANGE = new SWCI18NParam("薪酬标准区间", "SalaryStandardConstants_10", "swc-hcdm-common");
    // 薪酬标准
    public static final SWCI18NParam SALARY_STD_TABLE = new SWCI18NParam("薪酬标准", "SalaryStandardConstants_11", "swc-hcdm-common");

    // 运算符单位
    public static final SWCI18NParam UNIT = new SWCI18NParam("单位", "SalaryStandardConstants_12", "swc-hcdm-common");
    /**
     * 基础资料的ValueField标识
     */
    public static final String BASEDATAID_KEY = "fbasedataid";
    /**
     * The value is BASEDATAID_KEY's text plus "_id", written out separately. Changing one without
     * the other breaks the pairing.
     */
    public static final String BASEDATAID_ID_KEY = "fbasedataid_id";
    public static final String FILTER_AREA_DYNAMIC_FIELD = "fadf";

    // 列表字段规则
    /**
     * 动态表格空白栏位与查看规则占位符
     */
    public static final SWCI18NParam EMPTY_GR_DISPLAY = new SWCI18NParam("点击设置", "SalaryStandardConstants_5", "swc-hcdm-common");
    public static final SWCI18NParam LOOKUP_DISPLAY = new SWCI18NParam("查看", "SalaryStandardConstants_6", "swc-hcdm-common");
    public static final SWCI18NParam CALCULATION_METHOD = new SWCI18NParam("计算方式", "SalaryStandardConstants_7", "swc-hcdm-common");
    public static final SWCI18NParam ONLY_SALARYCOUNT = new SWCI18NParam("仅薪点", "SalaryStandardConstants_18", "swc-hcdm-common");
    public static final SWCI18NParam ONLY_DISPLAY_SALARYCOUNT = new SWCI18NParam("仅显示薪点", "SalaryStandardConstants_19", "swc-hcdm-common");
    /**
     * 展示形式描述信息
     */
    public static final SWCI18NParam PREVIEW_STYLE_FIRST = new SWCI18NParam("薪酬标准预览列表1", "SalaryStandardConstants_20", "swc-hcdm-common");
    public static final SWCI18NParam PREVIEW_STYLE_SECOND = new SWCI18NParam("薪酬标准预览列表2", "SalaryStandardConstants_21", "swc-hcdm-common");
    public static final SWCI18NParam SALARYSTD_DESIGN = new SWCI18NParam("薪酬标准设计表", "SalaryStandardConstants_22", "swc-hcdm-common");

    /**
     * The three values are the same words as the CSS text-align keywords.
     */
    public static final String TEXT_ALIGN_LEFT = "left";
    public static final String TEXT_ALIGN_CENTER = "center";
    public static final String TEXT_ALIGN_RIGHT = "right";

    //设置分组，薪等薪档需要配置的标识
    public static final String SALARYGRADE_ID = "gradeidentity";
    public static final String SALARYRANK_ID = "rankidentity";
    public static final String SALARYSTDITEM_ID = "itemidentity";
    /**
     * Grade, rank and item identity keys end in "identity", while this one is "salarystditemid".
     * Each is used by its own constant, not by a shared pattern.
     */
    public static final String SALARYSTDDATA_STDID = "salarystditemid";

    public static final String CUSTOMPARM_SETNAME = "data";
    /**
     * CUSTOMPARM_SETNAME above is the generic "data", while this name is camelCase. Both must be
     * used exactly as written.
     */
    public static final String CUSTOMPARM_SETGRADERANKBOUND = "setGradeRankBound";
    //OPPARAM参数:rowIndexes
    public static final String OPPARM_ROWINDEXES = "opParmRowIndexes";

    // 展示设主实体
    public static final String DISPLAY_SET_ENTITY = "displayset";
    // 展示占位符
    public static final String DISPLAY_SET_PALCEHOLDER = "!";

    // 设置 设置后缀代表 标准比较时使用的pageId
    public static final String SUFFIX_PAGEID_STANDARD_COMPARE = "suffixPageIdStandardCompare";
    /**
     * Holds "type", the same string as SalaryAdjFileConstants.KEY_TYPE. The two constants are
     * still independent literals.
     */
    public static final String TYPE = "type";
    // 比较项目设置页面的页面id
    public static final String CONTRASTSETGRIDVIEW_PAGE_ID = "contrastsetgridview_page_id";

    // 管理预测项目在雪花id缓存Key
    public static final String VAR_PREDICT_ITEM_CACHE_KEY = "varPredictItemCacheKey";
    // 设置缓存Key（预测项目Field生成的薪等薪档预置缓存前缀）
    public static final String VAR_PREDICT_ITEM_KEY = "varPredictItem_{0}";

    /**
     * A fixed key, unlike SPECIAL_RANK_KEY below, which needs its {0} filled before use.
     */
    public static final String SPECIAL_RANK_CACHE_KEY = "specialRankCacheKey";
    /**
     * {0} is a java.text.MessageFormat-style slot, as in VAR_PREDICT_ITEM_KEY above. Filled with
     * MessageFormat, a numeric argument gets grouping, so 12345 gives "specialRank_12,345".
     * Passing the id as a String gives "specialRank_12345".
     */
    public static final String SPECIAL_RANK_KEY = "specialRank_{0}";

    //薪等薪档序号映射key
    public static final String GRADE_RANK_SEQ_MAP_KEY = "graderankseqmap";

    // 特殊薪档常量-中间值
    public static final Long S_RANK_MEDIANVALUE=1000000000001L;
    // 特殊薪档常量-递增乘数
    public static final Long S_RANK_INCREASINGCOEFFICIENT=1000000000002L;
    // 特殊薪档常量-薪等段宽比例
    public static final Long S_RANK_WIDTH=1000000000003L;
    // 特殊薪档常量-档差
    public static final Long S_RANK_GEARDIFFERENCE=1000000000004L;
    // 特殊薪档常量-叠加宽度
    public static final Long S_RANK_OVERLAP=1000000000005L;
    // 特殊薪档常量-等距
    public static final Long S_RANK_ISOMETRIC=1000000000006L;
    // 特殊薪酬项目-固定薪酬级差
    public static final Long S_ITEM_FIXEDSALARYSCALE=1000000000001L;
    // 特殊薪酬项目-固定薪酬合计
    public static final Long S_ITEM_FIXEDSALARYTOTAL=1000000000002L;
    // 特殊薪酬项目-薪酬合计
    public static final Long S_ITEM_TOTAL=1000000000003L;
    // 特殊薪酬项目-非固定薪酬合计
    public static final Long S_ITEM_UNFIXEDSALARYTOTAL=1999999999999L;
    // 薪酬项目 是否使用职级类型
    // 展示参数页面
    public static final int S_ITEM_RANK_USESCENE_DISPLAYPARM = 1;
    // 设置数据页面
    public static final int S_ITEM_RANK_USESCENE_SETDATA = 2;
    // 设置预测项目  范围变更 缓存过期时间 1800s
    public static final int APPCACHE_TIMEOUT_TIME = 1800;

    // 金额类型
    public static final String MATCH_TYPE_AMOUNT = "1";
    // 薪点类型
    public static final String MATCH_TYPE_SALARYCOUNT = "2";

    /**
     * 薪酬标准树表数据分隔符号
     */
    public static final char STD_DATA_GRADE_RANK_SIGN = '&';
    /**
     * STD_DATA_GRADE_RANK_SIGN above is a char, not a String. "a" + '&' + "b" gives "a&b", but a
     * char added to another char or an int is integer addition, so keep a String operand first
     * when building keys.
     */
    public static final String STD_DATA_VALUE_MAX_SIGN = "m";
    public static final String STD_DATA_VALUE_MIN_SIGN = "n";
    public static final String STD_DATA_VALUE_MIDDLE_SIGN = "d";
    /**
     * The four value markers "m", "n", "d" and "s" are single distinct letters, by the comments
     * for maximum, minimum, middle and salary count. A new marker must not reuse any of them.
     */
    public static final String STD_DATA_VALUE_SALARYCOUNT_SIGN = "s";
    public static final String STD_GRADE_RANK_SEQ_MAP_KEY_GRADE = "grade";
    /**
     * "grade" and "rank" equal FORM_STATIC_GRADE_FIELD_KEY and FORM_STATIC_RANK_FIELD_KEY, but
     * they are separate constants. Editing one set does not change the other.
     */
    public static final String STD_GRADE_RANK_SEQ_MAP_KEY_RANK = "rank";

    //动态标准表格统计行
    public static final String SALARY_GRADE_COUNT = "salarygradecount";
    public static final String SALARY_RANK_COUNT = "salaryrankcount";
    /**
     * Grade, rank and item count keys for the statistics rows of the dynamic standard grid share
     * the "salary…count" naming.
     */
    public static final String SALARY_ITEM_COUNT = "salaryitemcount";

    // 薪酬标准 处理大小限制
    public static final int LIMIT_DATA_TOTAL = 100000;



}
