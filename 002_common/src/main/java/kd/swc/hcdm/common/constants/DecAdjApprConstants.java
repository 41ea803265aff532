/*
 * Collects the string keys shared by the salary-adjustment application forms: entity names, entry
 * and field keys, page-cache keys, operation keys and calculation-type codes. Many keys come in
 * pairs, such as a pre-prefixed key beside its plain one, or an old-data and new-data page-cache
 * key with a matching confirm flag. All values are plain strings, compared by exact text.
 */
package kd.swc.hcdm.common.constants;

public class DecAdjApprConstants {

	/**
	 * 调薪申请
	 */
	public static final String HCDM_ADJAPPRPERSON = "hcdm_adjapprperson";

	/**
	 * 用于启动流程的链接单据
	 */
	public static final String HCDM_DECADJRELPERSON = "hcdm_decadjrelperson";

	/**
	 * Entity names from other modules keep their own prefixes (hrpi_, hbjm_), while this module's
	 * entities start with hcdm_.
	 */
	public static final String HCDM_SALARYADJRECORD = "hcdm_salaryadjrecord";
	public static final String HRPI_EMPLOYEE = "hrpi_employee";
	public static final String HRPI_PERSON = "hrpi_person";

	public static final String KEY_SALARYADJRSN = "salaryadjrsn";

	public static final String BILL_ENTRY = "adjapprdetailentry";

	public static final String CONFIRM_ENTRY = "confirmentry";

	/**
	 * DECATTRTYPE and ADJATTRTYPE are the codes "1" and "2" held as strings, so comparison against
	 * them is by string value.
	 */
	public static final String DECATTRTYPE = "1";

	public static final String ADJATTRTYPE = "2";

	/**
	 * KEY_PRECURRENCY, KEY_PREFREQUENCY and KEY_PRESALARY carry a pre prefix beside the plain
	 * currency and frequency keys below, so one row can hold both values under distinct keys.
	 */
	public static final String KEY_PRECURRENCY = "precurrency";

	public static final String KEY_PREFREQUENCY = "prefrequency";

	public static final String KEY_PRESALARY = "presalary";

	public static final String KEY_AMOUNT = "amount";

	public static final String KEY_CURRENCY = "currency";

	public static final String KEY_FREQUENCY = "frequency";

	/**
	 * Suggested and actual values each come as an amount key and a range key, matching the
	 * calcWithSuggestAmount, calcWithSuggestRange, calcWithActualAmount and calcWithActualRange
	 * codes further down.
	 */
	public static final String KEY_SUGGESTMINAMOUNT = "suggestminamount";

	public static final String KEY_SUGGESTMAXAMOUNT = "suggestmaxamount";

	public static final String KEY_SUGGESTMINRANGE = "suggestminrange";

	public static final String KEY_SUGGESTMAXRANGE = "suggestmaxrange";

	public static final String KEY_ACTUALAMOUNT = "actualamount";

	public static final String KEY_ACTUALRANGE = "actualrange";

	public static final String KEY_SALARYPERCENT = "salarypercent";

	public static final String KEY_PRE_SALARYPERCENT = "presalarypercent";

	public static final String KEY_SALARYSEEPRATE = "salaryseeprate";

	public static final String KEY_PRE_SALARYSEEPRATE = "presalaryseeprate";

	public static final String KEY_ADJFILE = "adjfile";

	public static final String KEY_CALCTYPE = "calctype";

	public static final String KEY_ISSEND = "issend";

	public static final String KEY_GRADE = "grade";

	public static final String KEY_RANK = "rank";

	public static final String KEY_NAME = "name";

	public static final String KEY_NUMBER = "number";

	public static final String KEY_COUNTRY = "country";

	public static final String KEY_ADMINORG = "adminorg";

	public static final String KEY_STDSCM = "stdscm";

	public static final String KEY_SALARYSTD = "salarystd";

	public static final String KEY_PRESALARYSTD = "presalarystd";

	public static final String KEY_SALARYSTRUCTURE = "salarystructure";

	public static final String KEY_STANDARDITEM = "standarditem";

	public static final String KEY_COEFFICIENT = "coefficient";

	public static final String KEY_EXCESS_CONTROL = "excesscontrol";

	public static final String KEY_OVERSTANDARDTYPE = "overstandardtype";
	
	public static final String KEY_SALBSED = "salbsed";
	
	public static final String KEY_SALBSLED = "salbsled";

	/**
	 * 标记新增分录操作（用于持久化实体的DynamicObject引用）
	 */
	public static final String PAGECACHE_NEWENTRYOPERATION = "newentryoperation";

	public static final String STR_ADD = "Add";

	public static final String KEY_ADJAPPRBILL = "adjapprbill";

	/**
	 * 调薪申请员工分录明细实体，调薪明细分录id字段
	 */
	public static final String KEY_ADJPERENTRY_ID = "adjperentryid";

