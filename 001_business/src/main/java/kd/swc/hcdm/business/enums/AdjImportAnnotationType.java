/*
 * Import field annotations for salary adjustment. Each constant pairs a template field code with a
 * localizable hint explaining when that field must be filled. getDisplayNameByCode finds the
 * constant by code and returns its hint text in the current language.
 */
package kd.swc.hcdm.business.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 定调薪导入字段注解
 */
public enum AdjImportAnnotationType {

	DY_FREQUENCY("dy_frequency", new SWCI18NParam("1）若未关联标准表，则频度为必填。\r\n2）若关联标准表，则频度为非必填。",
			"AdjImportAnnotationType_1", "swc-hcdm-business")),

	DY_GRADE_ADJ("dy_grade_adj", new SWCI18NParam("1）若【调薪方式】为薪等、薪档，则请填写薪等。\r\n2）若【调薪方式】为比例/金额，则无需填写薪等，系统自动计算。",
			"AdjImportAnnotationType_2", "swc-hcdm-business")),

	DY_RANK_ADJ("dy_rank_adj",
			new SWCI18NParam("若【调薪方式】为比例/金额，或薪酬标准表未启用薪档，则无需填写薪档。", "AdjImportAnnotationType_3",
					"swc-hcdm-business")),

	DY_GRADE_DEC("dy_grade_dec", new SWCI18NParam("1）若定调薪项目未关联标准表，则薪等为非必填。\r\n2）若定调薪项目关联标准表，则薪等为必填。",
			"AdjImportAnnotationType_7", "swc-hcdm-business")),

	DY_RANK_DEC("dy_rank_dec", new SWCI18NParam("1）若定调薪项目未关联标准表，则薪档为非必填。\r\n2）若定调薪项目关联标准表且使用薪档，则薪档为必填。\r\n3）若定调薪项目关联标准表且未使用薪档，则薪档为非必填。",
			"AdjImportAnnotationType_8", "swc-hcdm-business")),

	DY_CALCTYPE("dy_calctype",
			new SWCI18NParam("1）若【调薪方式】为比例则建议调幅、实际调幅填写比例即可，金额部分将自动计算。\r\n2）若【调薪方式】为金额则建议调幅、实际调幅填写金额即可，比例部分将自动计算。\r\n"
					+ "3）若【调薪方式】为薪等、薪档则无需填写调薪比例、金额，系统自动计算。",
					"AdjImportAnnotationType_4", "swc-hcdm-business")),

	DY_ACTUALRANGE("dy_actualrange",
			new SWCI18NParam("1）若【调薪方式】为比例，则需填写此项。\r\n2）若【调薪方式】为金额/薪等、薪档，则无需填写此项，系统自动计算。",
					"AdjImportAnnotationType_5", "swc-hcdm-business")),

	DY_ACTUALAMOUNT("dy_actualamount",
			new SWCI18NParam("1）若【调薪方式】为金额，则需填写此项。\r\n2）若【调薪方式】为比例/薪等、薪档，则无需填写此项，系统自动计算。",
					"AdjImportAnnotationType_6", "swc-hcdm-business"));

	private String code;

	private SWCI18NParam localeName;

	public String getCode() {
		return code;
	}

	/**
	 * Enum constants are shared process-wide, so changing a code here changes what
	 * getDisplayNameByCode matches for every caller.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public SWCI18NParam getLocaleName() {
		return localeName;
	}

	public void setLocaleName(SWCI18NParam localeName) {
		this.localeName = localeName;
	}

	private AdjImportAnnotationType(String code, SWCI18NParam localeName) {
		this.code = code;
		this.localeName = localeName;
	}

	/**
	 * 通过code获取name
	 */
	public static String getDisplayNameByCode(String code) {
		// Matching is exact and case-sensitive. A null or unknown code falls through and returns
		// null.
		for (AdjImportAnnotationType data : AdjImportAnnotationType.values()) {
			if (data.getCode().equals(code)) {
				return data.getLocaleName().loadKDString();
			}
		}
		return null;
	}
}
