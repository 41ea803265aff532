/*
 * Validates candidate salary-setting application bills for the save, submit, submit-and-effect and
 * workflow-validation operations, and attaches error or fatal messages to each bill that fails.
 * The single validate pass first gives unsaved bills an id. It then loads in batch what the checks
 * need: other bills for the same candidates, onboarding bills and their department-employee ids,
 * pending adjustment bills and records, salary-scheme rule rows, the data-permission scope and
 * grade/rank usage flags. A second loop runs the checks per bill in a fixed order and reads only
 * the first candidate entry of each bill. Most failed checks end that bill's checks with continue,
 * while a few only add a message and let the later checks run.
 */
package kd.swc.hcdm.opplugin.validator.candidatesetsalappl;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapprbill.enums.ExcessControlEnum;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyService;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Validator for the candidate salary-setting bill; all the work happens in validate, and LOGGER is
 * its only field.
 */
public class CandidateValidator extends AbstractValidator {

    /** 日志 */
    private static final Log LOGGER = LogFactory.getLog(CandidateValidator.class);

    /**
     * Any operation key other than the four listed leaves the bills untouched. The batch lookups
     * are keyed by bill id, candidate id, onboarding bill id and department-employee id, so ids
     * must be assigned before any of them are built.
     */
    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        if (("save".equals(operateKey) || "submit".equals(operateKey)
                || "submiteffect".equals(operateKey)
                || "donothing_wfvalidate".equals(operateKey))) {
            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            // An empty batch ends validation with no messages, before any database work.
            if (ArrayUtils.isEmpty(dataEntities)) {
                return;
            }

            // Submitting needs a workflow definition for the bill entity. Without one, every bill
            // in the batch gets the same message and no other check runs.
            if ("submit".equals(operateKey)) {
                Boolean isExistProc = WorkflowServiceHelper
                        .existProcDefByEntityNumber("hcdm_singlecandsetsalappl");
                if (!isExistProc) {
                    String msg = ResManager.loadKDString("未配置工作流，无法提交。",
                            "CandidateValidator_18", "swc-hcdm-opplugin", new Object[0]);
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        addErrorMessage(dataEntity, msg);
                    }
                    return;
                }
            }

