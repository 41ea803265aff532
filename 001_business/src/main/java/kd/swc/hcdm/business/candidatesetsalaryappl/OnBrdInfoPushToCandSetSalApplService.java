/*
 * Pushes onboarding bills into single-candidate salary-setting applications, then fills those
 * applications with derived salary data. pushToCandSetSalAppl first finds applications already
 * linked to each onboarding bill, attaches the action id to any that lack one and saves them. It
 * then pushes only the remaining onboarding ids through the bill-conversion service, using the
 * request built by getPushArgs, and returns one result map per onboarding id.
 * generateFullCandSetSalAppl takes a batch of applications and makes three passes over it: copy
 * candidate, education, qualification and prior salary data; match salary standard tables per
 * item; then compute salary ratio, permeability and over-standard type. The passes share maps
 * keyed by candidate id, so they must run in this order.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.utils.DateUtils;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 入职业务单据下推生成候选人定薪申请单
 */
public class OnBrdInfoPushToCandSetSalApplService {

    private static final Log LOGGER = LogFactory.getLog(OnBrdInfoPushToCandSetSalApplService.class);

    /**
     * 入职业务单据标识
     */
    private static final String HOM_ONBRDINFO_KEY = "hom_onbrdinfo";

    /**
     * 候选人定薪申请单标识
     */
    private static final String HCDM_SINGLECANDSETSALAPPL_KEY = "hcdm_singlecandsetsalappl";

    private static final String TRANS_DATE = "transdate";

    private static final String DEPARTMENTTYPE = "departmenttype";

    /**
     * 获取SelectedRow集合
     */
    public static List<ListSelectedRow> getListSelectedRowList(List<Long> onBrdInfoIds) {
        // Null or empty input returns an immutable empty list, so callers must not add to the
        // result in that case.
        if (CollectionUtils.isEmpty(onBrdInfoIds)) {
            return ImmutableList.of();
        }
        // Builds one selected row per id, in input order; duplicate ids produce duplicate rows.
        List<ListSelectedRow> selectedRows = Lists.newArrayListWithCapacity(onBrdInfoIds.size());
        for (Long id : onBrdInfoIds) {
            selectedRows.add(new ListSelectedRow(id));
        }
        return selectedRows;
    }


    /**
     * 获取下推对象的关键参数
     */
    public static PushArgs getPushArgs(Map<Long, Long> onBrdInfoIdToActIdMap) {
        // Returns null rather than empty arguments; pushToCandSetSalAppl returns before calling
        // this with an empty map.
        if (CollectionUtils.isEmpty(onBrdInfoIdToActIdMap)) {
            return null;
        }
        // Only the keys (onboarding bill ids) become selected source rows; the action ids go
        // separately through the custom parameters below.
        List<ListSelectedRow> selectedRows = getListSelectedRowList(Lists.newArrayList(onBrdInfoIdToActIdMap.keySet()));
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(HOM_ONBRDINFO_KEY);
        pushArgs.setTargetEntityNumber(HCDM_SINGLECANDSETSALAPPL_KEY);
        // Asking for a conversion report makes per-source-bill reports available, which
        // pushToCandSetSalAppl reads when the push is not successful.
        pushArgs.setBuildConvReport(true);//是否生成操作结果报告，单据转换报告
        pushArgs.setSelectedRows(selectedRows);
        // The whole id-to-action map is serialized to Base64 under the key "onBrdInfoIdToActIdMap"
        // so the conversion side can find the action for each source bill; the reading side must
        // use the same key.
        pushArgs.getCustomParams().put("onBrdInfoIdToActIdMap", SerializationUtils.serializeToBase64(onBrdInfoIdToActIdMap));
        return pushArgs;
    }

