/*
 * Maps the failure codes of adjusted-salary data synchronization to localized messages. Each
 * constant pairs a code string with an SWCI18NParam that holds a default Chinese text, a resource
 * key and a project name, and getName turns that into display text. getDesc finds a constant by an
 * exact code match and returns its name. getDescription runs getDesc over a list of codes and
 * joins the messages it finds with semicolons. Some codes are plain digits and some carry an
 * "HCDM_" prefix. Lookups use only the code string and never the constant name.
 */
package kd.swc.hcdm.common.enums;

import java.util.List;

import kd.bos.util.StringUtils;
import kd.swc.hsbp.common.entity.SWCI18NParam;
import kd.swc.hsbp.common.util.SWCListUtils;

public enum AdjSalSynStatusEnum {
    /**
     * getDesc returns the first constant whose code equals the input, so each code string must
     * stay unique across the whole enum. A repeated code would leave the later constant
     * unreachable. As listed, no two constants share a code.
     */
    HSAS_FAIL_STATUS_0("0", new SWCI18NParam("其他", "AdjSalSynStatusEnum_1", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1010("1010", new SWCI18NParam("识别号已存在", "AdjSalSynStatusEnum_2", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1020("1020", new SWCI18NParam("识别号不存在", "AdjSalSynStatusEnum_3", "swc-hcdm-common")),
    HSAS_FAIL_STATUS_1021("1021", new SWCI18NParam("业务项目不存在或不是有效状态", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1021", "swc-hcdm-common")),
    HSAS_FAIL_STATUS_1022("1022", new SWCI18NParam("业务项目与业务数据识别号不匹配", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1022", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1030("1030", new SWCI18NParam("业务数据生效日期早于薪资档案生效日期", "AdjSalSynStatusEnum_4", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1031("1031", new SWCI18NParam("薪资档案最早生效日期为空", "AdjSalSynStatusEnum_5", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1032("1032", new SWCI18NParam("未匹配到薪资档案或业务数据生效日期下档案还未生效", "AdjSalSynStatusEnum_18", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1033("1033", new SWCI18NParam("匹配到多个薪资档案", "AdjSalSynStatusEnum_19", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1034("1034", new SWCI18NParam("薪资档案算发薪管理组织下不可使用该业务项目", "AdjSalSynStatusEnum_31", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1035("1035", new SWCI18NParam("当前循环项业务数据生失效日期与该档案已有数据重叠且不支持自动处理（仅支持新增业务数据生效日期＞最新数据生效日期，且失效日期≥最新数据的失效日期的数据）", "AdjSalSynStatusEnum_30", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1040("1040", new SWCI18NParam("业务数据未使用", "AdjSalSynStatusEnum_6", "swc-hcdm-common")),
    HSAS_FAIL_STATUS_1041("1041", new SWCI18NParam("数据不是已审核状态", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1041", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1050("1050", new SWCI18NParam("业务数据已使用", "AdjSalSynStatusEnum_7", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1060("1060", new SWCI18NParam("失效日期早于生效日期", "AdjSalSynStatusEnum_8", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1070("1070", new SWCI18NParam("更新后失效日期与该档案已有数据重叠", "AdjSalSynStatusEnum_9", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1080("1080", new SWCI18NParam("必录字段校验不通过", "AdjSalSynStatusEnum_10", "swc-hcdm-common")),
    HSAS_FAIL_STATUS_1085("1085", new SWCI18NParam("同一业务项目属性重复", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1085", "swc-hcdm-common")),
    HSAS_FAIL_STATUS_1088("1088", new SWCI18NParam("项目为非金额型，请勿填写币别", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1088", "swc-hcdm-common")),
    HSAS_FAIL_STATUS_1089("1089", new SWCI18NParam("币别不存在或不是有效状态", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1089", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1090("1090", new SWCI18NParam("项目值或属性校验不通过：值已超过业务项目/属性的数据长度", "AdjSalSynStatusEnum_20", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1091("1091", new SWCI18NParam("项目值或属性校验不通过：业务项目/属性的值类型校验失败", "AdjSalSynStatusEnum_21", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1092("1092", new SWCI18NParam("项目值或属性校验不通过：值已超出业务项目/属性的最大最小值范围", "AdjSalSynStatusEnum_22", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1093("1093", new SWCI18NParam("项目值或属性校验不通过：值已超出业务项目/属性的日期范围", "AdjSalSynStatusEnum_23", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1094("1094", new SWCI18NParam("项目值或属性校验不通过：项目为金额型，请填写币别", "AdjSalSynStatusEnum_24", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1095("1095", new SWCI18NParam("项目值或属性校验不通过：当前币别不在业务项目可输入币别内", "AdjSalSynStatusEnum_25", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1096("1096", new SWCI18NParam("项目值或属性校验不通过：值的小数位数已超过业务项目范围", "AdjSalSynStatusEnum_28", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1097("1097", new SWCI18NParam("项目值或属性校验不通过：值的小数位精度不在所选择币别规定的精度范围内", "AdjSalSynStatusEnum_29", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1098("1098", new SWCI18NParam("项目值或属性校验不通过", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1098", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1099("1099", new SWCI18NParam("非循环项不支持更新失效日期", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1099", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1100("1100", new SWCI18NParam("调用人员变动记录接口失败", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1100", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1101("1101", new SWCI18NParam("删除人员变动记录失败", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1101", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_1102("1102", new SWCI18NParam("项目扩展属性不存在或未关联当前项目", "AdjSalSynStatusEnum_HSAS_FAIL_STATUS_1102", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_2010("2010", new SWCI18NParam("数据匹配期间失败", "AdjSalSynStatusEnum_11", "swc-hcdm-common")),
	HSAS_FAIL_STATUS_2020("2020", new SWCI18NParam("保存数据失败", "AdjSalSynStatusEnum_12", "swc-hcdm-common")),

	// 定调薪数据同步状态
	HCDM_FAIL_STATUS_0000("HCDM_0000", new SWCI18NParam("网络原因导致同步失败，请重试；如多次同步失败，请联系IT人员处理", "AdjSalSynStatusEnum_17", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_1000("HCDM_1000", new SWCI18NParam("匹配到多个定调薪数据同步模板，请调整模板后再次同步","AdjSalSynStatusEnum_13","swc-hcdm-common")),
	HCDM_FAIL_STATUS_1001("HCDM_1001", new SWCI18NParam("未匹配到定调薪数据同步模板，请设置模板后再次同步","AdjSalSynStatusEnum_14","swc-hcdm-common")),
	HCDM_FAIL_STATUS_1002("HCDM_1002", new SWCI18NParam("该档案存在“未同步”、“同步中”、“同步失败”的数据，当前批次不可同步","AdjSalSynStatusEnum_15","swc-hcdm-common")),
	/**
	 * The text has a {0} placeholder. getName and getDesc pass no arguments when loading it, so
	 * any caller that needs the batch list filled in must format the text itself.
	 */
	HCDM_FAIL_STATUS_1007("HCDM_1007", new SWCI18NParam("该档案存在“未同步”、“同步中”、“同步失败”的数据，当前批次不可同步。相关批次如下：{0}","AdjSalSynStatusEnum_35","swc-hcdm-common")),
	/**
	 * This constant comes after 1007 in the declaration. That order has no effect on lookups,
	 * because matching is by code alone.
	 */
	HCDM_FAIL_STATUS_1005("HCDM_1005", new SWCI18NParam("定调薪数据同步模板中未设置定调薪项目映射，请调整模板后再次同步","AdjSalSynStatusEnum_27","swc-hcdm-common")),
	HCDM_FAIL_STATUS_1006("HCDM_1006", new SWCI18NParam("此生效日期下，当前员工无可用组织人","AdjSalSynStatusEnum_HCDM_FAIL_STATUS_1006","swc-hcdm-common")),

	/**
	 * The constant name says HCDM, but the code has no prefix. Callers must pass "4000", not
	 * "HCDM_4000", to find it.
	 */
	HCDM_FAIL_STATUS_4000("4000", new SWCI18NParam("请填写批次号", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4000", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4001("4001", new SWCI18NParam("请填写业务数据模板", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4001", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4002("4002", new SWCI18NParam("请填写薪资期间", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4002", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4003("4003", new SWCI18NParam("请填写组织人", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4003", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4004("4004", new SWCI18NParam("请填写业务项目", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4004", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4005("4005", new SWCI18NParam("请填写生效日期", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4005", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4006("4006", new SWCI18NParam("请填写值", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4006", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4007("4007", new SWCI18NParam("请填写业务数据识别号", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4007", "swc-hcdm-common")),

	HCDM_FAIL_STATUS_4101("4101", new SWCI18NParam("批次号已存在", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4101", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4102("4102", new SWCI18NParam("超过长度255", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4102", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4103("4103", new SWCI18NParam("薪资期间不存在或不是有效状态", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4103", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4104("4104", new SWCI18NParam("业务数据模板不存在或不是有效状态或不是纵表样式的模板", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4104", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4105("4105", new SWCI18NParam("业务数据模板与薪资期间的期间类型不一致", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4105", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4106("4106", new SWCI18NParam("组织人未匹配到数据", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4106", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4107("4107", new SWCI18NParam("基础资料值不存在或不是有效状态", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4107", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4108("4108", new SWCI18NParam("格式错误，正确格式：2023/12/31 或者 2023-12-31", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4108", "swc-hcdm-common")),

	HCDM_FAIL_STATUS_4201("4201", new SWCI18NParam("失效日期不可小于生效日期", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4201", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4202("4202", new SWCI18NParam("生效日期不在期间起止日期范围内", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4202", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4203("4203", new SWCI18NParam("项目在当前业务数据模板中不存在", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4203", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4204("4204", new SWCI18NParam("项目不是有效状态", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4204", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4205("4205", new SWCI18NParam("循环项数据不能在最新的已存在业务数据前或中间插入（【人员属性】相同）", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4205", "swc-hcdm-common")),
	/**
	 * These two are in the 4xxx group, but their codes do carry the "HCDM_" prefix. So "4206" by
	 * itself finds nothing.
	 */
	HCDM_FAIL_STATUS_4206("HCDM_4206", new SWCI18NParam("批次号生成失败：定调薪数据同步无可用的编码规则，请检查“编码规则配置”。", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4206", "swc-hcdm-common")),
	HCDM_FAIL_STATUS_4207("HCDM_4207", new SWCI18NParam("批次号生成失败：当前规则“定调薪数据同步”的顺序号已经用完，请重新定义规则。", "AdjSalSynStatusEnum_HCDM_FAIL_STATUS_4207", "swc-hcdm-common")),

	;

	/**
	 * This is the string that getDesc compares against with case-sensitive equals. It is never
	 * null for the constants declared here.
	 */
	private String code;

	/**
	 * Holds the default text, resource key and project name. It is turned into a string only when
	 * getName is called.
	 */
	private SWCI18NParam i18NParam;

	/**
	 * Stores both values as given. Each constant is built with a non-null code and param, which
	 * the lookups rely on.
	 */
	private AdjSalSynStatusEnum(String code, SWCI18NParam i18NParam) {
		this.i18NParam = i18NParam;
		this.code = code;
	}

	public SWCI18NParam getI18NParam() {
		return i18NParam;
	}

	public String getCode() {
		return code;
	}

	/**
	 * 获取国际化名字
	 */
	public String getName() {
		// Calls loadKDString on every use instead of storing the result. Each call therefore hands
		// back whatever that method produces at that moment.
		return i18NParam.loadKDString();
	}

	/**
	 * 将失败码转国际化描述
	 */
	public static String getDescription(List<String> codeList) {
		// A null or empty list gives null. A non-empty list in which no code matches gives an
		// empty string instead. Callers have to handle both of these outcomes.
		if (SWCListUtils.isEmpty(codeList)) {
			return null;
		}

		StringBuilder description = new StringBuilder();
		// Unknown codes are skipped without any error. A code that appears twice in the list adds
		// its message twice.
		for (String code : codeList) {
			// getDesc runs twice for each matching code, and each run is a linear scan of
			// values(). For example, ["1010", "9999", "2020"] gives the message of 1010, then ";",
			// then the message of 2020. "9999" is dropped.
			if (AdjSalSynStatusEnum.getDesc(code) != null) {
				description.append(AdjSalSynStatusEnum.getDesc(code)).append(';');
			}
		}
		// Cuts off the trailing ';' left by the last appended message. Without this guard, a
		// builder with nothing in it would reach setLength(-1) and throw an exception.
		if (StringUtils.isNotEmpty(description.toString())) {
			description.setLength(description.length() - 1);
		}

		return description.toString();
	}

	/**
	 * 获取失败原因
	 */
	public static String getDesc(String code) {
		// Walks values() in declaration order and stops at the first match. A null code never
		// equals any stored code, so it ends in null.
		for (AdjSalSynStatusEnum adjSalSynStatusEnum : AdjSalSynStatusEnum.values()) {
			if (adjSalSynStatusEnum.getCode().equals(code)) {
				return adjSalSynStatusEnum.getName();
			}
		}
		// Returned for any code with no matching constant, including null. getDescription uses
		// this null to skip the entry.
		return null;
	}
}
