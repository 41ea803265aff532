/*
 * Holds static field-name maps and lists for candidate salary-setting applications, and gathers,
 * for each candidate, the onboarding bill plus related records. The static block fills every map
 * once, when the class loads and before any caller can read them. The maps are public and mutable,
 * so a change made through one caller is seen by all callers. gatherOnBrdBillInfo first seeds one
 * result entry per candidate id and loads the onboarding bills. It then loads the records the
 * helper returns as highest education and main qualification, plus department type and industry
 * type, indexes each by candidate id and files it under an entity-name key. The keys of
 * CANEDUEXP_MAP and CANOCPQUAL_MAP also serve as the select-field lists for the education and
 * qualification queries.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang.ArrayUtils;

public class CandidateSetSalaryApplInfoGatherService {

    /**
     * 入职单字段到员工入职单分录事务性申请字段映射
     */
    public static final Map<String, String> ONBRDINFO_PERSONENTRY_MAP = Maps.newHashMapWithExpectedSize(64);
    /**
     * Maps salary-setting parameter fields to the show fields on the bill, for example
     * "salarystructure" to "showsalarystructure".
     */
    public static final Map<String, String> CANDIDATE_SET_SALARY_SHOW_MAP = Maps.newHashMapWithExpectedSize(16);
    /**
     * Maps person salary-setting fields to the person entry. "stdscm" goes to "stdscmvid", which
     * SHOW_BILL_FIELD_PERSONENTRY_MAP then maps to "showstdscmvid", the same target that
     * CANDIDATE_SET_SALARY_SHOW_MAP gives "stdscm" directly.
     */
    public static final Map<String, String> CANDIDATE_SET_SALARY_PERSON_MAP = Maps.newHashMapWithExpectedSize(16);
    /**
     * 定薪明细到员工定薪明细分录映射
     */
    public static final Map<String, String> CANDIDATE_SET_SALARY_MAP = Maps.newHashMapWithExpectedSize(16);
    /**
     * Maps an entry field name to its "show"-prefixed display counterpart. It is used where the
     * transactional application's field name differs from the employee model's.
     */
    public static final Map<String, String> SHOW_BILL_FIELD_PERSONENTRY_MAP = Maps.newHashMapWithExpectedSize(16);
    /**
     * Maps education-experience fields to entry fields. Its key set is also joined into the select
     * list for the education query in gatherOnBrdBillInfo, so adding a key here adds a queried
     * field.
     */
    public static final Map<String, String> CANEDUEXP_MAP = Maps.newHashMapWithExpectedSize(16);
    /**
     * Maps qualification fields to entry fields. As with CANEDUEXP_MAP, its keys become the select
     * list of the qualification query.
     */
    public static final Map<String, String> CANOCPQUAL_MAP = Maps.newHashMapWithExpectedSize(16);

    /**
     * Every field name of a person salary-setting record, including "amount" and "currency", which
     * CANDIDATE_SET_SALARY_MAP produces from "confirmedamount" and "currencyent".
     */
    public static final List<String> PERSETSALREC_LIST = Lists.newArrayList("frequency", "grade", "rank", "currency", "amount","overstandardtype", "salarypercent", "salaryseeprate", "issend", "remark", "salarystd","coefficient","salarel");

    /**
     * Subset of PERSETSALREC_LIST tied to the standard table. Every entry also appears in
     * PERSETSALREC_LIST.
     */
    public static final List<String> PERSETSALREC_LIST_STDTABLE_REL = Lists.newArrayList("frequency", "currency", "grade", "rank", "amount","overstandardtype", "salarypercent", "salaryseeprate", "salarel");
    /**
     * Subset of PERSETSALREC_LIST tied to the coefficient. It shares "amount", "overstandardtype",
     * "salarypercent" and "salaryseeprate" with the standard-table list, and adds "coefficient".
     */
    public static final List<String> PERSETSALREC_LIST_COEFFICIENT_REL = Lists.newArrayList("amount","overstandardtype", "salarypercent", "salaryseeprate", "coefficient");

    static {
        // Each key is a field of the onboarding bill and each value is the target entry field.
        // Dotted keys such as "aadminorg.city" follow a property of a referenced object, in the
        // same path form as "candidate.id", so "aadminorg.city" fills "departmentcity".
        ONBRDINFO_PERSONENTRY_MAP.put("candidate", "candidate");
        // The bill's own id lands in "onbrdinfo", so the entry keeps a link to its source bill.
        ONBRDINFO_PERSONENTRY_MAP.put("id", "onbrdinfo");
        ONBRDINFO_PERSONENTRY_MAP.put("picturefield", "avatar");
        ONBRDINFO_PERSONENTRY_MAP.put("dependencytype", "depcytype");
        ONBRDINFO_PERSONENTRY_MAP.put("affiliateadminorg", "adminorg");
        ONBRDINFO_PERSONENTRY_MAP.put("offernumber", "offercode");
        ONBRDINFO_PERSONENTRY_MAP.put("offerid", "offerid");
        ONBRDINFO_PERSONENTRY_MAP.put("recruittype", "recruittype");
        ONBRDINFO_PERSONENTRY_MAP.put("synchstatus", "synchstatus");
        ONBRDINFO_PERSONENTRY_MAP.put("apositiontype", "apositiontype");
        ONBRDINFO_PERSONENTRY_MAP.put("ajoblevel", "joblevel");
        ONBRDINFO_PERSONENTRY_MAP.put("ajobgrade", "jobgrade");
        ONBRDINFO_PERSONENTRY_MAP.put("stdposition", "stdposition");
        ONBRDINFO_PERSONENTRY_MAP.put("ajob", "job");
        ONBRDINFO_PERSONENTRY_MAP.put("ajobscm", "jobscm");
        ONBRDINFO_PERSONENTRY_MAP.put("jobseq", "jobseq");
        ONBRDINFO_PERSONENTRY_MAP.put("jobfamily", "jobfamily");
        ONBRDINFO_PERSONENTRY_MAP.put("postype", "postype");
        ONBRDINFO_PERSONENTRY_MAP.put("laborreltype.laborreltypecls", "laborreltypecls");
        ONBRDINFO_PERSONENTRY_MAP.put("laborreltype", "laborreltype");
        ONBRDINFO_PERSONENTRY_MAP.put("laborrelstatus", "laborrelstatus");
        ONBRDINFO_PERSONENTRY_MAP.put("probationtime", "probationtime");
        ONBRDINFO_PERSONENTRY_MAP.put("perprobationtime", "perprobationtime");
        ONBRDINFO_PERSONENTRY_MAP.put("nationality", "nationality");
        ONBRDINFO_PERSONENTRY_MAP.put("name", "name");
        ONBRDINFO_PERSONENTRY_MAP.put("employeeno", "employeeno");
        ONBRDINFO_PERSONENTRY_MAP.put("aadminorg", "department");
        ONBRDINFO_PERSONENTRY_MAP.put("acompany", "company");
        ONBRDINFO_PERSONENTRY_MAP.put("acompany.industrytype","industrytype");
        ONBRDINFO_PERSONENTRY_MAP.put("aposition", "position");
        ONBRDINFO_PERSONENTRY_MAP.put("contractlocation", "agreedlocation");
        ONBRDINFO_PERSONENTRY_MAP.put("baselocation", "baselocation");
        ONBRDINFO_PERSONENTRY_MAP.put("isprobation", "isprobation");
        ONBRDINFO_PERSONENTRY_MAP.put("effectdate", "entrydate");
        ONBRDINFO_PERSONENTRY_MAP.put("transdate", "realregulardate");
        ONBRDINFO_PERSONENTRY_MAP.put("dependency", "percountry");
        ONBRDINFO_PERSONENTRY_MAP.put("jobclass", "jobclass");
        ONBRDINFO_PERSONENTRY_MAP.put("aadminorg.city", "departmentcity");
        ONBRDINFO_PERSONENTRY_MAP.put("aadminorg.workplace", "depworkplace");
        ONBRDINFO_PERSONENTRY_MAP.put("aadminorg.departmenttype", "departmenttype");
        //学历经历
        CANEDUEXP_MAP.put("graduateschool", "graduateschool");
        // A property of the referenced school fills "schooltype". That target has no entry in
        // SHOW_BILL_FIELD_PERSONENTRY_MAP.
        CANEDUEXP_MAP.put("graduateschool.collegecharact", "schooltype");
        CANEDUEXP_MAP.put("major", "major");
        CANEDUEXP_MAP.put("educationid", "education");
        //人员资格
        CANOCPQUAL_MAP.put("qualificationid", "ocpqual");
        CANOCPQUAL_MAP.put("qualevelid", "pocpquallevel");

        //显示薪酬设置参数
        CANDIDATE_SET_SALARY_SHOW_MAP.put("salarystructure", "showsalarystructure");
        CANDIDATE_SET_SALARY_SHOW_MAP.put("salaryadjorg", "org");
        CANDIDATE_SET_SALARY_SHOW_MAP.put("stdscm", "showstdscmvid");
        //员工定薪明细 -> 员工定薪明细分录
        CANDIDATE_SET_SALARY_PERSON_MAP.put("salarystructure", "salarystructure");
        CANDIDATE_SET_SALARY_PERSON_MAP.put("stdscm", "stdscmvid");
        CANDIDATE_SET_SALARY_PERSON_MAP.put("offerid", "offerid");
        //定薪明细到员工定薪明细分录映射
        CANDIDATE_SET_SALARY_MAP.put("standarditem", "standarditem");
        // Names differ here: "currencyent" becomes "currency" and "confirmedamount" becomes
        // "amount", matching names in PERSETSALREC_LIST.
        CANDIDATE_SET_SALARY_MAP.put("currencyent", "currency");
        CANDIDATE_SET_SALARY_MAP.put("frequency", "frequency");
        CANDIDATE_SET_SALARY_MAP.put("confirmedamount", "amount");
        CANDIDATE_SET_SALARY_MAP.put("issend", "issend");
        CANDIDATE_SET_SALARY_MAP.put("remark", "remark");

        // 员工事务性申请单取的字段名与员工信息模型不一样时
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("empgroup", "showempgroup");  					    //人员范围
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("escrowstaff", "showescrowstaff");					//托管人员
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("depcytype", "showdepcytype");  				    //被调入职类型
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("adminorg", "showadminorg");  						//行政组织
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("salarystructure", "showsalarystructure");          //薪酬结构
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("stdscmvid", "showstdscmvid");      				//薪酬方案标准版本
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("setsalaryeffdt", "showsetsalaryeffdt");           //定薪生效日期
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("department", "showdepartment");					//行政组织
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("company", "showcompany");							//任职公司
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("apositiontype", "showapositiontype"); 				//岗位分类
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("job", "showjob");									//职务
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("joblevel", "showjoblevel");						//职务等级
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("jobgrade", "showjobgrade");						//职务级别
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("position", "showposition");	      	  				//岗位
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("stdposition", "showstdposition");	      			    //标准岗位
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("jobscm", "showjobscm"); 			  			    //职位序别
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("jobseq", "showjobseq");					        //职位序列
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("jobfamily", "showjobfamily");						//职位族
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("laborreltype", "showlaborreltype");  	  		    //用工关系类型
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("laborrelstatus", "showlaborrelstatus");  			//用工关系状态
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("baselocation", "showbaselocation");  	    		//基地点
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("probationtime", "showprobationtime");	    		//试用期（月）
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("perprobationtime", "showperprobationtime");      	//体验期（月）
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("realregulardate", "showrealregulardate");	    	//实际转正日期
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("entrydate", "showentrydate");			    	    //起始日期
        // These three keys are values of CANEDUEXP_MAP, so an education field can be traced from
        // its source, for example "educationid", to "education" and then to "showeducation".
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("graduateschool", "showgraduateschool");	        //毕业院校
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("major", "showmajor"); 			                //所学专业
        SHOW_BILL_FIELD_PERSONENTRY_MAP.put("education", "showeducation");                      //学历
    }

    /**
     * 根据候选人ID查询候选人入职单信息
     * 候选人ID - 入职单一条数据
     * 学历经历 - 找出最高学历的那一条
     * 人员资格 - 找出主资格的那一条数据
     * 部门类型、行业类型数据
     * @param candidateIds 候选人ID集合
     * @return 包含入职单信息+学历经历+人员资格信息+部门类型+行业类型
     */
    public static Map<Long, Map<String, DynamicObject>> gatherOnBrdBillInfo(Set<Long> candidateIds) {
        // Every requested id gets an inner map before any query runs, so each id appears in the
        // result even when nothing is found for it. candidateIds must not be null.
        Map<Long, Map<String, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(candidateIds.size());
        candidateIds.forEach(candidateId -> {
            resultMap.computeIfAbsent(candidateId, m -> Maps.newHashMapWithExpectedSize(64));
        });
        //入职单数据
        DynamicObject[] onBrdBillDys = CandidateSetSalApplyHelper.getOnBrdBillByCandidateId(candidateIds);
        // With no onboarding bills, the result holds only empty inner maps, and the education,
        // qualification and type lookups are skipped entirely.
        if (ArrayUtils.isEmpty(onBrdBillDys)) {
            return resultMap;
        }
        //候选人ID - 入职单一条数据
        Map<Long, DynamicObject> onBrdBillDysMap = Arrays.stream(onBrdBillDys).collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), k -> k, (k1, k2) -> k2));

        //学历经历 - 找出最高学历的那一条
        DynamicObject[] eduExpDys = CandidateSetSalApplyHelper.getTheHighestEduExp(String.join(",", CANEDUEXP_MAP.keySet()) + ",candidate.id", candidateIds);
        // If two rows share a candidate id, the merge function keeps the later one, so the result
        // depends on the order the helper returns.
        Map<Long, DynamicObject> eduExpDysMap = Arrays.stream(eduExpDys).collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), k -> k, (k1, k2) -> k2));

        //人员资格 - 找出主资格的那一条数据
        DynamicObject[] candOcpQualDys = CandidateSetSalApplyHelper.getMainCandOcpQual(String.join(",", CANOCPQUAL_MAP.keySet()) + ",candidate.id", candidateIds);
        Map<Long, DynamicObject> candOcpQualDysMap = Arrays.stream(candOcpQualDys).collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), k -> k, (k1, k2) -> k2));

        //部门类型数据、行业类型数据
        Map<Long,DynamicObject> candidateIdToDepTypeMap = CandidateSetSalApplyHelper.getAdminOrgDepartmentType(onBrdBillDys);
        Map<Long,DynamicObject> candidateIdToIndustryTypeMap = CandidateSetSalApplyHelper.getAdminOrgIndustryType(onBrdBillDys);

        // Only requested ids are filled, so rows returned for other ids are ignored. Each found
        // record is stored under its entity name. For example, a candidate with a bill but no
        // education row gets "hom_onbrdinfo" and no "hcf_caneduexp" key.
        for (Map.Entry<Long, Map<String, DynamicObject>> entry : resultMap.entrySet()) {
            Long candidateId = entry.getKey();
            DynamicObject onBrdBillDy = onBrdBillDysMap.get(candidateId);
            // Missing records leave the key absent instead of mapping it to null, so callers
            // should test for the key or a null get.
            if (Objects.nonNull(onBrdBillDy)) {
                entry.getValue().put("hom_onbrdinfo", onBrdBillDy);
            }
            DynamicObject eduExpDy = eduExpDysMap.get(candidateId);
            if (Objects.nonNull(eduExpDy)) {
                entry.getValue().put("hcf_caneduexp", eduExpDy);
            }
            DynamicObject candOcpQualDy = candOcpQualDysMap.get(candidateId);
            if (Objects.nonNull(candOcpQualDy)) {
                entry.getValue().put("hcf_canocpqual", candOcpQualDy);
            }
            DynamicObject depTypeDy = candidateIdToDepTypeMap.get(candidateId);
            if(Objects.nonNull(depTypeDy)){
                entry.getValue().put("haos_departmenttype",depTypeDy);
            }
            DynamicObject industryTypeDy = candidateIdToIndustryTypeMap.get(candidateId);
            if(Objects.nonNull(industryTypeDy)){
                entry.getValue().put("hbss_industrytype",industryTypeDy);
            }
        }
        return resultMap;
    }


}