    /**
     * Returns null for empty input; otherwise returns one map per handled onboarding id, with keys
     * onbrdinfoid, success, message, candsetsalapplid and candsetsalapplnum. Results for already
     * existing applications come first, followed by results of the push.
     */
    public static List<Map<String, Object>> pushToCandSetSalAppl(Map<Long, Long> onBrdInfoIdToActIdMap) {
        if (CollectionUtils.isEmpty(onBrdInfoIdToActIdMap)) {
            return null;
        }

        // 根据入职申请id查询已存在的候选人定薪申请单，以便更新其行动字段
        DynamicObject[] result = CandidateSetSalApplyHelper.getExistCandidateSetSalApplByOnBrdInfoId(onBrdInfoIdToActIdMap.keySet());
        // Keys each existing application by the onbrdinfo of its first person entry, so every
        // returned application needs at least one person entry. If two applications share an
        // onboarding id, the later one in the array wins.
        Map<Long, DynamicObject> onBrdInfoIdToCandApplMap = Arrays.stream(result)
                .collect(Collectors.toMap(dy -> dy.getDynamicObjectCollection("candsetsalperson").get(0).getLong("onbrdinfo"),
                        dy -> dy, (o1, o2) -> o2));

        List<Map<String, Object>> updateResult = Lists.newArrayList();
        boolean saveSuccess = true;
        // Existing applications are only updated here and are never pushed again below.
        if (!CollectionUtils.isEmpty(onBrdInfoIdToCandApplMap)) {
            HRBaseServiceHelper CANDSETSALACT_HELPER = new HRBaseServiceHelper("hcdm_candsetsalact");
            HRBaseServiceHelper SINGLECANDSETSALAPPL_HELPER = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");

            for (Map.Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                Long onBrdInfoId = entry.getKey();
                Long actId = onBrdInfoIdToActIdMap.get(onBrdInfoId);

                // An action is attached only when none is set. An application that already has an
                // action keeps it, but it is still saved and reported as a success.
                DynamicObject candSetSalActDy = entry.getValue().getDynamicObject("candsetsalact");
                if (Objects.isNull(candSetSalActDy)) {
                    // The empty object carries only the action id, so saving the application
                    // stores a reference to that action without loading it.
                    DynamicObject emptyAct = CANDSETSALACT_HELPER.generateEmptyDynamicObject();
                    emptyAct.set("id", actId);
                    entry.getValue().set("candsetsalact", emptyAct);
                }
            }

            try {
                // All existing applications are saved in a single call. One failure therefore
                // marks every one of them as failed, each with the same exception message.
                SINGLECANDSETSALAPPL_HELPER.save(onBrdInfoIdToCandApplMap.values().toArray(new DynamicObject[0]));
            } catch (Exception exception) {
                LOGGER.error("pushToCandSetSalAppl, update candsetsalact fail and exception is", exception);
                saveSuccess = false;

                for (Map.Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", Boolean.FALSE);
                    dataRes.put("message", exception.getMessage());
                    dataRes.put("candsetsalapplid", null);
                    dataRes.put("candsetsalapplnum", null);
                    updateResult.add(dataRes);
                }
            }

            // 更新成功的话
            if (saveSuccess) {
                // Id and bill number are read from the objects just saved, so each success entry
                // points at the updated application.
                for (Map.Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", Boolean.TRUE);
                    dataRes.put("message", null);
                    dataRes.put("candsetsalapplid", entry.getValue().getLong("id"));
                    dataRes.put("candsetsalapplnum", entry.getValue().getString("billno"));
                    updateResult.add(dataRes);
                }
            }
        }

        // Keeps only onboarding ids that have no application yet. For example, input {1→10, 2→20}
        // where bill 1 already has an application leaves {2→20} to push.
        Map<Long, Long> newOnBrdInfoIdToActIdMap = Maps.newHashMapWithExpectedSize(onBrdInfoIdToActIdMap.size());
        // 要进行下推的入职申请列表，需要剔除掉候选人定薪申请单已存在的
        if (CollectionUtils.isEmpty(onBrdInfoIdToCandApplMap)) {
            // With no existing applications, the caller's map is used as it is, without a copy.
            newOnBrdInfoIdToActIdMap = onBrdInfoIdToActIdMap;
        } else {
            for (Map.Entry<Long, Long> entry: onBrdInfoIdToActIdMap.entrySet()) {
                Long onBrdInfoId = entry.getKey();
                if (!onBrdInfoIdToCandApplMap.containsKey(onBrdInfoId)) {
                    newOnBrdInfoIdToActIdMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // When every id already had an application, only the update results are returned and no
        // conversion is started.
        if (CollectionUtils.isEmpty(newOnBrdInfoIdToActIdMap)) {
            List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(updateResult.size());
            resultList.addAll(updateResult);
            return resultList;
        }

        PushArgs pushArgs = getPushArgs(newOnBrdInfoIdToActIdMap); // 下推的单据参数
        List<Map<String, Object>> pushResult = Lists.newArrayListWithExpectedSize(newOnBrdInfoIdToActIdMap.size());
        try {
            // Converts and saves the target applications in one call; success covers the whole
            // batch.
            ConvertOperationResult convertOperationResult = ConvertServiceHelper.pushAndSave(pushArgs);
            boolean success = convertOperationResult.isSuccess();
            if(success){
                Set<Object> targetBillIds = convertOperationResult.getTargetBillIds();
                // Re-reads the saved applications by their target ids and keys them by onboarding
                // id, so each pushed id can be matched to its new application.
                Map<Long, DynamicObject> onBrdInfoIdToCandidateSetSalApplMap = //下推生成的候选人定薪申请单
                        CandidateSetSalApplyHelper.getOnBrdInfoIdToCandidateSetSalApplMapByApplId(targetBillIds);
                for (Map.Entry<Long, Long> entry: newOnBrdInfoIdToActIdMap.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", Boolean.TRUE);
                    dataRes.put("message", null);
                    // Each pushed onboarding id is expected to have a generated application here,
                    // because get returns null for a missing one and getLong would then throw into
                    // the outer catch.
                    dataRes.put("candsetsalapplid", onBrdInfoIdToCandidateSetSalApplMap.get(entry.getKey()).getLong("id"));
                    dataRes.put("candsetsalapplnum", onBrdInfoIdToCandidateSetSalApplMap.get(entry.getKey()).getString("billno"));
                    pushResult.add(dataRes);
                }
            }else{
                // On failure, entries come from the per-source-bill reports rather than from the
                // input map, so only bills that have a report get a result; the last report per
                // bill id wins.
                List<SourceBillReport> billReports = convertOperationResult.getBillReports();
                // The bill id is converted through its string form to a Long so it matches the
                // onboarding ids used elsewhere in the result.
                Map<Long, SourceBillReport> map = billReports.stream().collect(
                        Collectors.toMap(billReport -> Long.valueOf(String.valueOf(billReport.getBillId())),
                                billReport -> billReport, (o1, o2) -> o2));
                for (Map.Entry<Long, SourceBillReport> entry: map.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    // Success is taken from each report, so a batch that failed overall can still
                    // list individual bills as succeeded.
                    dataRes.put("success", entry.getValue().isSuccess());
                    // A bill's failure messages are joined into one comma-separated string.
                    dataRes.put("message", String.join(",", entry.getValue().getFailMessages()));
                    dataRes.put("candsetsalapplid", null);
                    dataRes.put("candsetsalapplnum",null);
                    pushResult.add(dataRes);
                }
            }
        } catch (Exception exception) {
            // Any exception from conversion or the follow-up lookup gives every pushed id a
            // failure entry carrying the localized generic message rather than the exception text.
            LOGGER. error("pushToCandSetSalAppl, pushAndSave fail and exception is", exception);

            for (Map.Entry<Long, Long> entry: newOnBrdInfoIdToActIdMap.entrySet()) {
                Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                dataRes.put("onbrdinfoid", entry.getKey());
                dataRes.put("success", Boolean.FALSE);
                dataRes.put("message", ResManager.loadKDString("单据转换异常，请联系管理员。", "OnBrdInfoPushToCandSetSalApplService_1", "swc-hcdm-business", new Object[0]));
                dataRes.put("candsetsalapplid", null);
                dataRes.put("candsetsalapplnum",null);
                pushResult.add(dataRes);
            }
        }

        // Update results come before push results, matching the order in which the two steps ran.
        List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(updateResult.size() + pushResult.size());
        resultList.addAll(updateResult);
        resultList.addAll(pushResult);
        return resultList;
    }

    /**
     * 生成完整的候选人定薪申请单（包含教育经历、职业资格）
     */
    public static Map<Long, DynamicObject> generateFullCandSetSalAppl(Map<Long, DynamicObject> originDynamicObjectMap) {
        // The map must be non-null. Its keys are only logged here; the returned map is keyed by
        // each application's own id field instead.
        LOGGER.info("1---thread is [{}], originDynamicObjectMap id is [{}], generateFullCandSetSalAppl begin",Thread.currentThread().getName(),originDynamicObjectMap.keySet());
        try {
            // 用于组装薪酬匹配的参数
            List<StdAmountQueryParam> stdAmountQueryParams = Lists.newArrayListWithExpectedSize(10);
            List<StdOverStandardQueryParam> params = Lists.newArrayListWithExpectedSize(10);

            // 候选人id及入职申请id集合
            Set<Long> candidateIds = originDynamicObjectMap.values()
                    .stream()
                    .map(dy -> dy.getDynamicObjectCollection("candsetsalperson"))
                    .map(dys -> dys.get(0).getLong("candidate.id"))
                    .collect(Collectors.toSet());
            Set<Long> onBrdInfoIdSet = originDynamicObjectMap.values()
                    .stream()
                    .map(dy -> dy.getDynamicObjectCollection("candsetsalperson"))
                    .map(dys -> dys.get(0).getLong("onbrdinfo"))
                    .collect(Collectors.toSet());

            // <申请单id, 补全后的候选人定薪申请单>
            Map<Long, DynamicObject> resMap = Maps.newHashMapWithExpectedSize(candidateIds.size());

            // 结果数据：与单据直接关联的需要取值的单据信息（候选人、入职申请、入职关联单据）
            // <候选人id, <实体编码, 单据对象>>
            Map<Long, Map<String, DynamicObject>> resultMap = CandidateSetSalaryApplInfoGatherService.gatherOnBrdBillInfo(candidateIds);
            // Takes the onboarding bill gathered for each candidate; these bills drive the salary
            // info lookup and the admin org set below.
            List<DynamicObject> onBrdInfoDyList = resultMap.values()
                    .stream()
                    .map(map -> map.get("hom_onbrdinfo"))
                    .collect(Collectors.toList());

            // 有原薪资信息的候选人：<候选人id, 候选人定薪信息>
            Map<Long, DynamicObject> candidateSetSalaryInfoMap = CandidateSetSalApplyHelper.getCandidateSetSalaryInfoMapByOnBrdInfos(onBrdInfoDyList);

            // 批量查询行政组织所属的HR BU
            Set<Long> aAdminOrgIdSet = onBrdInfoDyList.stream().map(dy->dy.getLong("aadminorg.boid")).collect(Collectors.toSet());
            Map<Long,Long> buMap = null;
            if (!CollectionUtils.isEmpty(aAdminOrgIdSet)) {
                Map<Long, Set<Long>> orgId2BusinessType = Maps.newHashMapWithExpectedSize(aAdminOrgIdSet.size());
                for (Long aAdminOrgId : aAdminOrgIdSet) {
                    // Every admin org is queried with the same single business type value.
                    orgId2BusinessType.put(aAdminOrgId, Sets.newHashSet(107020L));
                }

                LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType pram= {}", orgId2BusinessType);

                // The remote strategy service returns a list of maps with the keys adminOrgId and
                // hrBuId. buMap stays null when the call returns nothing, and the org step further
                // down then does nothing.
                List<Map<String, Long>> result = (List<Map<String, Long>>)SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType, 1010L});
                LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType result= {}", result);
                if(!CollectionUtils.isEmpty(result)){
                    buMap = Maps.newHashMapWithExpectedSize(result.size());
                    for(Map<String, Long> map:result){
                        // When two entries name the same admin org, the later one wins.
                        buMap.put(map.get("adminOrgId"),map.get("hrBuId"));
                    }
                }
            }
            LOGGER.info("OnBrdInfoPushToCandSetSalApplService buMap = {}", buMap);

            // 查询有权限的组织
            HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("28", "0VO5EV13=I9W", "hcdm_singlecandsetsalappl", "47156aff000000ac");

            // 根据入职业务单据id查询员工信息
            Map<Long, Long> onBrdInfoIdToDepEmpIdMap = CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(onBrdInfoIdSet);

            // <候选人id,<标准项目id,定薪生效日期>>
            Map<Long, Map<Long, Date>> candidateItemBsedMap = Maps.newHashMapWithExpectedSize(candidateIds.size());

            // 候选人id => 薪酬结构id、stdscmvid
            Map<Long, Long> candidateToStructureMap = Maps.newHashMapWithExpectedSize(candidateIds.size());
            Map<Long, Long> candidateToStdScmMap = Maps.newHashMapWithExpectedSize(candidateIds.size());

            // <候选人id, 候选人定薪申请单信息对象>
            Map<Long, DynamicObject> candidateToDysMap = Maps.newHashMapWithExpectedSize(candidateIds.size());

            // 基础信息处理（定薪对象、所属组织、定薪原因、定薪国家、托管、已存在的定薪信息）
            HRBaseServiceHelper DEPEMP_HELPER = new HRBaseServiceHelper("hrpi_depemp");
            HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");
            // First pass: fills every application from gathered data and records what the salary
            // matching needs.
            for (Map.Entry<Long, DynamicObject> entry : originDynamicObjectMap.entrySet()) {
                DynamicObject originDy = entry.getValue();
                DynamicObjectCollection personEnties = originDy.getDynamicObjectCollection("candsetsalperson");
                if (CollectionUtils.isEmpty(personEnties)) {
                    continue;
                }
                DynamicObject personEntry = personEnties.get(0);
                long candidateId = personEntry.getLong("candidate.id");

                // A candidate missing from the gathered map, or lacking an onboarding bill there,
                // would fail on the following lines.
                Map<String, DynamicObject> entityDynamicObjectMap = resultMap.get(candidateId);
                DynamicObject onBrdBill = entityDynamicObjectMap.get("hom_onbrdinfo");

                DynamicObject eduExpDy = entityDynamicObjectMap.get("hcf_caneduexp");
                DynamicObject candOcpQualDy = entityDynamicObjectMap.get("hcf_canocpqual");
                // 添加契调信息
                DynamicObject departmentTypeDy = entityDynamicObjectMap.get("haos_departmenttype");
                DynamicObject industryTypeDy = entityDynamicObjectMap.get("hbss_industrytype");

                // A department type or industry type that was not gathered is written as null.
                personEntry.set("departmenttype",departmentTypeDy);
                personEntry.set("industrytype",industryTypeDy);
                personEntry.set("realregulardate",DateUtils.setTransDate(onBrdBill));
                String enrollStatus = onBrdBill.getString("enrollstatus");
                // 入职状态为3时设置员工对象
                if("3".equals(enrollStatus)){
                    Long depEmpId = onBrdInfoIdToDepEmpIdMap.get(personEntry.getLong("onbrdinfo"));
                    if(Objects.nonNull(depEmpId) && depEmpId != 0){
                        DynamicObject depEmpDy = DEPEMP_HELPER.generateEmptyDynamicObject();
                        depEmpDy.set("id",depEmpId);
                        personEntry.set("depemp",depEmpDy);
                    }
                }

                // 设置教育经历对应信息
                if (Objects.nonNull(eduExpDy)) {
                    // Each map entry pairs a source field (key) with a target field (value). The
                    // target property type chooses the copy: a basedata object, new rows for a
                    // multi-basedata field, or the raw value.
                    for (Map.Entry<String, String> eduExpMapEntry: CandidateSetSalaryApplInfoGatherService.CANEDUEXP_MAP.entrySet()) {
                        DynamicProperty property = personEntry.getDynamicObjectType().getProperty(eduExpMapEntry.getValue());
                        if (property instanceof BasedataProp) {
                            personEntry.set(eduExpMapEntry.getValue(), eduExpDy.getDynamicObject(eduExpMapEntry.getKey()));
                        } else if (property instanceof MulBasedataProp) { // 学校类型
                            DynamicObjectCollection tempSchoolCharacters = eduExpDy.getDynamicObjectCollection(eduExpMapEntry.getKey());
                            DynamicObjectCollection schoolTypeDys = personEntry.getDynamicObjectCollection(eduExpMapEntry.getValue());
                            if (!CollectionUtils.isEmpty(tempSchoolCharacters)) {
                                for (DynamicObject tempSchoolCharacter : tempSchoolCharacters) {
                                    // Rows are appended to the entry's existing collection rather
                                    // than replacing it; each new row carries only the referenced
                                    // id.
                                    DynamicObject schoolTypeDy = schoolTypeDys.addNew();
                                    schoolTypeDy.set("fbasedataid_id", tempSchoolCharacter.getLong("fbasedataid_id"));
                                }
                                // Both branches set the same collection back, so an empty source
                                // leaves the target collection unchanged.
                                personEntry.set(eduExpMapEntry.getValue(), schoolTypeDys);
                            } else {
                                personEntry.set(eduExpMapEntry.getValue(), schoolTypeDys);
                            }
                        } else {
                            personEntry.set(eduExpMapEntry.getValue(), eduExpDy.get(eduExpMapEntry.getKey()));
                        }
                    }
                }

                // 设置职业资格对应信息
                if (Objects.nonNull(candOcpQualDy)) {
                    for (Map.Entry<String, String> ocpQualMapEntry: CandidateSetSalaryApplInfoGatherService.CANOCPQUAL_MAP.entrySet()) {
                        // Same copy as the education step but without the multi-basedata case;
                        // non-basedata targets receive the raw value.
                        if (personEntry.getDynamicObjectType().getProperty(ocpQualMapEntry.getValue()) instanceof BasedataProp) {
                            personEntry.set(ocpQualMapEntry.getValue(), candOcpQualDy.getDynamicObject(ocpQualMapEntry.getKey()));
                        } else {
                            personEntry.set(ocpQualMapEntry.getValue(), candOcpQualDy.get(ocpQualMapEntry.getKey()));
                        }
                    }

                }

                // 设置并处理定薪信息
                DynamicObject candidateSetSalaryInfoDy = candidateSetSalaryInfoMap.get(candidateId);
                if (Objects.nonNull(candidateSetSalaryInfoDy)) {

                    // 定薪信息中的定薪组织，不为空要设置到申请单上去
                    DynamicObject salaryAdjOrg = candidateSetSalaryInfoDy.getDynamicObject("salaryadjorg");
                    // A salary adjustment org from the prior info overrides the application's org,
                    // and the business unit step is then not used for this bill.
                    if(Objects.nonNull(salaryAdjOrg)){
                        setOrg(permOrgs, originDy, salaryAdjOrg);
                    }

                    LOGGER.info("kd/swc/hcdm/business/candidatesetsalaryappl/OnBrdInfoPushToCandSetSalApplService.salarytype{}",candidateSetSalaryInfoDy.getString("salarytype"));
                    if(StringUtils.isNotEmpty(candidateSetSalaryInfoDy.getString("salarytype"))){
                        HRBaseServiceHelper salaryAdjustrsnServiceHelper = new HRBaseServiceHelper("hsbs_salaryadjustrsn");
                        DynamicObject salaryadjustrsnDy = salaryAdjustrsnServiceHelper.generateEmptyDynamicObject();
                        // salarytype is parsed as a Long id. A non-numeric value throws
                        // NumberFormatException, which the outer catch logs and rethrows, failing
                        // the whole batch.
                        salaryadjustrsnDy.set("id",Long.valueOf(candidateSetSalaryInfoDy.getString("salarytype")));
                        originDy.set("salaryadjrsn",salaryadjustrsnDy);
                    }

                    // 设置原薪资相关信息
                    for (Map.Entry<String, String> entry1: CandidateSetSalaryApplInfoGatherService.CANDIDATE_SET_SALARY_PERSON_MAP.entrySet()) {
                        // Copies prior-info fields (key) into person-entry fields (value).
                        personEntry.set(entry1.getValue(), candidateSetSalaryInfoDy.get(entry1.getKey()));
                    }

                    // 设置定薪国家信息
                    DynamicObject salaryStructureDy = candidateSetSalaryInfoDy.getDynamicObject("salarystructure");
                    DynamicObject countryDyFromSalaryStructure = salaryStructureDy.getDynamicObject("country");
                    originDy.set("country", countryDyFromSalaryStructure);
                    // The country is also recorded in the candidate's gathered map under
                    // bd_country.
                    resultMap.get(candidateId).put("bd_country", countryDyFromSalaryStructure);

                    // 判断托管信息
                    long departmentBoId = personEntry.getLong("department.boid");
                    long adminorgBoId = personEntry.getLong("adminorg.boid");
                    if (departmentBoId != adminorgBoId) {
                        personEntry.set("escrowstaff", Boolean.TRUE);
                    } else {
                        personEntry.set("escrowstaff", Boolean.FALSE);
                    }

                    // 设置现薪资相关信息
                    DynamicObjectCollection candidateRecords = candidateSetSalaryInfoDy.getDynamicObjectCollection("entryentity");
                    // Sorts by seq, then by id, so the copy order is stable; the copied rows are
                    // renumbered from 1 regardless of the source seq values.
                    List<DynamicObject> sortCandidateRecords = candidateRecords.stream().sorted(Comparator.comparing((DynamicObject dy)->dy.getInt("seq")).thenComparing(dy -> dy.getLong("id"))).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(sortCandidateRecords)) {
                        DynamicObjectCollection personRecordDys = personEntry.getDynamicObjectCollection("persetsalrec");
                        // The candidate's item map is created only when at least one record
                        // exists, so candidates without records get no match parameters.
                        Map<Long, Date> itemToBsedMap = candidateItemBsedMap.computeIfAbsent(candidateId, val -> Maps.newHashMapWithExpectedSize(16));
                        for (int i = 0; i < sortCandidateRecords.size(); i++) {
                            DynamicObject candidateRecord = sortCandidateRecords.get(i);
                            DynamicObject emptyRecord = personRecordDys.addNew();
                            emptyRecord.set("seq", i + 1);
                            for (Map.Entry<String, String> mapEntry: CandidateSetSalaryApplInfoGatherService.CANDIDATE_SET_SALARY_MAP.entrySet()) {
                                emptyRecord.set(mapEntry.getValue(), candidateRecord.get(mapEntry.getKey()));
                            }
                            // 设置日期相关信息
                            emptyRecord.set("itembsled", CandidateSetSalApplyHelper.getMaxBsled());
                            emptyRecord.set("itembsed", personEntry.getDate("setsalaryeffdt"));
                            // Keyed by standard item, so repeated items collapse into one match
                            // parameter; all of them carry the same setsalaryeffdt.
                            itemToBsedMap.put(candidateRecord.getLong("standarditem.id"), personEntry.getDate("setsalaryeffdt"));
                        }
                    }

                    // Uses remove rather than skipping, so when two applications share a
                    // candidate, the last one processed decides whether the candidate keeps
                    // structure, scheme and bill entries.
                    if (salaryStructureDy.getLong("id") == 0 || personEntry.getLong("stdscmvid.id") == 0) {
                        candidateToStructureMap.remove(candidateId);
                        candidateToStdScmMap.remove(candidateId);
                        candidateToDysMap.remove(candidateId);
                    } else {
                        candidateToStructureMap.put(candidateId, salaryStructureDy.getLong("id"));
                        candidateToStdScmMap.put(candidateId, personEntry.getLong("stdscmvid.id"));
                        candidateToDysMap.put(candidateId, originDy);
                    }
                } else {
                    // 设置所属组织
                    if (buMap != null && !buMap.isEmpty()) {
                        long aadminOrgId = onBrdBill.getLong("aadminorg.boid");
                        Long buId  = buMap.get(aadminOrgId);
                        if(Objects.nonNull(buId) && buId != 0L){
                            DynamicObject org1 = ORG_HELPER.generateEmptyDynamicObject();
                            org1.set("id",buId);
                            setOrg(permOrgs, originDy, org1);
                        }
                    }
                }
            }

            // 先进行薪酬匹配
            ArrayList<MatchStdTableForCandidateParam> paramList = Lists.newArrayListWithExpectedSize(candidateItemBsedMap.size());
            for (Map.Entry<Long, Map<Long, Date>> candidateItemBsedEntry: candidateItemBsedMap.entrySet()) {
                Long candidateId = candidateItemBsedEntry.getKey();
                DynamicObject billObj = candidateToDysMap.get(candidateId);
                Long stdScmId = candidateToStdScmMap.get(candidateId);
                Long structureId = candidateToStructureMap.get(candidateId);
                for (Map.Entry<Long, Date> itemToBsedEntry: candidateItemBsedEntry.getValue().entrySet()) {
                    MatchStdTableForCandidateParam matchParam = new MatchStdTableForCandidateParam();
                    paramList.add(matchParam);
                    matchParam.setCandidateId(candidateId);
                    matchParam.setCandidateBillObj(billObj);
                    matchParam.setSalaryStructureId(structureId);
                    matchParam.setStdScmId(stdScmId);
                    matchParam.setStdItemId(itemToBsedEntry.getKey());
                    matchParam.setBsed(itemToBsedEntry.getValue());
                }
            }
            AdjApprovalApplicationService adjApprovalApplicationService =
                    DomainFactory.getInstance(AdjApprovalApplicationService.class);
            // <候选人ID, <薪酬标准项目id, 匹配的薪酬标准表等薪酬信息>>
            Map<Long,Map<Long, SalaryStdMatchResultNew>> matchResultMap = adjApprovalApplicationService.batchMatchStdTableForCandidate(paramList);
            LOGGER.info("2---thread is [{}], matchResultMap is [{}]",Thread.currentThread().getName(),matchResultMap);

            // 查询匹配到的薪酬标准表信息，用于后续的初始化
            Set<Long> salaryStdIds = matchResultMap.values().stream()
                    .flatMap(map -> map.values().stream())
                    .map(SalaryStdMatchResultNew::getStdTableVid)
                    .collect(Collectors.toSet());
            Map<Long, DynamicObject> salaryStdIdToDyMap = CandidateSetSalApplyHelper.getSalaryStdMap(salaryStdIds);

            // 为各个单据初始化匹配的默认信息
            HRBaseServiceHelper SALARYSTANDARD_HELPER = new HRBaseServiceHelper("hcdm_salarystandard");
            HRBaseServiceHelper COEFFICIENT_HELPER = new HRBaseServiceHelper("hcdm_coefficient");
            HRBaseServiceHelper CURRENCY_HELPER = new HRBaseServiceHelper("bd_currency");
            HRBaseServiceHelper CALFREQUENCY_HELPER = new HRBaseServiceHelper("hsbs_calfrequency");

            // 存放基础信息处理（币种、系数）需要批量查询的信息
            Map<String, List<Long>> paramMap = Maps.newHashMapWithExpectedSize(16);
            // Second pass: writes match results into each salary record and collects the
            // parameters for the amount and over-standard queries.
            for (Map.Entry<Long, DynamicObject> entry : originDynamicObjectMap.entrySet()) {
                DynamicObject originDy = entry.getValue();
                DynamicObjectCollection personEnties = originDy.getDynamicObjectCollection("candsetsalperson");
                if (CollectionUtils.isEmpty(personEnties)) {
                    continue;
                }

                DynamicObject personEntry = personEnties.get(0);
                long candidateId = personEntry.getLong("candidate.id");

                Map<Long, SalaryStdMatchResultNew> salaryStdMatchResultMap = matchResultMap.get(candidateId);
                DynamicObjectCollection personRecordDys = personEntry.getDynamicObjectCollection("persetsalrec");
                // Only the inner loop is skipped when there are no matches or no records; the
                // application is still put into the result map.
                if (!CollectionUtils.isEmpty(salaryStdMatchResultMap) && !CollectionUtils.isEmpty(personRecordDys)) {

                    for (DynamicObject personRecordDy : personRecordDys) {

                        StdOverStandardQueryParam stdOverStandardQueryParam = new StdOverStandardQueryParam();
                        long standardItemId = personRecordDy.getLong("standarditem.id");

                        SalaryStdMatchResultNew salaryStdMatchResultNew = salaryStdMatchResultMap.get(standardItemId);
                        // Records whose item has no match result get no standard, coefficient or
                        // query parameters.
                        if(Objects.isNull(salaryStdMatchResultNew)){
                            continue;
                        }
                        Long stdTableVid = salaryStdMatchResultNew.getStdTableVid();
                        // A missing or zero table version is sent as 0 to the over-standard query,
                        // and the record's salarystd field is left as it is.
                        if (Objects.nonNull(stdTableVid) && stdTableVid != 0L) {
                            DynamicObject dynamicObject = SALARYSTANDARD_HELPER.generateEmptyDynamicObject();
                            dynamicObject.set("id", stdTableVid);
                            personRecordDy.set("salarystd", dynamicObject);
                            stdOverStandardQueryParam.setTabId(stdTableVid);
                        }
                        else {
                            stdOverStandardQueryParam.setTabId(0L);
                        }

                        Long coefficientVid = salaryStdMatchResultNew.getCoefficientVid();
                        if (Objects.nonNull(coefficientVid) && coefficientVid != 0L) {
                            DynamicObject dynamicObject = COEFFICIENT_HELPER.generateEmptyDynamicObject();
                            dynamicObject.set("id", coefficientVid);
                            personRecordDy.set("coefficient", dynamicObject);
                            stdOverStandardQueryParam.setCoefficientId(coefficientVid);

                            // 收集系数ID用于后续批量查询系数值
                            List<Long> coefficientVidList = paramMap.get("coefficientVid");
                            if (CollectionUtils.isEmpty(coefficientVidList)) {
                                coefficientVidList = Lists.newArrayListWithExpectedSize(10);
                            }
                            coefficientVidList.add(coefficientVid);
                            paramMap.put("coefficientVid", coefficientVidList);
                        }else {
                            stdOverStandardQueryParam.setCoefficientId(0L);
                        }


                        Map<Long, List<Long>> rangeData = salaryStdMatchResultNew.getRangeData();
                        String isMatchGradeRank = salaryStdMatchResultNew.getIsMatchGradeRank();
                        // 薪酬数据范围
                        if (!CollectionUtils.isEmpty(rangeData)) {
                            // The range data is stored on the record as a JSON string and also
                            // passed on to the over-standard query.
                            personRecordDy.set("salarel", JSON.toJSONString(rangeData));
                            stdOverStandardQueryParam.setPersonRange(rangeData);
                        }

                        // 职级
                        Long rankId = salaryStdMatchResultNew.getRankId();
                        if (Objects.nonNull(rankId) && rankId != 0L) {
                            // Rank and grade are written to the record only when the match
                            // result's isMatchGradeRank is "1".
                            if(SWCStringUtils.equals("1", isMatchGradeRank)){
                                personRecordDy.set("rank",rankId);
                            }
                        }

                        // 职等
                        Long gradeId = salaryStdMatchResultNew.getGradeId();
                        if (Objects.nonNull(gradeId) && gradeId != 0L) {
                            if(SWCStringUtils.equals("1", isMatchGradeRank)){
                                personRecordDy.set("grade",gradeId);
                            }

                        }

                        // 设置币种、频率
                        DynamicObject salaryStdDy = salaryStdIdToDyMap.get(stdTableVid);
                        if (Objects.nonNull(salaryStdDy)) {
                            DynamicObject currencyDy = CURRENCY_HELPER.generateEmptyDynamicObject();
                            currencyDy.set("id", salaryStdDy.getLong("currency.id"));
                            personRecordDy.set("currency", currencyDy);

                            List<Long> currencyIdList = paramMap.get("currencyId");
                            if (CollectionUtils.isEmpty(currencyIdList)) {
                                currencyIdList = Lists.newArrayListWithExpectedSize(10);
                            }
                            currencyIdList.add(coefficientVid);
                            paramMap.put("currencyId", currencyIdList);

                            DynamicObject frequencyDy = CALFREQUENCY_HELPER.generateEmptyDynamicObject();
                            frequencyDy.set("id", salaryStdDy.getLong("frequency.id"));
                            personRecordDy.set("frequency", frequencyDy);
                        }

                        // 收集薪酬范围的参数
                        StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
                        stdAmountQueryParam.setStdTabId(stdTableVid);
                        stdAmountQueryParam.setItemId(standardItemId);
                        stdAmountQueryParam.setGradeId(gradeId);
                        // A null rank becomes 0. A null grade is kept as null in the parameter
                        // and shows as 0 in the union key.
                        rankId = Objects.isNull(rankId)?0L:rankId;
                        stdAmountQueryParam.setRankId(rankId);

                        // For example, table 5, item 7, grade 3 and rank 9 give "5_7_3_9". The
                        // third pass rebuilds this key from the record's fields to find the amount
                        // result.
                        String unionId = String.format("%s_%s_%s_%s", stdTableVid, standardItemId, Objects.isNull(gradeId) ? 0L : gradeId, rankId);
                        stdAmountQueryParam.setUnionId(unionId);
                        stdAmountQueryParams.add(stdAmountQueryParam);

                        // 设置查询超标准类型的参数
                        stdOverStandardQueryParam.setItemId(standardItemId);
                        // Over-standard queries and results are keyed by candidate id and item id,
                        // so each candidate gets the result for its own record.
                        stdOverStandardQueryParam.setUnionId(candidateId + "_" + standardItemId);
                        // The amount already on the record, copied from the prior salary info, is
                        // the one checked against the standard.
                        stdOverStandardQueryParam.setAmount(personRecordDy.getBigDecimal("amount"));
                        stdOverStandardQueryParam.setRateInfo(null);
                        params.add(stdOverStandardQueryParam);
                    }
                }

                // The result is keyed by the application's id field. Every application with a
                // person entry is included, whether or not it matched.
                resMap.put(originDy.getLong("id"), originDy);
            }

            // 查询系数值，后续用于计算薪酬比率、薪酬渗透率
            DynamicObject[] coefficientDynamicObjects = CandidateSetSalApplyHelper.getCoefficient(paramMap.get("coefficientVid"));
            Map<Long, DynamicObject> coefficientMap = Maps.newHashMapWithExpectedSize(16);
            if(null != coefficientDynamicObjects && coefficientDynamicObjects.length > 0){
                coefficientMap = Arrays.asList(coefficientDynamicObjects).stream().collect(Collectors.toMap((DynamicObject coefficient)-> coefficient.getLong("id"), o -> o, (o1, o2) -> o2));
            }

            // 查询薪酬标准管理控制信息
            Map<String,String> excessControlMap = Maps.newHashMapWithExpectedSize(16);
            // Excess control settings are looked up by scheme version ids; the third pass reads
            // them with the key "scheme-structure-item".
            if (null != candidateToStdScmMap && null != candidateToStdScmMap.values()) {
                excessControlMap = CandidateSetSalApplyHelper.getExcessControlMap(new ArrayList<>(candidateToStdScmMap.values()));
            }

            // 查询薪酬比率和薪酬渗透率计算所需的数据
            LOGGER.info("thread is [{}], stdAmountQueryParams is [{}]", Thread.currentThread().getName(), SerializationUtils.toJsonString(stdAmountQueryParams));
            SalaryStdApplicationService salaryStdApplicationService =
                    DomainFactory.getInstance(SalaryStdApplicationService.class);
            // Fetches grade minimum, middle and maximum amounts for every collected key in one
            // call.
            List<StdAmountAndSalaryCountQueryResult> salaryStdAmount = salaryStdApplicationService.queryAmountAndSalaryCount(stdAmountQueryParams);
            LOGGER.info("before invoke SalaryStdApplicationService salaryStdAmount is [{}]", JSON.toJSONString(salaryStdAmount));

            // With no amount data, the applications are returned without ratio, permeability or
            // over-standard type, and the over-standard query is not made.
            if (CollectionUtils.isEmpty(salaryStdAmount))
                return resMap;

            // 查询超标准信息
            LOGGER.info("before invoke SalaryStdApplicationService params is [{}]", JSON.toJSONString(params));
            List<StdOverStandardQueryResult> overStandardQueryResults = DomainFactory.getInstance(SalaryStdApplicationService.class).getOverStandardType(params);

            LOGGER.info("after invoke SalaryStdApplicationService overStandardQueryResults is [{}]", JSON.toJSONString(overStandardQueryResults));
            // Over-standard results are keyed by the candidate-and-item union id; a repeated id
            // keeps the last result.
            Map<String, StdOverStandardQueryResult> stdOverStandardQueryResultMap = overStandardQueryResults.stream().collect(Collectors.toMap(StdOverStandardQueryResult::getUnionId, Function.identity(), (o1, o2) -> o2));

            Map<String, StdAmountAndSalaryCountQueryResult> salaryStdAmountMap = salaryStdAmount.stream()
                    .collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, o -> o, (o1, o2) -> o2));
            LOGGER.info("after invoke SalaryStdApplicationService salaryStdAmountMap is [{}]", JSON.toJSONString(salaryStdAmountMap));

