/*
 * Gathers the keys used by salary-adjustment synchronization: entity names, form control and field
 * keys, sync status and re-push flags, a batch size and a database route. Status and flag values
 * are the strings "0" and "1", not numbers or booleans, so comparisons against them are string
 * comparisons. Every member is static and built once at class load, including the shared DBRoute
 * and the localized batch-number message.
 */
package kd.swc.hcdm.common.constants;

import kd.bos.db.DBRoute;
import kd.swc.hsbp.common.entity.SWCI18NParam;

public class AdjSalSynConstants {

	/** 薪酬常量 **/
	public static final String HCDM_ADJSALSYNDETAIL = "hcdm_adjsalsyndetail";
	public static final String HCDM_ADJSALSYN = "hcdm_adjsalsyn";
	public static final String HCDM_ADJSALSYNPREVIEW = "hcdm_adjsalsynpreview";
	public static final String HCDM_ADJSALSYNTIMES = "hcdm_adjsalsyntimes";
	public static final String ADJ_SYN_PANEL = "adjsynpanel";
	public static final String CONTENT_PANEL = "contentpanel";
	public static final String KEY_ADJSALARYSYNSETID = "adjsalarysynset"; // 调薪同步配置Id;
	public static final String KEY_BIZITEM = "bizitem"; // 主数据类型
	public static final String KEY_SALARYSTDITEMID = "salarystditem"; // 工资标准项编号
	public static final String KEY_ADJFILE = "adjfile"; // 调薪批次
	public static final String KEY_BIZDATATMPL = "bizdatatmpl"; // 数据模板
	public static final String KEY_DECIDESALARYVID = "decidesalaryvid"; // 决策调薪信息主表记录id
	public static final String KEY_CURRENCY = "currency"; // 币种
	public static final String KEY_FREQUENCY = "frequency"; // 频率
	public static final String KEY_AMOUNT = "amount"; // 调薪金额
	public static final String KEY_ISSEND = "issend"; // 是否发送
	public static final String KEY_REMARK = "remark"; // 备注
	public static final String KEY_BIZDATATMPLNAME = "bizdatatmplname"; // 数据模板变更名称

	public static final String KEY_BIZDATATMPLNUMBER = "bizdatatmplnumber"; // 数据模板变更编码
	public static final String KEY_SALARYSTDITEMNUMBER = "salarystditemnumber"; // 工资项目变更编码
	public static final String KEY_SALARYSTDITEMNAME = "salarystditemname"; // 工资项目变更名称
	public static final String KEY_FREQUENCY_VIEW = "frequency_view"; // 频率多语言
	public static final String KEY_CURRENCY_VIEW = "currency_view"; // 币种多语言
	/**
	 * Unlike the other field keys here, its value is upper case, so a lookup must use this
	 * constant rather than a lower-case spelling.
	 */
	public static final String KEY_FINALAMOUNT = "FINALAMOUNT"; // 调后薪酬
	public static final String KEY_EFFECTIVEDATE = "effectivedate"; // 生效日期
	public static final String KEY_SALARYTYPE = "salarytype"; // 操作
	public static final String KEY_ISSEND_ENTRY = "issendentry"; // 分录是否发送
	public static final String KEY_REMARK_ENTRY = "remarkentry"; // 分录备注
	public static final String KEY_ADJSALSYNID = "adjsalsyn"; // 调薪信息同步表id
	public static final String BAR_GIVEUPSYN = "bar_giveupsyn"; // 放弃同步按钮
	public static final String PKID = "pkid"; // 调薪信息同步表pkid
	/**
	 * A dotted path that goes from the depemp reference through adminorg to its name property,
	 * rather than a single field key.
	 */
	public static final String KEY_ADMINORG_NAME = "depemp.adminorg.name";// 行政组织名称

	public static final String KEY_ERRORMSG = "errormsg"; // 失败原因 （用于下载模板）
	public static final String KEY_SYNTIMESLAB = "syntimeslab"; // 同步批次
	public static final String KEY_ENTRYSUCCESSNUM = "entrysuccessnum"; // 同步成功
	public static final String KEY_ENTRYFAILNUM = "entryfailnum"; // 同步失败
	public static final String KEY_ENTRYERRORMSG = "entryerrormsg"; // 失败原因
	public static final String KEY_ENTRYOPERATOR = "entryoperator"; // 操作人
	public static final String KEY_ENTRYSYNTIME = "entrysyntime"; // 同步时间
	public static final String KEY_BATCHNUMBER = "batchnumber"; // 同步批次号

	public static final String DEFAULT_OPERATOR = "administrator";
	/**
	 * Created once when the class initializes and shared by every caller, naming the hcdm route.
	 */
	public static final DBRoute DB_ROUTE = new DBRoute("hcdm");

	// 最大批处理数量
	public static final int BATCH_NUM = 1000;
	// 同步状态
	public static final String SYNSTATUS_SYNCHING = "0"; // 同步中
	/**
	 * Paired with SYNSTATUS_SYNCHING; the two status codes are the strings "0" and "1".
	 */
	public static final String SYNSTATUS_FINISH = "1"; // 同步完成

	// 是否需要再次推送
	public static final String NO_REPUSH = "0"; // 否
	/**
	 * The re-push flags use the same "0" and "1" strings as the sync status, so a status value and
	 * a flag value compare equal even though they are separate codes.
	 */
	public static final String NEED_REPUSH = "1"; // 是
	// 可再次推送最大次数
	public final static int REPUSH_MAX = 5;

	// 批次号生成失败
	public static final SWCI18NParam BATCHNUMBER_FAILED = new SWCI18NParam("批次号生成失败", "AdjSalSynConstants_0",
			"swc-hcdm-common");

	// 操作

	/**
	 * 同步数据
	 */
	public static final String OP_SYN = "donothing_syndata";

}
