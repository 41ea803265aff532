/*
 * Static queries and checks for candidate salary-setting applications. Each query builds QFilter
 * arrays for SWCDataServiceHelper and either returns the raw rows or re-keys them into maps. Null
 * or empty input returns an empty array, map or set without running a query. The ValidateResult
 * checks scan the application's person rows and stop at the first failure. Some lookups chain
 * together: getValidateRepeatAdjFileMap resolves persons through getDepEmpIdByOnBrdBillId,
 * getActIdToCandidateSetSalApplMapByActId goes through getCandSetSalApplDysById, and several
 * id-keyed lookups share loadMap. The class keeps no state beyond constants.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 候选人定薪申请查询与校验
 */
public class CandidateSetSalApplyHelper {

    /**
     * Entity identifier for the application itself, used by every query that reads or loads
     * applications here.
     */
    private static final String SINGLE_APPL_ENTITY = "hcdm_singlecandsetsalappl";
    private static final String ONBRDINFO_ENTITY = "hom_onbrdinfo";

    /**
     * 作废、废弃的单据状态
     */
    private static final String[] INVALID_BILL_STATUS = new String[] {"E", "F"};

    /**
     * 入职单的有效入职状态：待入职、入职中、已入职
     */
    private static final Set<String> VALID_ENROLL_STATUS = Sets.newHashSet("1", "2", "3");

    /**
     * 基础资料全局共享的控制策略
     */
    private static final String CTRL_STRATEGY_GLOBAL_SHARE = "5";

    /**
     * Only static members, so instances are never created.
     */
    private CandidateSetSalApplyHelper() {
    }

    /**
     * 入职单对应的组织人员：按入职单工号匹配当前有效的组织人员，同工号有多条时优先入职行政组织下的
     */
    public static Map<Long, Long> getDepEmpIdByOnBrdBillId(Set<Long> onBrdBillIds) {
        Map<Long, Long> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(onBrdBillIds)) {
            return result;
        }
        // Only the id, employee number and admin org are needed to match bills against
        // organisation persons.
        DynamicObject[] onBrdBills = new SWCDataServiceHelper(ONBRDINFO_ENTITY).query("id,employeeno,aadminorg.id",
            new QFilter[] {new QFilter("id", "in", onBrdBillIds)});
        // Blank or null employee numbers are dropped, so the IN filter carries only real numbers
        // and such bills get no entry in the result.
        Set<String> empNumbers = Arrays.stream(onBrdBills).map(bill -> bill.getString("employeeno"))
            .filter(number -> number != null && !number.trim().isEmpty()).collect(Collectors.toSet());
        if (empNumbers.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("employee.empnumber", "in", empNumbers);
        // addHisCurrFilter receives the same filter object, so it must run before that filter is
        // passed to the query below.
        BaseDataHisHelper.addHisCurrFilter(filter);
        // Rows with datastatus "-1" are excluded as well.
        DynamicObject[] depEmps = new SWCDataServiceHelper("hrpi_depemp").query("id,employee.empnumber,adminorg.id,startdate",
            new QFilter[] {filter, new QFilter("datastatus", "!=", "-1")});
        // Each group keeps the order in which the query returned its rows, and the fallback below
        // depends on that order.
        Map<String, List<DynamicObject>> depEmpsOfNumber = Arrays.stream(depEmps)
            .collect(Collectors.groupingBy(depEmp -> depEmp.getString("employee.empnumber")));
        for (DynamicObject bill : onBrdBills) {
            List<DynamicObject> candidates = depEmpsOfNumber.get(bill.getString("employeeno"));
            if (CollectionUtils.isEmpty(candidates)) {
                continue;
            }
            long adminOrgId = bill.getLong("aadminorg.id");
            // A row in the bill's own admin org wins; otherwise the last row for that number is
            // used. Example: rows in orgs 10 and 20 for one number give the org-20 row for a bill
            // in org 20, and also the org-20 row (the last one) for a bill in org 30.
            DynamicObject matched = candidates.stream().filter(depEmp -> depEmp.getLong("adminorg.id") == adminOrgId)
                .findFirst().orElse(candidates.get(candidates.size() - 1));
            // Only bills with at least one matching row get an entry, keyed by bill id.
            result.put(bill.getLong("id"), matched.getLong("id"));
        }
        return result;
    }

