/*
 * Holds the keys used when importing adjustment entries: configuration keys for the import page,
 * localized prompts for empty or malformed input, Excel column and row keys, field paths for
 * base-data lookups, and the entity list for multi-matching. All values are fixed strings or
 * messages created once at class load.
 */
package kd.swc.hcdm.common.constants;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * Description:引入涉及的常量
 */
public class ImportConstants {

	/** 通用常量 */
	// 1.引入的配置常量
	public static final String ENTRY_VIEW_PAGE = "entryview"; // 引入页面标识
	public static final String ENTRY_KEY = "entrykey"; // 分录页签编码
	public static final String ENTITY_ID = "entityid"; // 分录结构标识
	// 2.全局提示信息
	public static final SWCI18NParam PARSED_INVALID_DATA = new SWCI18NParam("未解析到有效数据", "ImportConstants_0",
			"swc-hcdm-common");
	public static final SWCI18NParam LOGGING_DATA = new SWCI18NParam("请录入数据后再试", "ImportConstants_1",
			"swc-hcdm-common"); // 引入时，没有数据
	// 引入模板格式错误，请上传正确格式的数据模板。
	public static final SWCI18NParam IMPORT_TEMPLATE_ERROR = new SWCI18NParam("引入模板格式错误，请上传正确格式的数据模板。",
			"ImportConstants_2", "swc-hcdm-common");
	
	/**
	 * The import configuration keys use PascalCase values, unlike the lower-case keys in the rest
	 * of the class.
	 */
	public static final String IMPORT_CFG_SERVICEAPPID = "ServiceAppId";
	public static final String IMPORT_CFG_CHECKRIGHTAPPID = "CheckRightAppId";
	public static final String IMPORT_CFG_BILLFORMID = "BillFormId";
	public static final String IMPORT_CFG_BILLTYPEID = "BillTypeId";
	public static final String IMPORT_CFG_LISTNAME = "ListName";
	public static final String IMPORT_CFG_OPERATEKEY = "OperateKey";
	public static final String IMPORT_CFG_IMPORTPLUGIN = "ImportPlugin";
	public static final String IMPORT_CFG_TEMPLATETYPE = "TemplateType";
	public static final String IMPORT_CFG_OPERATENAME = "OperateName";
	public static final String IMPORT_CFG_PERMISSIONITEMID = "PermissionItemId";
	public static final String IMPORT_CFG_REALPERMISSIONENTITYID = "RealPermissionEntityId";
	public static final String IMPORT_CFG_CUSTPLUGIN = "CustPlugin";
	public static final String IMPORT_CFG_HIDDENSHEET = "HiddenSheet";
	
	
	/**
	 * Built as DecAdjApprConstants.KEY_PREX plus a field key plus ".id": "dy_" + "adjfile" + ".id"
	 * gives dy_adjfile.id, and STANDARDITEM_ID follows the same form with standarditem.
	 */
	public static final String ADJFILE_ID = "dy_adjfile.id";
	public static final String STANDARDITEM_ID = "dy_standarditem.id";
	public static final String ID = "id";

	public static final String IMPORT_DEC_TYPE = "decEntryImport";
	/**
	 * The leading $ sets this row-index key apart from the plain lower-case column keys around it.
	 */
	public static final String EXCEL_ROW_INDEX = "$excelIndex";
	public static final String EXCEL_EMP_NUMBER = "empnumber";
	public static final String EMPTY_SAVEOP = "hr_decadjrecordimportsave";
	public static final String SAVE_OP = "save";
	public static final String EXCEL_SALARY_ADJFILE = "salaryadjfile";

	/**
	 * Dotted paths reach a property through references: grade.name reads name from grade, and
	 * joblevel.grade.name goes two references deep.
	 */
	public static final String BASE_DATA_AFJFILE = "salaryadjfile.number";
	public static final String BASE_GRADE_NAME = "grade.name";
	public static final String BASE_RANK_NAME = "rank.name";
	public static final String BASE_FREQUENCY_NAME = "frequency.name";
	public static final String BASE_JOBLEVELGRADE_NAME = "joblevel.grade.name";

	// 标准表匹配
	public static final String STD_TABLE_MATCH = "std.table.match";
	
	public static final String STD_TABLE_COFF_FREQUENCY = "std.table.cof.quency";
	// 加薪原因属性类型
	public static final String SALARYADJRSN_TYPE = "salaryadjrsn.attributiontype";

	/**
	 * One comma-separated string, not an array; splitting on "," gives five names,
	 * hcdm_rankgradeentrytodb, hcdm_salarygradeentrytodb, hsbs_calfrequency, hbjm_joblevelhr and
	 * hbjm_jobgradehr, with no spaces to trim.
	 */
	public static final String MULTI_MATCH_ENTITY = "hcdm_rankgradeentrytodb,hcdm_salarygradeentrytodb,hsbs_calfrequency,hbjm_joblevelhr,hbjm_jobgradehr";

}