	/**
	 * Prefix placed before field keys; ImportConstants.ADJFILE_ID and STANDARDITEM_ID both begin
	 * with it.
	 */
	public static final String KEY_PREX = "dy_";

	public static final String KEY_SALARYADJSCM = "salaryadjscm";

	public static final String KEY_ADVCONBARITEMAPDECISION = "advconbaritemapdecision";

	public static final String KEY_EMPLOYEE = "employee";

	public static final String KEY_PERSON = "person";

	public static final String KEY_SALARGREL = "salargrel";

	public static String KEY_STDAMOUNT = "stdamount";

	public static String KEY_INTERVALMIN = "intervalmin";

	public static String KEY_INTERVALMAX = "intervalmax";

	public static String KEY_INTERVALMIDDLE = "stdmiddlevalue";

	public static String KEY_EXCHANGERATEDATE = "exchangeratedate";

	public static String KEY_EXCTABLE = "exctable";

	public static String KEY_EXRATEVALUE = "exratevalue";

	public static String KEY_QUOTETYPE = "quotetype";

	public static String KEY_AMOUNTLOGIC = "amountlogic";

	public static String KEY_REASON = "reason";

	public static String KEY_REMARK = "remark";

	/**
	 * KEY_FORMSAVEFLAG and KEY_FORMSAVE hold the same value "formsave", so a value stored under
	 * one is found under the other.
	 */
	public static final String KEY_FORMSAVEFLAG = "formsave";

	public static final String KEY_FORMSAVE = "formsave";

	public static final String KEY_ATTRIBUTIONTYPE = "attributiontype";

	public static final String KEY_PERSONATTRDATA = "personattrdata";

	public static final String KEY_ORG = "org";

	public static final String KEY_ADJFIELDCFG = "adjfieldcfg";

	public static final String KEY_BILLNO = "billno";

	public static final String KEY_SCHOOLTYPE = "schooltype";

	public static final String KEY_OPERATEKEY = "operateKey";

	public static final String KEY_STATISTICPANEL = "statisticpanel";

	/**
	 * These pre-prefixed keys pair with KEY_GRADE and KEY_RANK above.
	 */
	public static final String KEY_PREGRADE = "pregrade";

	public static final String KEY_PRERANK = "prerank";

	public static final String KEY_COMPANY = "company";

	/**
	 * Holds flag_confirm_change, while the same-named field in AdjApprScmConstants holds
	 * flagConfirmChange, so references must name the class to get the intended key.
	 */
	public static final String FLAG_CONFIRM_CHANGE = "flag_confirm_change";

	public static final String KEY_POSITION = "position";

	public static final String KEY_JOB = "job";

	public static final String HRPI_EMPPOSORGREL = "hrpi_empposorgrel";

	public static final String HRPI_DEPEMP = "hrpi_depemp";

	public static final String HRPI_EMPJOBREL = "hrpi_empjobrel";

	public static final String KEY_JOBLEVEL = "joblevel";

	public static final String KEY_JOBGRADE = "jobgrade";

	public static final String KEY_AGREEDLOCATION = "agreedlocation";

	public static final String KEY_BASELOCATION = "baselocation";

	public static final String KEY_REALREGULARDATE = "realregulardate";

	public static final String KEY_ENTRYDATE = "entrydate";

	public static final String KEY_EMPGROUP = "empgroup";

	public static final String KEY_DEPCYTYPE = "depcytype";

	public static final String KEY_ASSOADMINORG = "assoadminorg";

	public static final String HBJM_JOBHR = "hbjm_jobhr";

	/** 调薪申请父单据，调薪总额 */
	public static final String KEY_TOTALAMOUNT = "totalamount";

	/** 调薪申请父单据，调薪总人数 */
	public static final String KEY_TOTALPERSON = "totalperson";

	/** 调薪申请父单据，薪酬数据同步状态 */
	public static final String KEY_SYNSTATUS = "synstatus";

	/** 调薪申请父单据，信息采集确认状态 */
	public static final String KEY_CONFIRMSTATUS = "confirmstatus";

	/**
	 * 调薪信息同步记录
	 */
	public static final String HCDM_SYNCADJFILELOG = "hcdm_syncadjfilelog";

	/** 文档封面提示区域标识 */
	public static final String KEY_FLEXTIPS = "flextips";

	/**
	 * These two entity names also appear written out inside ImportConstants.MULTI_MATCH_ENTITY
	 * rather than referenced, so a rename here has to be made there too.
	 */
	public static final String HCDM_SALARYGRADEENTRYTODB = "hcdm_salarygradeentrytodb";

	public static final String HCDM_RANKGRADEENTRYTODB = "hcdm_rankgradeentrytodb";