    /**
     * 薪酬标准表，键为标准表（版本）ID
     */
    public static Map<Long, DynamicObject> getSalaryStdMap(Set<Long> salaryStdIds) {
        // Entries whose id appears twice in the loaded rows keep the first row, as in loadMap.
        return loadMap("hcdm_salarystandard", salaryStdIds);
    }

    /**
     * 候选人的最高学历经历
     */
    public static DynamicObject[] getTheHighestEduExp(String selectProperties, Set<Long> candidateIds) {
        if (CollectionUtils.isEmpty(candidateIds)) {
            return new DynamicObject[0];
        }
        // The result is not keyed, so a candidate may appear in several rows if more than one is
        // flagged as highest degree.
        return new SWCDataServiceHelper("hcf_caneduexp").query(selectProperties,
            new QFilter[] {new QFilter("candidate.id", "in", candidateIds), new QFilter("ishighestdegree", "=", "1")});
    }

    /**
     * 候选人的主职业资格
     */
    public static DynamicObject[] getMainCandOcpQual(String selectProperties, Set<Long> candidateIds) {
        if (CollectionUtils.isEmpty(candidateIds)) {
            return new DynamicObject[0];
        }
        // As with education, rows are returned as queried, and only rows flagged major are
        // included.
        return new SWCDataServiceHelper("hcf_canocpqual").query(selectProperties,
            new QFilter[] {new QFilter("candidate.id", "in", candidateIds), new QFilter("ismajor", "=", "1")});
    }

    /**
     * 候选人的入职单须存在且未终止
     */
    public static ValidateResult<String> checkCandidateEnrollStatus(DynamicObject bill, DynamicObject onBrdInfo) {
        // A missing onboarding record fails with a message that does not include the bill number.
        if (onBrdInfo == null) {
            return ValidateResult.fail(ResManager.loadKDString("候选人的入职单不存在，无法进行定薪。",
                "CandidateSetSalApplyHelper_0", "swc-hcdm-business", new Object[0]));
        }
        // A null status also fails, because the set holds only "1", "2" and "3".
        if (!VALID_ENROLL_STATUS.contains(onBrdInfo.getString("enrollstatus"))) {
            return ValidateResult.fail(MessageFormat.format(ResManager.loadKDString("{0}：候选人的入职已终止，无法进行定薪。",
                "CandidateSetSalApplyHelper_1", "swc-hcdm-business", new Object[0]), bill.getString("billno")));
        }
        return ValidateResult.success(null);
    }

    /**
     * 定薪明细的生效日期不能晚于失效日期
     */
    public static ValidateResult<String> checkItemBsedAndBsled(DynamicObject bill) {
        // The template is loaded once and formatted with the item name of the first offending row
        // only.
        String tpl = ResManager.loadKDString("定调薪项目{0}的生效日期不能晚于失效日期。", "CandidateSetSalApplyHelper_2",
            "swc-hcdm-business", new Object[0]);
        for (DynamicObject person : bill.getDynamicObjectCollection("candsetsalperson")) {
            for (DynamicObject rec : person.getDynamicObjectCollection("persetsalrec")) {
                Date bsed = rec.getDate("itembsed");
                Date bsled = rec.getDate("itembsled");
                // If either date is missing, the row is skipped. Date.after is strict, so equal
                // timestamps pass.
                if (bsed != null && bsled != null && bsed.after(bsled)) {
                    return ValidateResult.fail(MessageFormat.format(tpl, rec.getString("standarditem.name")));
                }
            }
        }
        return ValidateResult.success(null);
    }