            // One id is reserved for each bill, although only bills whose id is still 0 use one,
            // so the array cannot run out. Ids are set before idToApplDyMap is built; otherwise
            // all new bills would share key 0 and the merge function would keep only the last of
            // them.
            long[] ids = DB.genLongIds("T_HCDM_CANDSETSALAPPL", dataEntities.length);
            int idIndex = 0;
            List<DynamicObject> applys = Lists.newArrayListWithExpectedSize(dataEntities.length);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dy = dataEntity.getDataEntity();
                applys.add(dy);
                // An id of 0 marks a bill not yet saved; a bill that already has an id keeps it.
                if (dy.getLong("id") == 0) {
                    dy.set("id", ids[idIndex]);
                    idIndex++;
                }
            }
            // Bill id to bill. On a duplicate id the later bill replaces the earlier one, so this
            // map, not dataEntities, drives the lookups below.
            Map<Long, DynamicObject> idToApplDyMap =
                    Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors
                            .toMap(applyDy -> applyDy.getLong("id"), applyDy -> applyDy, (oldValue, newValue) -> newValue));
            // The returned messages are keyed by the person-entry object itself. They are read
            // later with each bill's first candidate entry, so only the same instance placed in
            // applys can match, and a non-empty message stops that bill.
            Map<DynamicObject, String> matchMsgMap =
                    CandidateSetSalApplyService.matchAndSetExistFile(applys, false);
            // key为申请单id，value为定调薪档案
            Map<Long, DynamicObject> candSetSalApplIdToAdjFileMap =
                    CandidateSetSalApplyHelper
                            .getValidateRepeatAdjFileMap(idToApplDyMap.values().toArray(new DynamicObject[0]));
            // Logs the ids of the adjustment files that were found, not the ids of the bills. A
            // bill with no such file has no key in the map, and the map is read only for bills
            // whose first entry has no salaryadjfile.
            LOGGER.info("CandidateValidator resultMap1 values dy ids is [{}]",
                    candSetSalApplIdToAdjFileMap.values().stream()
                            .map(applyDy -> applyDy.getLong("id")).collect(Collectors.toList()));

            // Holds one scheme version per bill. With several person entries, each put overwrites
            // the last, so the last entry's version wins. Only the values are used, to load the
            // schemes below.
            Map<Long, Long> idToStdScmVidMap = Maps.newHashMapWithExpectedSize(idToApplDyMap.size());
            // Maps a salary standard id to the standard item ids used with it. It is filled later
            // from the first entry's records and passed to getSalaryItemUseRankFlag.
            Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(16);
            Set<Long> onBrdInfoIdSet = Sets.newHashSetWithExpectedSize(16);
            Set<Long> candidateIdSet = Sets.newHashSetWithExpectedSize(16);
            // Unlike the per-bill checks, this gathers ids from every person entry of every bill.
            // Repeated candidate or onboarding ids collapse in the sets.
            for (DynamicObject dy : idToApplDyMap.values()) {
                DynamicObjectCollection personEntries =
                        dy.getDynamicObjectCollection("candsetsalperson");
                for (DynamicObject personEntry : personEntries) {
                    long candidateId = personEntry.getLong("candidate.id");
                    long stdScmVidId = personEntry.getLong("stdscmvid.id");
                    long onBrdInfoId = personEntry.getLong("onbrdinfo");
                    idToStdScmVidMap.put(dy.getLong("id"), stdScmVidId);
                    onBrdInfoIdSet.add(onBrdInfoId);
                    candidateIdSet.add(candidateId);
                }
            }

            // Bills on record for the same candidates. Those in the current batch are filtered
            // out, so a bill being saved again is not reported as its own duplicate.
            DynamicObject[] existCandidateSetSalApplDys =
                    CandidateSetSalApplyHelper.getCandidateSetSalApplByCandidateIds(candidateIdSet);
            List<DynamicObject> filterDys = Arrays.stream(existCandidateSetSalApplDys)
                    .filter(candSetObj -> !idToApplDyMap.containsKey(candSetObj.getLong("id")))
                    .collect(Collectors.toList());

            // Maps a candidate id to the candidate object from every entry of those other bills; a
            // repeated candidate keeps the last one seen. A hit later means the candidate already
            // has another bill, and the current bill is refused.
            Map<Long, DynamicObject> candidateIdMap = filterDys.stream()
                    .flatMap(filterDy -> filterDy.getDynamicObjectCollection("candsetsalperson")
                            .stream()
                            .map(personObj -> personObj.getDynamicObject("candidate")))
                    .collect(Collectors.toMap(candObj -> candObj.getLong("id"), candObj -> candObj,
                            (oldValue, newValue) -> newValue));

            // key 为入职单id，value为部门员工id
            Map<Long, Long> onBrdBillIdToDepempIdMap =
                    CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(onBrdInfoIdSet);

            // Department-employee ids reached through the onboarding bills. A bill whose
            // onboarding bill has no mapping adds nothing here and passes the two checks that
            // depend on it.
            Set<Long> depEmpIds = Sets.newHashSet(onBrdBillIdToDepempIdMap.values());
            // key 为部门员工id
            Map<Long, List<DynamicObject>> invalidAdjApprBills =
                    CommonHcdmBizHelper.getInvalidAdjApprBillByDepEmpIdForCandApplValidation(depEmpIds);
            // key 为部门员工id
            Map<Long, List<DynamicObject>> invalidAdjRecords =
                    CommonHcdmBizHelper.getInvalidAdjRecordByDepEmpId(depEmpIds);

            // 根据薪酬体系id查询薪酬体系
            Map<Long, DynamicObject> stdScmMap =
                    CandidateSetSalApplyHelper.getStdScmMapByVid(Sets.newHashSet(idToStdScmVidMap.values()));

            // Both maps use the key "scheme-structure-item". For example, scheme 101, structure
            // 202 and item 303 give "101-202-303". The record checks build the same key from the
            // entry's stdscmvid.id, salarystructure.id and standarditem.id, so a lookup hits only
            // when stdScmMap is keyed by that same scheme id. A miss returns null, which matches
            // neither "1" nor the no-excess code, so the related check is skipped.
            Map<String, String> excessControlMap =
                    Maps.newHashMapWithExpectedSize(stdScmMap.size());
            Map<String, String> isMatchGradeRankMap =
                    Maps.newHashMapWithExpectedSize(stdScmMap.size());
            for (Map.Entry<Long, DynamicObject> entry : stdScmMap.entrySet()) {
                DynamicObject stdScmDy = entry.getValue();
                // The scheme part of the key comes from the map key, not from a field of the
                // scheme object.
                long stdScmId = entry.getKey().longValue();
                DynamicObjectCollection entryEntity = stdScmDy.getDynamicObjectCollection("entryentity");
                // Rows of one scheme that share structure and item overwrite one another, so the
                // last row's settings count.
                for (DynamicObject entryDy : entryEntity) {
                    long salStructureId = entryDy.getLong("salstructurent.id");
                    long standardItemId = entryDy.getLong("standarditem.id");
                    String excessControl = entryDy.getString("excesscontrol");
                    String isMatchGradeRank = entryDy.getString("ismatchgraderank");
                    String stdScmIdStr = String.valueOf(stdScmId);
                    String salStructureIdStr = String.valueOf(salStructureId);
                    String standardItemIdStr = String.valueOf(standardItemId);
                    String key = String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr);
                    excessControlMap.put(key, excessControl);
                    isMatchGradeRankMap.put(key, isMatchGradeRank);
                }
            }

            // 人事异动单
            Map<Long, DynamicObject> onBrdBillMap = CandidateSetSalApplyHelper
                    .getOnBrdBillSelectPropsById("id,effectdate,enrollstatus", onBrdInfoIdSet);

            // Stays null when getDataRuleForBdProp returns no rule, which the permission check
            // later reads as no restriction. Otherwise it holds the scheme ids the rule lets the
            // user see.
            Set<Long> hasDataRuleIds = null;
            QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp(
                    "0VO5EV13=I9W",
                    "hcdm_singlecandsetsalappl", "stdscmvid");
            if (dataRuleForBdProp != null) {
                // 查询是否有数据权限
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
                // Narrows the returned rule to schemes with status "C" and enable "1", so a scheme
                // outside those states also fails the permission check.
                dataRuleForBdProp.and("status", "=", "C");
                dataRuleForBdProp.and("enable", "=", "1");
                DynamicObject[] stdScmDys =
                        helper.query("id", dataRuleForBdProp.toArray());
                hasDataRuleIds = Arrays.stream(stdScmDys).map(stdScmObj -> stdScmObj.getLong("id"))
                        .collect(Collectors.toCollection(() -> new HashSet<>(stdScmDys.length)));
            }

            // First pass over the bills: it only collects standard/item pairs from the first
            // candidate entry's records. Each record adds its item once, so an item can appear
            // more than once in a list.
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dy = dataEntity.getDataEntity();
                // A bill without a candidate entry is skipped here and left to the per-bill
                // checks.
                DynamicObjectCollection personEntriesForStd = dy.getDynamicObjectCollection("candsetsalperson");
                if (CollectionUtils.isEmpty(personEntriesForStd)) {
                    continue;
                }
                // Bills with no entries or no records add nothing, so their standards get no flags
                // and skip the grade/rank requirement.
                DynamicObject personDy =
                        personEntriesForStd.get(0);
                DynamicObjectCollection records = personDy.getDynamicObjectCollection("persetsalrec");
                if (CollectionUtils.isEmpty(records)) {
                    continue;
                }
                for (DynamicObject record : records) {
                    long salaryStdId = record.getLong("salarystd.id");
                    // computeIfAbsent creates the list the first time a standard id is seen; a
                    // record with no standard is grouped under id 0.
                    List<Long> itemIds = stdItemMap.computeIfAbsent(salaryStdId,
                            stdKey -> Lists.newArrayList());
                    itemIds.add(record.getLong("standarditem.id"));
                }
            }
            SalaryStdApplicationService service = DomainFactory
                    .getInstance(SalaryStdApplicationService.class);
            // The result maps a standard id to an item id to a flag for whether that item uses
            // ranks. A missing standard skips the grade/rank check for the row.
            Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag =
                    service.getSalaryItemUseRankFlag(stdItemMap);
            // key为当前薪酬管理组织，value为薪酬结构id
            Map<Long, Set<Long>> orgAndSalaryStructureMap =
                    Maps.newHashMapWithExpectedSize(dataEntities.length);

            // Structures in this set pass the structure check for any org, even when the org's own
            // list lacks them.
            Set<Long> globalShareSalaryStructureIdSet =
                    CandidateSetSalApplyHelper.getGlobalShareSalaryStructureIdSet();
            // Main pass. A failing check that ends in continue stops only the current bill, and
            // the remaining bills are still checked.
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dynamicObject = dataEntity.getDataEntity();
                DynamicObjectCollection personDys =
                        dynamicObject.getDynamicObjectCollection("candsetsalperson");
                // Submit accepts bill status "A" or "G". The submit-and-effect check below accepts
                // only "A".
                if ("submit".equals(operateKey)) {
                    String billStatus = dynamicObject.getString("billstatus");
                    if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("只有暂存或待重新提交的单据才允许提交。", "CandidateValidator_16",
                                        "swc-hcdm-opplugin", new Object[0]));
                        continue;
                    }
                }

                if ("submiteffect".equals(operateKey)) {
                    String billStatus = dynamicObject.getString("billstatus");
                    if (!"A".equals(billStatus)) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("只有暂存的数据才允许提交并生效。", "CandidateValidator_17",
                                        "swc-hcdm-opplugin", new Object[0]));
                        continue;
                    }
                }

                // 校验候选人入职状态
                if (!CollectionUtils.isEmpty(personDys)) {
                    // onBrdInfoDy is null when the onboarding bill was not loaded. The helper
                    // receives it as it is, and its failure message is added as returned.
                    DynamicObject personDy = personDys.get(0);
                    DynamicObject onBrdInfoDy = onBrdBillMap.get(personDy.getLong("onbrdinfo"));
                    ValidateResult<String> enrollStatusResult =
                            CandidateSetSalApplyHelper.checkCandidateEnrollStatus(dynamicObject, onBrdInfoDy);
                    if (!enrollStatusResult.isSuccess()) {
                        addErrorMessage(dataEntity, enrollStatusResult.getData());
                        continue;
                    }
                }

                // 校验候选人，当存在已存在候选人定薪申请单时候，不能继续创建候选人定薪申请单
                if (!CollectionUtils.isEmpty(personDys)) {
                    // Only the first candidate is compared, and the name in the message comes from
                    // the candidate object on the other bill. The message is fatal.
                    boolean pass = true;
                    DynamicObject personDy = personDys.get(0);
                    long candidateId = personDy.getLong("candidate.id");
                    DynamicObject candidateDy = candidateIdMap.get(candidateId);
                    if (Objects.nonNull(candidateDy)) {
                        pass = false;
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("候选人{0}已存在候选人定薪申请单，无法新建。", "CandidateValidator_26",
                                        "swc-hcdm-opplugin", new Object[] {candidateDy.getString("name")}));
                    }
                    if (!pass) {
                        continue;
                    }
                }

                // 校验已生效过薪酬调整待审批申请单
                if (!CollectionUtils.isEmpty(invalidAdjApprBills) && !CollectionUtils.isEmpty(personDys)) {
                    // Skipped when the batch lookup found nothing or the bill has no candidate
                    // entry. A null depEmpId (no mapping for the onboarding bill) also lets the
                    // bill pass.
                    boolean pass = true;
                    DynamicObject personDy = personDys.get(0);
                    long onBrdInfoId = personDy.getLong("onbrdinfo");
                    Long depEmpId = onBrdBillIdToDepempIdMap.get(onBrdInfoId);
                    if (Objects.nonNull(depEmpId)) {
                        List<DynamicObject> adjApprBillList = invalidAdjApprBills.get(depEmpId);
                        if (!CollectionUtils.isEmpty(adjApprBillList)) {
                            pass = false;
                            String msg = ResManager.loadKDString("{0}{1}已存在员工定调薪申请单，无法创建候选人定薪申请单。",
                                    "CandidateValidator_5", "swc-hcdm-opplugin",
                                    new Object[] {personDy.getString("employeeno"),
                                            personDy.getString("name")});
                            addErrorMessage(dataEntity, msg);
                        }
                    }
                    if (!pass) {
                        continue;
                    }
                }

                // 已生效的定调薪记录，不允许再生效
                if (!CollectionUtils.isEmpty(invalidAdjRecords) && !CollectionUtils.isEmpty(personDys)) {
                    // Same lookup path as the check above, but against adjustment records: any
                    // record found for the department employee stops the bill.
                    boolean pass = true;
                    DynamicObject personDy = personDys.get(0);
                    long onBrdInfoId = personDy.getLong("onbrdinfo");
                    Long depEmpId = onBrdBillIdToDepempIdMap.get(onBrdInfoId);
                    // 校验 定调薪记录中是否有生效的记录
                    if (Objects.nonNull(depEmpId)) {
                        List<DynamicObject> invalidAdjRecordList = invalidAdjRecords.get(depEmpId);
                        if (!CollectionUtils.isEmpty(invalidAdjRecordList)) {
                            pass = false;
                            String msg = ResManager.loadKDString("{0}{1}已存在定调薪记录，无法创建候选人定薪申请单。",
                                    "CandidateValidator_6", "swc-hcdm-opplugin",
                                    new Object[] {personDy.getString("employeeno"),
                                            personDy.getString("name")});
                            addErrorMessage(dataEntity, msg);
                        }
                    }
                    if (!pass) {
                        continue;
                    }
                }

                // 新建的草稿单据不做以下校验
                if (dynamicObject.getDataEntityState().getFromDatabase()
                        || !dynamicObject.getBoolean("isdraft")) {
                    // Runs for bills loaded from the database or not flagged as draft, so only a
                    // new draft skips every remaining check. Inside, pass collects failures so
                    // that all missing required fields are reported together before the bill
                    // stops.
                    boolean pass = true;
                    // 提交校验是否有必填
                    String billNo = dynamicObject.getString("billno");
                    // Strings.isNullOrEmpty treats a null and an empty bill number the same.
                    if (Strings.isNullOrEmpty(billNo)) {
                        pass = false;
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("单据编码不能为空。",
                                "CandidateValidator_34", "swc-hcdm-opplugin", new Object[0]));
                    }
                    DynamicObject org = dynamicObject.getDynamicObject("org");
                    if (Objects.isNull(org)) {
                        pass = false;
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("请填写“薪酬管理组织”。",
                                        "CandidateValidator_30", "swc-hcdm-opplugin",
                                        new Object[0]));
                    }
                    // The structure-country check further down reads country without a null test.
                    // That holds because a null country sets pass to false and the bill stops at
                    // the pass check.
                    DynamicObject country = dynamicObject.getDynamicObject("country");
                    if (Objects.isNull(country)) {
                        pass = false;
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("请填写“薪酬管理属地”。",
                                        "CandidateValidator_31", "swc-hcdm-opplugin",
                                        new Object[0]));
                    }
                    DynamicObject salaryAdjRsn =
                            dynamicObject.getDynamicObject("salaryadjrsn");
                    if (Objects.isNull(salaryAdjRsn)) {
                        pass = false;
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("请填写“定薪类型”。",
                                        "CandidateValidator_32", "swc-hcdm-opplugin",
                                        new Object[0]));
                    }

                    // Header fields of the first candidate entry. Each missing one adds its own
                    // fatal message, and checking goes on to the next field.
                    if (!CollectionUtils.isEmpty(personDys)) {
                        DynamicObject personDy = personDys.get(0);
                        DynamicObject depcyType = personDy.getDynamicObject("depcytype");
                        if (Objects.isNull(depcyType)) {
                            pass = false;
                            addFatalErrorMessage(dataEntity,
                                    ResManager.loadKDString("请填写“属地员工类别”。",
                                            "CandidateValidator_10", "swc-hcdm-opplugin",
                                            new Object[0]));
                        }
                        DynamicObject salaryStructure =
                                personDy.getDynamicObject("salarystructure");
                        if (Objects.isNull(salaryStructure)) {
                            pass = false;
                            addFatalErrorMessage(dataEntity,
                                    ResManager.loadKDString("请填写“薪酬结构”。",
                                            "CandidateValidator_11", "swc-hcdm-opplugin",
                                            new Object[0]));
                        }
                        DynamicObject stdScmVid = personDy.getDynamicObject("stdscmvid");
                        if (Objects.isNull(stdScmVid)) {
                            pass = false;
                            addFatalErrorMessage(dataEntity,
                                    ResManager.loadKDString("请填写“薪酬体系”。",
                                            "CandidateValidator_12", "swc-hcdm-opplugin",
                                            new Object[0]));
                        }
                        DynamicObject adminOrg = personDy.getDynamicObject("adminorg");
                        if (Objects.isNull(adminOrg)) {
                            pass = false;
                            addFatalErrorMessage(dataEntity,
                                    ResManager.loadKDString("请填写“挂靠行政组织”。",
                                            "CandidateValidator_13", "swc-hcdm-opplugin",
                                            new Object[0]));
                        }
                        DynamicObject empGroup = personDy.getDynamicObject("empgroup");
                        if (Objects.isNull(empGroup)) {
                            pass = false;
                            addFatalErrorMessage(dataEntity,
                                    ResManager.loadKDString("请填写“薪酬管理人员组”。",
                                            "CandidateValidator_14", "swc-hcdm-opplugin",
                                            new Object[0]));
                        }
                        // The default effective date is later compared with the onboarding date
                        // and with an existing file's end date; both of those comparisons skip a
                        // null date.
                        Date setSalaryEffDt = personDy.getDate("setsalaryeffdt");
                        if (Objects.isNull(setSalaryEffDt)) {
                            pass = false;
                            addFatalErrorMessage(dataEntity,
                                    ResManager.loadKDString("请填写“默认定薪生效日期”。",
                                            "CandidateValidator_15", "swc-hcdm-opplugin",
                                            new Object[0]));
                        }
                    }

                    if (!CollectionUtils.isEmpty(personDys)) {
                        DynamicObject personDy =
                                personDys.get(0);
                        DynamicObjectCollection recordDys =
                                personDy.getDynamicObjectCollection("persetsalrec");
                        // Each record row is checked on its own, and the messages carry the row's
                        // seq so the user can find it.
                        if (!CollectionUtils.isEmpty(recordDys)) {
                            for (DynamicObject recordDy : recordDys) {
                                DynamicObject standardItemDy =
                                        recordDy.getDynamicObject("standarditem");
                                if (Objects.isNull(standardItemDy)) {
                                    String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：定调薪项目。",
                                            "CandidateValidator_21", "swc-hcdm-opplugin",
                                            new Object[] {recordDy.getInt("seq")});
                                    pass = false;
                                    addFatalErrorMessage(dataEntity, msg);
                                }
                                DynamicObject frequencyDy = recordDy.getDynamicObject("frequency");
                                if (Objects.isNull(frequencyDy)) {
                                    String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：频度。",
                                            "CandidateValidator_22", "swc-hcdm-opplugin",
                                            new Object[] {recordDy.getInt("seq")});
                                    pass = false;
                                    addFatalErrorMessage(dataEntity, msg);
                                }
                                // Currency is required only when an amount is filled. A row with
                                // no amount reports the amount alone.
                                BigDecimal amount = recordDy.getBigDecimal("amount");
                                if (Objects.isNull(amount)) {
                                    String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：金额。",
                                            "CandidateValidator_23", "swc-hcdm-opplugin",
                                            new Object[] {recordDy.getInt("seq")});
                                    pass = false;
                                    addFatalErrorMessage(dataEntity, msg);
                                } else {
                                    DynamicObject currency =
                                            recordDy.getDynamicObject("currency");
                                    if (Objects.isNull(currency)) {
                                        String msg =
                                                ResManager.loadKDString("请填写“定薪明细信息”第{0}行：币别。",
                                                        "CandidateValidator_29",
                                                        "swc-hcdm-opplugin", new Object[] {recordDy.getInt("seq")});
                                        pass = false;
                                        addFatalErrorMessage(dataEntity, msg);
                                    }
                                }
                                String issend = recordDy.getString("issend");
                                if (Strings.isNullOrEmpty(issend)) {
                                    String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：试用期是否全额发放。",
                                            "CandidateValidator_24", "swc-hcdm-opplugin",
                                            new Object[] {recordDy.getInt("seq")});
                                    pass = false;
                                    addFatalErrorMessage(dataEntity, msg);
                                }
                                Date itemBsed = recordDy.getDate("itembsed");
                                if (Objects.isNull(itemBsed)) {
                                    String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：生效日期。",
                                            "CandidateValidator_25",
                                            "swc-hcdm-opplugin", new Object[] {recordDy.getInt("seq")});
                                    pass = false;
                                    addFatalErrorMessage(dataEntity, msg);
                                }

                                // A row with no salary standard skips the relation and grade/rank
                                // checks. Here continue moves on to the next row, and the messages
                                // already added for this row stay.
                                long itemId = recordDy.getLong("standarditem.id");
                                DynamicObject salaryStdDy = recordDy.getDynamicObject("salarystd");
                                if (Objects.isNull(salaryStdDy)) {
                                    continue;
                                }
                                // An empty salarel means no grade/rank relation matched. The
                                // message names the item rather than the row number.
                                String salaRel = recordDy.getString("salarel");
                                if (Strings.isNullOrEmpty(salaRel)) {
                                    // 未匹配到薪等薪档关系
                                    String msg = ResManager
                                            .loadKDString("{0}：未匹配到符合条件的薪等薪档关系，请核实后再添加。",
                                                    "CandidateValidator_36", "swc-hcdm-opplugin",
                                                    new Object[] {recordDy.getString("standarditem.name")});
                                    pass = false;
                                    addFatalErrorMessage(dataEntity, msg);
                                }

                                long salaryStdId = salaryStdDy.getLong("id");
                                // Standards with no usage flags do not require grade or rank for
                                // this row.
                                Map<Long, Boolean> flagMap =
                                        salaryItemUseRankFlag.get(salaryStdId);
                                if (CollectionUtils.isEmpty(flagMap)) {
                                    continue;
                                }
                                Boolean useRank = flagMap.get(itemId);
                                long stdScmVidId = personDy.getLong("stdscmvid.id");
                                long salaryStructureId = personDy.getLong("salarystructure.id");
                                String stdScmIdStr = String.valueOf(stdScmVidId);
                                String salStructureIdStr = String.valueOf(salaryStructureId);
                                String standardItemIdStr = String.valueOf(itemId);
                                // The scheme rule for this scheme, structure and item decides the
                                // requirement: "1" turns it on. If the item uses ranks, grade and
                                // rank are both required; otherwise grade alone. An id of 0 means
                                // unset. For example, a row under rule "1" with a false flag and
                                // grade and rank both 0 gets only the grade message.
                                String isMatchGradeRank = isMatchGradeRankMap.get(
                                        String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr));

                                if (SWCStringUtils.equals("1", isMatchGradeRank)) {
                                    if (useRank) {
                                        long gradeId = recordDy.getLong("grade.id");
                                        long rankId = recordDy.getLong("rank.id");
                                        if (gradeId == 0) {
                                            String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：薪等。",
                                                    "CandidateValidator_19",
                                                    "swc-hcdm-opplugin", new Object[] {recordDy.getInt("seq")});
                                            pass = false;
                                            addFatalErrorMessage(dataEntity, msg);
                                        }
                                        if (rankId == 0) {
                                            String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：薪档。",
                                                    "CandidateValidator_20",
                                                    "swc-hcdm-opplugin", new Object[] {recordDy.getInt("seq")});
                                            pass = false;
                                            addFatalErrorMessage(dataEntity, msg);
                                        }
                                    } else {
                                        long gradeId = recordDy.getLong("grade.id");
                                        if (gradeId == 0) {
                                            String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：薪等。",
                                                    "CandidateValidator_19",
                                                    "swc-hcdm-opplugin", new Object[] {recordDy.getInt("seq")});
                                            addFatalErrorMessage(dataEntity, msg);
                                            pass = false;
                                        }
                                    }
                                }
                            }
                        } else {
                            // An empty record list is fatal on its own, even when every header
                            // field is filled.
                            String msg = ResManager.loadKDString("定薪明细信息不能为空。",
                                    "CandidateValidator_28", "swc-hcdm-opplugin",
                                    new Object[0]);
                            addFatalErrorMessage(dataEntity, msg);
                            pass = false;
                        }
                    }

                    // At this point every required-field message has been added; any failure stops
                    // the bill.
                    if (!pass) {
                        continue;
                    }

                    // A draft loaded from the database reaches this point. It is refused for
                    // submit and submit-and-effect, but save and workflow validation go on.
                    if ("submit".equals(operateKey)
                            || "submiteffect".equals(operateKey)) {
                        // 不允许提交
                        if (dynamicObject.getBoolean("isdraft")) {
                            String msg = ResManager
                                    .loadKDString("草稿状态的候选人定薪申请单不能提交或提交并生效。",
                                            "CandidateValidator_0", "swc-hcdm-opplugin", new Object[0]);
                            addErrorMessage(dataEntity, msg);
                            continue;
                        }
                    }

                    // The first repeated item is reported and the scan stops, so there is one
                    // message per bill. There is no continue, so the later checks still run. For
                    // example, items 5, 7, 5 are reported at the third row.
                    Set<Long> itemIds = Sets.newHashSetWithExpectedSize(16);
                    if (!CollectionUtils.isEmpty(personDys)) {
                        DynamicObject personDy = personDys.get(0);
                        DynamicObjectCollection recordDys =
                                personDy.getDynamicObjectCollection("persetsalrec");
                        if (!CollectionUtils.isEmpty(recordDys)) {
                            for (DynamicObject recordDy : recordDys) {
                                long itemId = recordDy.getLong("standarditem.id");
                                if (itemIds.contains(itemId)) {
                                    String msg = ResManager.loadKDString("申请单中的同一个候选人存在相同的定调薪项目。",
                                            "CandidateValidator_1", "swc-hcdm-opplugin",
                                            new Object[0]);
                                    addErrorMessage(dataEntity, msg);
                                    break;
                                }
                                itemIds.add(itemId);
                            }
                        }
                    }

                    if (!CollectionUtils.isEmpty(personDys)) {
                        DynamicObject personDy =
                                personDys.get(0);
                        // Compares the structure's country with the bill's country, which is known
                        // to be non-null here.
                        long countryId = personDy.getLong("salarystructure.country.id");
                        if (countryId != country.getLong("id")) {
                            String msg = ResManager.loadKDString("申请单中薪酬管理属地和薪酬结构不匹配。",
                                    "CandidateValidator_35", "swc-hcdm-opplugin", new Object[0]);
                            addErrorMessage(dataEntity, msg);
                            continue;
                        }
                        long orgId = dynamicObject.getLong("org.id");
                        long salaryStructureId = personDy.getLong("salarystructure.id");
                        // Each org's structure list is fetched once and cached, so later bills
                        // with the same org reuse it.
                        if (!orgAndSalaryStructureMap.containsKey(orgId)) {
                            Set<Long> salaryStructureIdSet =
                                    CandidateSetSalApplyHelper.getSalaryStructureByOrgId(orgId);
                            orgAndSalaryStructureMap.put(orgId, salaryStructureIdSet);
                        }
                        Set<Long> useIds = orgAndSalaryStructureMap.get(orgId);
                        // The structure passes when it is in the org's list or in the globally
                        // shared set. Otherwise the bill stops.
                        if (CollectionUtils.isEmpty(useIds) || !useIds.contains(salaryStructureId)) {
                            if (!globalShareSalaryStructureIdSet.contains(salaryStructureId)) {
                                // 当前选中的薪酬结构已不可用
                                String msg = ResManager.loadKDString("当前选中的薪酬结构已不可用，请调整。",
                                        "CandidateValidator_2", "swc-hcdm-opplugin", new Object[0]);
                                addErrorMessage(dataEntity, msg);
                                continue;
                            }
                        }
                        DynamicObject stdScmDy = personDy.getDynamicObject("stdscmvid");
                        // Skipped when no data rule applies (hasDataRuleIds is null) or no scheme
                        // is set. The id compared is the stdscmvid object's own id.
                        if (Objects.nonNull(stdScmDy) && hasDataRuleIds != null && !hasDataRuleIds.contains(stdScmDy.getLong("id"))) {
                            addFatalErrorMessage(dataEntity,
                                    ResManager.loadKDString(
                                            "薪酬体系数据不可用或没有薪酬体系的数据权限。",
                                            "CandidateValidator_33", "swc-hcdm-opplugin",
                                            new Object[0]));
                            continue;
                        }
                    }

                    // A bill with no candidate entry passes the required checks untouched and ends
                    // here without a message, because every remaining check reads the entry.
                    if (CollectionUtils.isEmpty(personDys)) {
                        continue;
                    }
                    DynamicObject personEntry =
                            personDys.get(0);
                    String matchMsg = matchMsgMap.get(personEntry);
                    if (!StringUtils.isEmpty(matchMsg)) {
                        addErrorMessage(dataEntity, matchMsg);
                        continue;
                    }

                    // Only when the entry has no linked file. The file found for this bill counts
                    // as overlapping when its end date bsled is on or after the default effective
                    // date, because !before also covers equal dates. A file that ends on the day
                    // the new salary starts is therefore refused.
                    if (null == personEntry.getDynamicObject("salaryadjfile")) {
                        DynamicObject adjFileDy =
                                candSetSalApplIdToAdjFileMap.get(dynamicObject.getLong("id"));

                        if (Objects.nonNull(adjFileDy)) {
                            Date bsled = adjFileDy.getDate("bsled");
                            Date setSalaryEffDt = personEntry.getDate("setsalaryeffdt");
                            if (Objects.nonNull(setSalaryEffDt) && !bsled.before(setSalaryEffDt)) {
                                String msg = ResManager.loadKDString(
                                        "{0}（{1}）已存在定调薪档案{2}且生失效日期为{3}至{4}，不允许在重复的时间段再创建不同信息的档案，请调整以下任一信息再试：薪酬管理组织、薪酬管理属地、薪酬体系、生效日期。",
                                        "CandidateValidator_4", "swc-hcdm-opplugin",
                                        new Object[] {personEntry.getString("candidate.name"),
                                                personEntry.getString("candidate.number"),
                                                adjFileDy.getString("number"),
                                                SWCDateTimeUtils.format(adjFileDy.getDate("bsed"),
                                                        "yyyy-MM-dd"),
                                                SWCDateTimeUtils.format(adjFileDy.getDate("bsled"),
                                                        "yyyy-MM-dd")});
                                addErrorMessage(dataEntity, msg);
                                continue;
                            }
                        }
                    }

                    // A default effective date earlier than the onboarding effective date is an
                    // error, while the same day passes. There is no continue, so the excess and
                    // date checks still run.
                    long onBrdInfoId = personEntry.getLong("onbrdinfo");
                    if (!CollectionUtils.isEmpty(onBrdBillMap)) {
                        DynamicObject onBrdInfoDy = onBrdBillMap.get(onBrdInfoId);
                        if (Objects.nonNull(onBrdInfoDy)) {
                            Date setSalaryEffDt = personEntry.getDate("setsalaryeffdt");
                            Date effectDateFromOnBrdInfo = onBrdInfoDy.getDate("effectdate");
                            if (Objects.nonNull(setSalaryEffDt) && Objects.nonNull(effectDateFromOnBrdInfo)
                                    && setSalaryEffDt.before(effectDateFromOnBrdInfo)) {
                                String msg = ResManager.loadKDString("默认定薪生效日期需晚于入职日期",
                                        "CandidateValidator_8", "swc-hcdm-opplugin", new Object[0]);
                                addErrorMessage(dataEntity, msg);
                            }
                        }
                    }

                    if (!CollectionUtils.isEmpty(personDys)) {
                        DynamicObject personDy =
                                personDys.get(0);
                        // Builds the key the same way as excessControlMap. When the scheme rule
                        // has the no-excess code, a record marked below-limit or upper-limit gets
                        // a message. Each such record adds its own message, and checking goes on.
                        long stdScmVidId = personDy.getLong("stdscmvid.id");
                        long salaryStructureId = personDy.getLong("salarystructure.id");
                        DynamicObjectCollection recordDys =
                                personDy.getDynamicObjectCollection("persetsalrec");
                        if (!CollectionUtils.isEmpty(recordDys)) {
                            for (DynamicObject recordDy : recordDys) {
                                long standardItemId = recordDy.getLong("standarditem.id");
                                String overStandardType = recordDy.getString("overstandardtype");
                                String stdScmIdStr = String.valueOf(stdScmVidId);
                                String salStructureIdStr = String.valueOf(salaryStructureId);
                                String standardItemIdStr = String.valueOf(standardItemId);
                                String excessControl = excessControlMap.get(
                                        String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr));
                                if (ExcessControlEnum.CANNOT_EXCCONTROL.getCode().equals(excessControl)) {
                                    if (OverStandardTypeEnum.BELOW_LIMIT.getCode().equals(overStandardType)
                                            || OverStandardTypeEnum.UPPER_LIMIT.getCode().equals(overStandardType)) {
                                        String msg = ResManager.loadKDString(
                                                "工号“{0}”候选人姓名“{1}”的定调薪项目{2}的金额超标准，请调整。",
                                                "CandidateValidator_7", "swc-hcdm-opplugin",
                                                new Object[] {personDy.getString("employeeno"),
                                                        personDy.getString("name"),
                                                        recordDy.getString("standarditem.name")});
                                        addErrorMessage(dataEntity, msg);
                                    }
                                }
                            }
                        }
                    }

                    // The two item date checks run only when the scheme effective-time check
                    // passes; when it fails, only its message is added. The two item checks are
                    // independent and can both add a message.
                    ValidateResult<String> validateResult =
                            CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(dynamicObject);
                    if (validateResult.isSuccess()) {
                        ValidateResult<String> validateResult1 = CandidateSetSalApplyHelper.checkItemBsedAndEffectTime(
                                dynamicObject);
                        if (!validateResult1.isSuccess()) {
                            addErrorMessage(dataEntity,
                                    validateResult1.getData());
                        }
                        ValidateResult<String> validateResult2 = CandidateSetSalApplyHelper.checkItemBsedAndBsled(
                                dynamicObject);
                        if (!validateResult2.isSuccess()) {
                            addErrorMessage(dataEntity,
                                    validateResult2.getData());
                        }
                    } else {
                        addErrorMessage(dataEntity, validateResult.getData());
                    }
                }
            }
        }
    }

}