            // 后续处理（薪酬比率和薪酬渗透率）
            for (Map.Entry<Long, DynamicObject> entry : originDynamicObjectMap.entrySet()) {
                DynamicObject originDy = entry.getValue();
                DynamicObjectCollection personEnties = originDy.getDynamicObjectCollection("candsetsalperson");
                if (CollectionUtils.isEmpty(personEnties)) {
                    continue;
                }

                DynamicObject personEntry = personEnties.get(0);
                long candidateId = personEntry.getLong("candidate.id");

                Map<Long, SalaryStdMatchResultNew> salaryStdMatchResultMap = matchResultMap.get(candidateId);
                DynamicObjectCollection personRecordDys = personEntry.getDynamicObjectCollection("persetsalrec");
                if (CollectionUtils.isEmpty(salaryStdMatchResultMap) || CollectionUtils.isEmpty(personRecordDys)) {
                    continue;
                }

                for (DynamicObject personRecordDy : personRecordDys) {

                    Long stdTableVid = personRecordDy.getLong("salarystd.id");
                    Long standardItemId = personRecordDy.getLong("standarditem.id");
                    // Grade and rank are read back from the record. If they differ from the values
                    // used to build the key in the second pass, the lookup finds nothing and the
                    // record is skipped.
                    Long gradeId = personRecordDy.getLong("grade");
                    Long rankId = personRecordDy.getLong("rank");

                    // 获取所需的数据，用于后续的计算
                    String unionId = String.format("%s_%s_%s_%s", stdTableVid, standardItemId, gradeId, rankId);
                    StdAmountAndSalaryCountQueryResult stdAmountAndSalaryCountQueryResult = salaryStdAmountMap.get(unionId);
                    LOGGER.info("salaryStdAmount is [{}]", SerializationUtils.toJsonString(stdAmountAndSalaryCountQueryResult));

                    // Clearing for grade 0 lasts only when no amount result is found; otherwise
                    // both fields are overwritten at the end of this loop.
                    if (0L ==  gradeId) {
                        personRecordDy.set("salarypercent", null);
                        personRecordDy.set("salaryseeprate", null);
                    }

                    if(null == stdAmountAndSalaryCountQueryResult) {
                        continue;
                    }

                    BigDecimal intervalMin = stdAmountAndSalaryCountQueryResult.getGradeMinAmount();
                    BigDecimal intervalMax = stdAmountAndSalaryCountQueryResult.getGradeMaxAmount();
                    BigDecimal intervalMiddle = stdAmountAndSalaryCountQueryResult.getGradeMiddleAmount();
                    // The coefficient defaults to 1, so a record without a coefficient uses the
                    // standard's amounts unchanged.
                    BigDecimal coefficientValue = BigDecimal.ONE;
                    Long coefficientId = personRecordDy.getLong("coefficient.id");
                    if (Objects.nonNull(coefficientId) && coefficientId != 0L) {
                        DynamicObject coefficient = coefficientMap.get(coefficientId);
                        // A record's coefficient id must be among the loaded coefficients, because
                        // the map lookup is used without a null check.
                        coefficientValue = coefficient.getBigDecimal("coefficientvalue");
                    }
                    BigDecimal amount = personRecordDy.getBigDecimal("amount");

                    // 计算薪酬比率和薪酬渗透率
                    BigDecimal salaryRatio = SalaryStdCalculateHelper.calcSalaryRatioNew(amount, intervalMiddle, coefficientValue);
                    BigDecimal salaryPermeability = SalaryStdCalculateHelper.calcSalaryPermeability(amount, intervalMin, intervalMax, coefficientValue);

                    // 根据超标控制信息设置超标准类型
                    DynamicObjectCollection personDys = personEnties;
                    // Scheme version and structure are taken from the application's first person
                    // entry, the same for all its records.
                    long stdScmVid =  personDys.get(0).getLong("stdscmvid.id");
                    long salaryStructureId = personDys.get(0).getLong("salarystructure.id");

                    String stdScmIdStr = String.valueOf(stdScmVid);
                    String salStructureIdStr = String.valueOf(salaryStructureId);
                    String standardItemIdStr = String.valueOf(standardItemId);
                    // For example, scheme 11, structure 22 and item 33 give the key "11-22-33".
                    String key = String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr);
                    String excessControl = excessControlMap.get(key);

                    // With excess control configured, the type comes from the over-standard
                    // result, or stays unchanged when there is none; without control, the type is
                    // cleared.
                    if(!org.apache.commons.lang3.StringUtils.isEmpty(excessControl)){
                        StdOverStandardQueryResult stdOverStandardQueryResult = stdOverStandardQueryResultMap.get(candidateId + "_" + standardItemId);
                        if (stdOverStandardQueryResult != null) {
                            String overStandardType = stdOverStandardQueryResult.getOverStandardTypeEnum().getCode();
                            personRecordDy.set("overstandardtype", overStandardType);
                        }
                    } else {
                        personRecordDy.set("overstandardtype", null);
                    }

                    // 放回数据
                    personRecordDy.set("salarypercent", salaryRatio);
                    personRecordDy.set("salaryseeprate", salaryPermeability);
                }
            }

            return resMap;
        } catch (Exception exception) {
            // The failure is logged and rethrown, so one bad application stops the whole batch and
            // no partial map is returned.
            LOGGER.error("generateFullCandSetSalAppl throw exception is", exception);
            throw exception;
        }
    }

    /**
     * 设置所属组织
     */
    private static void setOrg(HasPermOrgResult permOrgs, DynamicObject originDy, DynamicObject createOrg) {
        // Writes the given org object, which may be a reference holding only an id, into the
        // application's org field.
        originDy.set("org", createOrg);
    }
}