    /**
     * 定薪明细的生效日期不能早于默认定薪生效日期
     */
    public static ValidateResult<String> checkItemBsedAndEffectTime(DynamicObject bill) {
        String tpl = ResManager.loadKDString("定调薪项目{0}的生效日期不能早于默认定薪生效日期。", "CandidateSetSalApplyHelper_3",
            "swc-hcdm-business", new Object[0]);
        for (DynamicObject person : bill.getDynamicObjectCollection("candsetsalperson")) {
            // Persons without a default effective date are not checked at all.
            Date effectDate = person.getDate("setsalaryeffdt");
            if (effectDate == null) {
                continue;
            }
            for (DynamicObject rec : person.getDynamicObjectCollection("persetsalrec")) {
                Date bsed = rec.getDate("itembsed");
                // The item start date is the first argument, so the check fails when dayBefore
                // reports the item start ahead of the person's effective date.
                if (bsed != null && SWCDateTimeUtils.dayBefore(bsed, effectDate)) {
                    return ValidateResult.fail(MessageFormat.format(tpl, rec.getString("standarditem.name")));
                }
            }
        }
        return ValidateResult.success(null);
    }

    /**
     * 默认定薪生效日期须在薪酬体系版本的有效期内
     */
    public static ValidateResult<String> checkStdScmEffectTimeAndEffectTime(DynamicObject bill) {
        String tpl = ResManager.loadKDString("默认定薪生效日期不在薪酬体系{0}的有效期内，请调整。", "CandidateSetSalApplyHelper_4",
            "swc-hcdm-business", new Object[0]);
        for (DynamicObject person : bill.getDynamicObjectCollection("candsetsalperson")) {
            Date effectDate = person.getDate("setsalaryeffdt");
            // Persons with no effective date, or with a version id of 0, are skipped.
            long stdScmVid = person.getLong("stdscmvid.id");
            if (effectDate == null || stdScmVid == 0L) {
                continue;
            }
            // Runs one query for each qualifying person.
            DynamicObject stdScm = new SWCDataServiceHelper("hcdm_stdscm").queryOne("id,name,bsed,bsled",
                new QFilter[] {new QFilter("id", "=", stdScmVid)});
            // A version id that no longer resolves is skipped rather than failing.
            if (stdScm == null) {
                continue;
            }
            Date bsed = stdScm.getDate("bsed");
            Date bsled = stdScm.getDate("bsled");
            // A null start or end bound leaves that side open. The check fails if the effective
            // date falls before the version start or after its end.
            if ((bsed != null && SWCDateTimeUtils.dayBefore(effectDate, bsed))
                || (bsled != null && SWCDateTimeUtils.dayBefore(bsled, effectDate))) {
                return ValidateResult.fail(MessageFormat.format(tpl, stdScm.getString("name")));
            }
        }
        return ValidateResult.success(null);
    }