	/**
	 * The PAGECACHE old-data and new-data keys come in pairs, one pair each for the salary
	 * adjustment reason, country, calc type and standard item, and most pairs have a confirm flag
	 * such as COUNTRYCONFIRMFLAG.
	 */
	public static final String PAGECACHE_SALARYADJRSNOLDDATA = "pagecache_salaryadjrsnolddata";

	public static final String PAGECACHE_SALARYADJRSNNEWDATA = "pagecache_salaryadjrsnnewdata";

	/**
	 * Its value is camel case (confirmFlag), unlike COUNTRYCONFIRMFLAG and the other lower-case
	 * confirm flags below, so the spellings are not interchangeable.
	 */
	public static final String CONFIRMFLAG = "confirmFlag";

	public static final String KEY_ADJFILE_VID = "adjfilevid";

	public static final String KEY_DEPEMP = "depemp";

	/**
	 * These calculation-type codes are camel-case strings matched exactly, while PAGE_CALCTYPE
	 * below holds the code "3" as a string.
	 */
	public static final String CALCTYPE_CALCWITHSUGGESTRANGE = "calcWithSuggestRange";

	public static final String CALCTYPE_CALCWITHSUGGESTAMOUNT = "calcWithSuggestAmount";

	public static final String CALCTYPE_CALCWITHACTUALAMOUNT = "calcWithActualAmount";

	public static final String CALCTYPE_CALCWITHACTUALRANGE = "calcWithActualRange";

	public static final String CALCTYPE_CALCWITHAMOUNT = "calcWithAmount";

	public static final String CALCTYPE_CALCWITHCUREXCHANGE = "calcWithCurExchange";

	public static final String PAGE_CALCTYPE = "3";

	public static final String KEY_AMOUNTSTDRANGE = "amountstdrange";

	public static final String KEY_PREAMOUNTSTDRANGE = "preamountstdrange";

	public static final String KEY_AMOUNTSTDRANGEDISPALY = "amountstdrangedisplay";

	public static final String KEY_ISUSERANK = "isuserank";

	public static final String KEY_PREISUSERANK = "preisuserank";

	/**
	 * Differs from BILL_ENTRY only by the missing trailing "ry" (adjapprdetailent against
	 * adjapprdetailentry), so the two are easily confused.
	 */
	public static final String OLD_BILL_ENTRY = "adjapprdetailent";

	/**
	 * Same value as KEY_ADJPERENTRY_ID above, so both names address the one field.
	 */
	public static final String ADJPERENTRYID = "adjperentryid";

	/**
	 * 审批节点
	 */
	public static final String KEY_APPROVE_WF_PAGE_FLAG = "approvewfpageflag";

	public static final String APPROVE_WF_PAGE = "approvewfpage";

	public static final String KEY_AFTERJSONDATA = "afterjsondata";

	/**
	 * Operation keys with the donothing_ prefix, like these two and the DONOTHING_ constants at
	 * the end, follow the same naming form as AdjSalSynConstants.OP_SYN.
	 */
	public static final String COPYENTRYROW = "donothing_copyentryrow";

	public static final String DELETEENTRYROW = "donothing_deleteentryrow";

	public static final String CREATETIME = "createtime";

	public static final String UPDATETIME = "updatetime";

	public static final String KEY_STDITEM = "stditem";

	public static final String PAGECACHE_COUNTRYOLDDATA = "pagecache_countryolddata";

	public static final String PAGECACHE_CALTYPEOLDDATA = "pagecache_caltypeolddata";

	public static final String PAGECACHE_COUNTRYNEWDATA = "pagecache_countrynewdata";

	public static final String PAGECACHE_CALTYPENEWDATA = "pagecache_caltypenewdata";

	public static final String COUNTRYCONFIRMFLAG = "countryconfirmflag";

	public static final String STDITEMCONFIRMFLAG = "stditemconfirmflag";

	public static final String CALTYPECONFIRMFLAG = "caltypeconfirmflag";

	public static final String PAGECACHE_STDITEMOLDDATA = "pagecache_stditemolddata";

	public static final String PAGECACHE_STDITEMNEWDATA = "pagecache_stditemnewdata";

	public static final String KEY_ISMATCHGRADERANK = "ismatchgraderank";

	public static final String KEY_MATCHSTRATEGY = "matchstrategy";

	public static final String IS_DRAFT = "isdraft";

	public static final String CHANGE_ENTRY_ROW_INDEX = "changeEntryRowIndex";

	public static final String SAVE_DRAFT = "savedraft";

	public static final String DONOTHING_OPENNINEGRIDCHART = "donothing_openninegridchart";

	public static final String DONOTHING_SUBMITEFFECT = "donothing_submiteffect";
	
	public static final String DONOTHING_SAVEDRAFTSUCCESS = "donothing_savedraftsuccess";

	public static final String KEY_CALTYPE = "caltype";

}