    /**
     * 定薪活动对应的候选人定薪申请单，键为活动ID
     */
    public static Map<Long, DynamicObject> getActIdToCandidateSetSalApplMapByActId(Set<Long> actIds) {
        Map<Long, DynamicObject> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(actIds)) {
            return result;
        }
        // Resolves in two steps: activities give application ids (zero ids dropped), then the
        // applications are loaded in one batch.
        DynamicObject[] acts = new SWCDataServiceHelper("hcdm_candsetsalact").query("id,candsetsalapplid",
            new QFilter[] {new QFilter("id", "in", actIds)});
        Set<Long> applIds = Arrays.stream(acts).map(act -> act.getLong("candsetsalapplid")).filter(id -> id != 0L)
            .collect(Collectors.toSet());
        Map<Long, DynamicObject> applMap = getCandSetSalApplDysById(applIds);
        for (DynamicObject act : acts) {
            DynamicObject appl = applMap.get(act.getLong("candsetsalapplid"));
            // Activities whose application is not found are left out of the result.
            if (appl != null) {
                result.put(act.getLong("id"), appl);
            }
        }
        return result;
    }

    /**
     * 入职单行政组织的部门类型，键为候选人ID
     */
    public static Map<Long, DynamicObject> getAdminOrgDepartmentType(DynamicObject[] onBrdBills) {
        return typeOfCandidate(onBrdBills, "aadminorg.departmenttype.id", "haos_departmenttype");
    }

    /**
     * 入职单任职公司的行业类型，键为候选人ID
     */
    public static Map<Long, DynamicObject> getAdminOrgIndustryType(DynamicObject[] onBrdBills) {
        return typeOfCandidate(onBrdBills, "acompany.industrytype.id", "hbss_industrytype");
    }

    /**
     * Maps each candidate to a type object read from one field path of the onboarding bill,
     * loading all referenced types in one batch.
     */
    private static Map<Long, DynamicObject> typeOfCandidate(DynamicObject[] onBrdBills, String typeField, String typeEntity) {
        Map<Long, DynamicObject> result = Maps.newHashMap();
        if (onBrdBills == null || onBrdBills.length == 0) {
            return result;
        }
        Map<Long, Long> typeOfCandidate = Maps.newHashMap();
        for (DynamicObject bill : onBrdBills) {
            long typeId = bill.getLong(typeField);
            if (typeId != 0L) {
                // If several bills share a candidate, the later bill in the array overwrites the
                // earlier type id. Bills with type id 0 are skipped.
                typeOfCandidate.put(bill.getLong("candidate.id"), typeId);
            }
        }
        // All distinct type ids are loaded together, so the cost is a single load however many
        // bills there are.
        Map<Long, DynamicObject> types = loadMap(typeEntity, Sets.newHashSet(typeOfCandidate.values()));
        typeOfCandidate.forEach((candidateId, typeId) -> {
            DynamicObject type = types.get(typeId);
            // Candidates whose type id no longer resolves get no entry.
            if (type != null) {
                result.put(candidateId, type);
            }
        });
        return result;
    }

    /**
     * 候选人定薪申请单（编号与状态），键为申请单ID
     */
    public static Map<Long, DynamicObject> getCandSetSalApplDysById(Set<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Maps.newHashMap();
        }
        // Only number and status are read, so the returned objects carry no person rows.
        DynamicObject[] appls = new SWCDataServiceHelper(SINGLE_APPL_ENTITY).query("id,billno,billstatus",
            new QFilter[] {new QFilter("id", "in", ids)});
        // If an id appears twice, the first row is kept.
        return Arrays.stream(appls).collect(Collectors.toMap(appl -> appl.getLong("id"), Function.identity(), (a1, a2) -> a1));
    }

    /**
     * 候选人已有的（未作废、未废弃的）候选人定薪申请单
     */
    public static DynamicObject[] getCandidateSetSalApplByCandidateIds(Set<Long> candidateIds) {
        if (CollectionUtils.isEmpty(candidateIds)) {
            return new DynamicObject[0];
        }
        // Loads full objects. An application matches when any of its person rows references one of
        // the candidates, and bills in status E or F are excluded.
        return new SWCDataServiceHelper(SINGLE_APPL_ENTITY).loadDynamicObjectArray(new QFilter[] {
            new QFilter("candsetsalperson.candidate.id", "in", candidateIds),
            new QFilter("billstatus", "not in", INVALID_BILL_STATUS)});
    }

    /**
     * 入职单 offer 对应的候选人定薪信息（候选人单据），键为候选人ID
     */
    public static Map<Long, DynamicObject> getCandidateSetSalaryInfoMapByOnBrdInfos(List<DynamicObject> onBrdInfos) {
        Map<Long, DynamicObject> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(onBrdInfos)) {
            return result;
        }
        // Offer number maps to candidate id. Two onboarding records with the same offer number
        // leave only the later one's candidate.
        Map<String, Long> candidateOfOffer = Maps.newHashMap();
        for (DynamicObject onBrdInfo : onBrdInfos) {
            if (onBrdInfo == null) {
                continue;
            }
            String offerNumber = onBrdInfo.getString("offernumber");
            if (offerNumber != null && !offerNumber.trim().isEmpty()) {
                candidateOfOffer.put(offerNumber, onBrdInfo.getLong("candidate.id"));
            }
        }
        if (candidateOfOffer.isEmpty()) {
            return result;
        }
        // Candidate bills are loaded in full, matched by offer code.
        DynamicObject[] candidateBills = new SWCDataServiceHelper("hcdm_candidatebill").loadDynamicObjectArray(
            new QFilter[] {new QFilter("offercode", "in", candidateOfOffer.keySet())});
        for (DynamicObject candidateBill : candidateBills) {
            Long candidateId = candidateOfOffer.get(candidateBill.getString("offercode"));
            if (candidateId != null) {
                // If several candidate bills share an offer code, the last one loaded wins for
                // that candidate.
                result.put(candidateId, candidateBill);
            }
        }
        return result;
    }

    /**
     * 绩效系数版本
     */
    public static DynamicObject[] getCoefficient(List<Long> coefficientVids) {
        if (CollectionUtils.isEmpty(coefficientVids)) {
            return new DynamicObject[0];
        }
        // Loads by id directly, so ids without a record simply produce no element.
        return new SWCDataServiceHelper("hcdm_coefficient").loadDynamicObjectArray(coefficientVids.toArray());
    }

    /**
     * 薪酬体系中各薪酬结构、薪酬项目的超标准控制，键为 体系版本ID-薪酬结构ID-薪酬项目ID
     */
    public static Map<String, String> getExcessControlMap(List<Long> stdScmVids) {
        Map<String, String> result = Maps.newHashMap();
        // Duplicate version ids collapse in the set before loading.
        for (Map.Entry<Long, DynamicObject> entry : getStdScmMapByVid(Sets.newHashSet(stdScmVids)).entrySet()) {
            for (DynamicObject scmEntry : entry.getValue().getDynamicObjectCollection("entryentity")) {
                // Key example: version 100, structure 200 and item 300 give "100-200-300". An
                // entry with a missing structure or item contributes "0" in that position.
                String key = String.join("-", String.valueOf(entry.getKey()), String.valueOf(scmEntry.getLong("salstructurent.id")),
                    String.valueOf(scmEntry.getLong("standarditem.id")));
                // Two entries with the same structure and item in one version leave the later
                // entry's value.
                result.put(key, scmEntry.getString("excesscontrol"));
            }
        }
        return result;
    }

    /**
     * 入职单已有的（未作废、未废弃的）候选人定薪申请单
     */
    public static DynamicObject[] getExistCandidateSetSalApplByOnBrdInfoId(Set<Long> onBrdInfoIds) {
        if (CollectionUtils.isEmpty(onBrdInfoIds)) {
            return new DynamicObject[0];
        }
        // An application matches when any of its person rows points at one of the onboarding
        // records. Statuses E and F are excluded, as for candidates.
        return new SWCDataServiceHelper(SINGLE_APPL_ENTITY).loadDynamicObjectArray(new QFilter[] {
            new QFilter("candsetsalperson.onbrdinfo", "in", onBrdInfoIds), new QFilter("billstatus", "not in", INVALID_BILL_STATUS)});
    }

    /**
     * 全局共享的薪酬结构
     */
    public static Set<Long> getGlobalShareSalaryStructureIdSet() {
        // Only enabled structures with the global-share strategy are returned.
        DynamicObject[] structures = new SWCDataServiceHelper("hcdm_salaystructure").query("id",
            new QFilter[] {new QFilter("ctrlstrategy", "=", CTRL_STRATEGY_GLOBAL_SHARE), new QFilter("enable", "=", "1")});
        return Arrays.stream(structures).map(structure -> structure.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 长期有效的失效日期
     */
    public static Date getMaxBsled() {
        return SWCDateTimeUtils.getMaxBsled();
    }

    /**
     * 候选人的入职单
     */
    public static DynamicObject[] getOnBrdBillByCandidateId(Set<Long> candidateIds) {
        if (CollectionUtils.isEmpty(candidateIds)) {
            return new DynamicObject[0];
        }
        // Returns every onboarding bill of the candidates, so one candidate can appear more than
        // once.
        return new SWCDataServiceHelper(ONBRDINFO_ENTITY).loadDynamicObjectArray(
            new QFilter[] {new QFilter("candidate.id", "in", candidateIds)});
    }

    /**
     * 入职单（指定字段），键为入职单ID
     */
    public static Map<Long, DynamicObject> getOnBrdBillSelectPropsById(String selectProperties, Set<Long> onBrdBillIds) {
        if (CollectionUtils.isEmpty(onBrdBillIds)) {
            return Maps.newHashMap();
        }
        // Keys are read from each row's id field, so selectProperties is expected to include id.
        DynamicObject[] bills = new SWCDataServiceHelper(ONBRDINFO_ENTITY).query(selectProperties,
            new QFilter[] {new QFilter("id", "in", onBrdBillIds)});
        return Arrays.stream(bills).collect(Collectors.toMap(bill -> bill.getLong("id"), Function.identity(), (b1, b2) -> b1));
    }

    /**
     * 候选人定薪申请单，键为其第一个人员的入职单ID
     */
    public static Map<Long, DynamicObject> getOnBrdInfoIdToCandidateSetSalApplMapByApplId(Set<Object> applIds) {
        Map<Long, DynamicObject> result = Maps.newHashMap();
        if (CollectionUtils.isEmpty(applIds)) {
            return result;
        }
        // The ids are passed untyped straight to the batch load.
        DynamicObject[] appls = new SWCDataServiceHelper(SINGLE_APPL_ENTITY).loadDynamicObjectArray(applIds.toArray());
        for (DynamicObject appl : appls) {
            DynamicObjectCollection persons = appl.getDynamicObjectCollection("candsetsalperson");
            if (!CollectionUtils.isEmpty(persons)) {
                // Only the first person row decides the key. Applications without persons are left
                // out, and a later application with the same onboarding id overwrites an earlier
                // one.
                result.put(persons.get(0).getLong("onbrdinfo"), appl);
            }
        }
        return result;
    }

    /**
     * 组织可用的薪酬结构（创建组织或使用组织为该组织的已启用薪酬结构）
     */
    public static Set<Long> getSalaryStructureByOrgId(long orgId) {
        // Matches structures created by the org or assigned to it for use. The OR is added to this
        // filter before the enable condition is ANDed with it.
        QFilter orgFilter = new QFilter("createorg.id", "=", orgId);
        orgFilter.or(new QFilter("useorg.id", "=", orgId));
        DynamicObject[] structures = new SWCDataServiceHelper("hcdm_salaystructure").query("id",
            new QFilter[] {orgFilter, new QFilter("enable", "=", "1")});
        return Arrays.stream(structures).map(structure -> structure.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 薪酬体系版本（含薪酬结构、项目分录），键为版本ID
     */
    public static Map<Long, DynamicObject> getStdScmMapByVid(Collection<Long> stdScmVids) {
        return loadMap("hcdm_stdscm", stdScmVids);
    }

    /**
     * 候选人定薪申请单的人员已有的、与申请单的薪酬管理组织、属地或薪酬体系不同的定调薪档案（最近失效的一份），键为申请单ID
     */
    public static Map<Long, DynamicObject> getValidateRepeatAdjFileMap(DynamicObject[] bills) {
        Map<Long, DynamicObject> result = Maps.newHashMap();
        if (bills == null || bills.length == 0) {
            return result;
        }
        // Only the first person row of each bill is considered.
        Map<Long, DynamicObject> personOfBill = Maps.newHashMap();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection persons = bill.getDynamicObjectCollection("candsetsalperson");
            if (!CollectionUtils.isEmpty(persons)) {
                personOfBill.put(bill.getLong("id"), persons.get(0));
            }
        }
        Set<Long> onBrdIds = personOfBill.values().stream().map(person -> person.getLong("onbrdinfo")).collect(Collectors.toSet());
        // Onboarding records are resolved to organisation persons for persons who have no depemp
        // of their own.
        Map<Long, Long> depEmpOfOnBrd = getDepEmpIdByOnBrdBillId(onBrdIds);
        Set<Long> depEmpIds = Sets.newHashSet(depEmpOfOnBrd.values());
        // Persons' own depemp ids are added so their files are queried too.
        for (DynamicObject person : personOfBill.values()) {
            if (person.getLong("depemp.id") != 0L) {
                depEmpIds.add(person.getLong("depemp.id"));
            }
        }
        if (depEmpIds.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("depemp.id", "in", depEmpIds);
        BaseDataHisHelper.addHisCurrFilter(filter);
        // Files in status "E" are excluded, and the history filter is added to the depemp filter
        // before the query.
        DynamicObject[] files = new SWCDataServiceHelper("hcdm_adjfileinfo").query(
            "id,boid,number,depemp.id,org.id,country.id,stdscm.id,bsed,bsled,status",
            new QFilter[] {filter, new QFilter("status", "!=", "E")});
        Map<Long, List<DynamicObject>> filesOfDepEmp = Arrays.stream(files).collect(Collectors.groupingBy(file -> file.getLong("depemp.id")));
        for (DynamicObject bill : bills) {
            DynamicObject person = personOfBill.get(bill.getLong("id"));
            if (person == null) {
                continue;
            }
            // The person's own depemp takes priority. The onboarding-derived one is used only when
            // that is 0, and 0 here finds no files.
            long depEmpId = person.getLong("depemp.id") != 0L ? person.getLong("depemp.id")
                : depEmpOfOnBrd.getOrDefault(person.getLong("onbrdinfo"), 0L);
            List<DynamicObject> depEmpFiles = filesOfDepEmp.get(depEmpId);
            if (CollectionUtils.isEmpty(depEmpFiles)) {
                continue;
            }
            // A zero scheme boid means the scheme is not compared, so only org and country
            // differences count.
            long stdScmBoId = person.getLong("stdscmvid.boid");
            // Keeps files whose org, country or scheme differs from the bill. Files without an end
            // date are ignored, and the one ending latest is kept. Example: differing files ending
            // on an earlier and a later day produce the later-ending file.
            depEmpFiles.stream()
                .filter(file -> file.getLong("org.id") != bill.getLong("org.id")
                    || file.getLong("country.id") != bill.getLong("country.id")
                    || (stdScmBoId != 0L && file.getLong("stdscm.id") != stdScmBoId))
                .filter(file -> file.getDate("bsled") != null)
                .max((f1, f2) -> f1.getDate("bsled").compareTo(f2.getDate("bsled")))
                .ifPresent(file -> result.put(bill.getLong("id"), file));
        }
        return result;
    }

    /**
     * 暂存的申请单是否有未填写的必要信息（薪酬管理组织、定薪原因、定薪国家、人员的薪酬结构或薪酬体系）
     */
    public static boolean isDraftAndSomeValueIsNull(long billId) {
        // Loads the full bill, including its person rows.
        DynamicObject bill = new SWCDataServiceHelper(SINGLE_APPL_ENTITY).loadSingle(billId);
        // Only status "A" bills are examined. A missing bill or any other status yields false.
        if (bill == null || !"A".equals(bill.getString("billstatus"))) {
            return false;
        }
        // Header org, adjustment reason or country missing means incomplete.
        if (Objects.isNull(bill.get("org")) || Objects.isNull(bill.get("salaryadjrsn")) || Objects.isNull(bill.get("country"))) {
            return true;
        }
        // A bill with no person rows and a complete header yields false.
        for (DynamicObject person : bill.getDynamicObjectCollection("candsetsalperson")) {
            if (Objects.isNull(person.get("salarystructure")) || Objects.isNull(person.get("stdscmvid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Batch-loads objects by id and keys them by id, keeping the first on duplicates. Empty input
     * returns a new mutable map without loading.
     */
    private static Map<Long, DynamicObject> loadMap(String entityNumber, Collection<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Maps.newHashMap();
        }
        DynamicObject[] objs = new SWCDataServiceHelper(entityNumber).loadDynamicObjectArray(ids.toArray());
        return Arrays.stream(objs).collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o1));
    }
}
