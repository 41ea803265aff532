/*
 * Validation steps for salary decision and adjustment approval bills, shared by subclasses that
 * call the protected checks they need during save, submit and related operations. Each check reads
 * the bill's person rows, either passed in or loaded by getAdjApprPersonData, queries related
 * records, and reports problems through addErrorMessage or addFatalErrorMessage. The resubmit and
 * exchange-rate checks instead interrupt the operation by throwing a KDInteractionException keyed
 * by the AdjApprovalOp class name. Candidate salary-setting applications are cached in two
 * instance maps by getAuditedCandSetSalApplications, which must run before the private candidate
 * and effective-date checks read them. checkListData groups the selected bills by attribution type
 * and runs the country and candidate checks per group.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprOpHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.country.CountryHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.vo.candSetSalApplid.CandSetSalApplidEntity;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hcdm.opplugin.salaryadjfile.AdjApprovalOp;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪申请单基础校验器
 **/
public class DecAdjApprBaseValidator extends SWCDataBaseValidator {

    private static Log logger = LogFactory.getLog(DecAdjApprBaseValidator.class);
    // 每批次大小
    public static final int BATCH_SIZE = 500;
    /**
     * Select list for hcdm_adjapprperson, built once when the class loads and passed by
     * getAdjApprPersonData to the grid helper, so every bill loaded through that method has the
     * same fields.
     */
    protected static final String adjApprPerSelectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");
    /**
     * Bill numbers of candidate salary-setting applications whose status is anything other than C,
     * grouped by adjustment file id. It stays null until getAuditedCandSetSalApplications receives
     * a non-empty result, and a later call with an empty result leaves the earlier contents in
     * place; checkCandidateExists reads it.
     */
    private Map<Long, Set<String>> adjFileIdAndCandSetSalApplidsInTransitMap = null;
    /**
     * Standard-item effective dates taken from status C candidate applications, keyed by
     * getKeyByType: the file id alone for DECATTRTYPE, otherwise "fileId,itemId". Filled together
     * with the in-transit map and read by findMaxBsedByType.
     */
    private Map<String, List<CandSetSalApplidEntity>> adjFileIdAndCandSetSalApplidsAuditedMap = null;

    /**
     * Returns true when CountryHelper reports at least one missing mandatory country or region
     * field; the field names are joined into a single non-fatal error on the bill. checkListData
     * uses a true result to skip the remaining checks for that bill.
     */
    protected boolean validateCountry(ExtendedDataEntity dataEntity) {
        StringJoiner errMandatoryField;
        // 国家地区必录校验
        boolean isError = false;
        if ((errMandatoryField = CountryHelper.validate(dataEntity.getDataEntity())).length() > 0) {
            addErrorMessage(dataEntity,
                HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE.getMsg(new Object[]{errMandatoryField.toString()}));
            isError = true;
        }
        return isError;
    }

    /**
     *  审批不通过的单据不能被重新提交至审批中
     * @param dataEntity
     */
    protected void checkCannotSubmit(DynamicObject dataEntity) {
        // Only the submit and donothing_submiteffect operations are blocked, and only for bills
        // whose billstatus is E, which the message treats as a rejected approval; other operations
        // on such a bill pass this check.
        String approveStatus = dataEntity.getString("billstatus");
        if ((StringUtils.equals(getOperateKey(), "submit") ||
                StringUtils.equals(getOperateKey(), "donothing_submiteffect")) &&
                StringUtils.equals(approveStatus, "E")) {
            String title = ResManager.loadKDString("审批不通过的单据不能重新提交。",
                    "DecAdjApprBaseValidator_0",
                    "swc-hcdm-opplugin", new Object[0]);
            String message = ResManager.loadKDString("{0}: 【{1}】审批流程已终止。",
                    "DecAdjApprBaseValidator_1",
                    "swc-hcdm-opplugin", new Object[0]);
            String format = MessageFormat.format(message,
                    dataEntity.getString("billno"),
                    dataEntity.getString("billname"));
            // showMessageNoConfirm throws on every call, so validation stops here and the user
            // sees a result form with the bill number and name instead of a confirm dialog.
            showMessageNoConfirm(title, format);
        }
    }

    /**
     *所有定调薪申请单都需要校验定调薪申请单下的人员分录不可为空
     * @param extendedDataEntity
     * @param attributionType 定调薪申请原因的归属类型
     */
    protected void checkHasPerson(ExtendedDataEntity extendedDataEntity, String attributionType) {
        // Works on the bill held in memory, so person rows added or removed in the current edit
        // are counted.
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection("adjapprdetailentry");
        // 校验批量人员存不存在
        if (rows.isEmpty()) {
            String noPersonMessage = ResManager.loadKDString("{0}: 【{1}】中无{2}人员。",
                    "DecAdjApprBaseValidator_2",
                    "swc-hcdm-opplugin", new Object[0]);
            // When billname is null or empty the localized placeholder text is shown in its place,
            // so the message never has an empty bracket pair.
            String billName = StringUtils.isEmpty(dataEntity.getString("billname")) ?
                    ResManager.loadKDString("单据名称", "DecAdjApprBaseValidator_3",
                            "swc-hcdm-opplugin", new Object[0])
                    : dataEntity.getString("billname");
            String format = MessageFormat.format(noPersonMessage,
                    dataEntity.getString("billno"),
                    billName,
                    AdjAttributionType.getByCode(attributionType).getDisplayName());
            // Fatal, so the bill cannot continue; the attribution type's display name tells the
            // user which kind of person entry is missing.
            addFatalErrorMessage(extendedDataEntity, format);
        }
    }

    /**
     * 重复发起校验
     *
     * @param dataEntity 单据实体
     */
    protected void checkRepeatDecAdj(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData) {
        // The person ids of the bill's rows drive a query of every approval person row for those
        // people, across all bills, in batches of BATCH_SIZE. A failed query is logged and handled
        // like an empty result, so the check then reports nothing.
        DynamicObject decApprBill = dataEntity.getDataEntity();
        // Person ids are collected into a set, so two rows for one person add only one filter
        // value.
        Set<Long> personIdSet = Arrays.stream(adjApprPersonData).map(dyObj -> dyObj.getLong("person.id")).collect(Collectors.toSet());
        long startTime = System.currentTimeMillis();
        DynamicObject[] adjApprPersonArray = null;
        try {
            SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
            QFilter qFilter = new QFilter("person", "in", personIdSet);
            adjApprPersonArray = service.getData("hcdm_adjapprperson",
                    "id, adjapprbill, adjfile, entryentity, entryentity.standarditem",
                    new QFilter[]{qFilter}, "", BATCH_SIZE);
            logger.info("adj approval save validator validate dec entity check repeat dec adj take {}ms",
                    System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            logger.error("adj approval save validator validate dec entity check repeat dec adj failed", e);
        }

        if (adjApprPersonArray == null || adjApprPersonArray.length == 0) {
            return;
        }
        // The bill ids from those rows are loaded from hcdm_adjapprbill, and only person rows
        // whose bill is returned are kept, so rows pointing at bills that are not found drop out.
        List<Long> adjApprBillIdList = Arrays.stream(adjApprPersonArray).map(item -> item.getLong("adjapprbill"))
                .collect(Collectors.toList());
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        DynamicObject[] adjApprBillDyObjArray = serviceHelper.query(adjApprBillIdList.toArray());
        List<Long> adjApprBillIdNewList = Arrays.stream(adjApprBillDyObjArray).map(item -> item.getLong("id")).collect(Collectors.toList());
        List<DynamicObject> adjApprPersonDataList = Arrays.stream(adjApprPersonArray)
                .filter(item -> adjApprBillIdNewList.contains(item.getLong("adjapprbill")))
                .collect(Collectors.toList());

        if(CollectionUtils.isEmpty(adjApprPersonDataList)){
            return;
        }
        // 对比：定调薪和运行中定调薪相同档案&&相同调薪项的单据
        // 档案与调薪项的键值对
        Map<Long, List<Long>> adjFileToItemMap = new HashMap<>(16);
        // 档案和调薪项组合与单据id的键值对
        Map<String, List<Long>> oldDataGroupByItem = new HashMap<>(16);
        // Ids of the other bills that share a person with this bill; used below to load their
        // status and confirmation rows with one query each.
        Set<Long> apprBillIdSet = new HashSet<>(16);
        // Builds two indexes from the other bills' rows. Example: bill 900 has file 11 with items
        // 5 and 7, giving adjFileToItemMap {11=[5,7]} and oldDataGroupByItem {"11_5"=[900],
        // "11_7"=[900]}.
        for (DynamicObject adjApprPerson : adjApprPersonDataList) {
            Long adjFileId = adjApprPerson.getLong("adjfile.id");
            Long apprBillId = adjApprPerson.getLong("adjapprbill");
            // Rows of the bill being validated are skipped, so re-saving a bill does not conflict
            // with its own stored rows.
            if(apprBillId.equals(decApprBill.getPkValue())){
                continue;
            }
            DynamicObjectCollection adjApprEntList = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprEnt : adjApprEntList) {
                List<Long> itemList = adjFileToItemMap.computeIfAbsent(adjFileId, item -> Lists.newArrayList());
                Long standardItemId = adjApprEnt.getLong("standarditem.id");
                itemList.add(standardItemId);
                adjFileToItemMap.put(adjFileId, itemList);
                List<Long> apprBillIdList = oldDataGroupByItem.computeIfAbsent(adjFileId + "_" + standardItemId, item -> Lists.newArrayList());
                apprBillIdList.add(apprBillId);
                oldDataGroupByItem.put(adjFileId + "_" + standardItemId, apprBillIdList);
            }
            apprBillIdSet.add(apprBillId);
        }
        // 在定调薪表中查询对应的档案和工资项的单据信息
        DynamicObject[] apprBillObjs = serviceHelper.query("id, billno, salaryadjrsn, billstatus, salaryadjscm, isdraft",
                new QFilter[]{new QFilter("id", "in", apprBillIdSet)});
        // Indexes the loaded bills by id; compareWithDb reads billno, billstatus, isdraft and the
        // scheme's enableconfirm flag from these objects.
        Map<Long, DynamicObject> apprBillMap = Arrays.stream(apprBillObjs)
                .collect(Collectors.toMap(billObj -> billObj.getLong("id"), Function.identity()));

        // Salary confirmation rows of those bills, keyed "billId_fileId"; if a bill has several
        // rows for one file, the first one, kept by the merge function, decides the confirm
        // status.
        SWCDataServiceHelper confirmPersonServiceHelper = new SWCDataServiceHelper("hcdm_adjconfirmperson");
        DynamicObject[] confirmPersonObjs = confirmPersonServiceHelper.query("id, adjapprovalbill, adjfile, confirmstatus",
                new QFilter[]{new QFilter("adjapprovalbill", "in", apprBillIdSet)});
        Map<String, DynamicObject> confirmPersonMap = Arrays.stream(confirmPersonObjs)
                .collect(Collectors.toMap(billObj -> billObj.getLong("adjapprovalbill") + "_" + billObj.getLong("adjfile.id"),
                        Function.identity(), (key1, key2) -> key1));

        // Placeholders are the file number, person name, employee number and the conflicting
        // bill's number.
        String repeatOldBillMessage = ResManager.loadKDString("档案编号{0}: {1}({2}) 在单据编号（{3}）员工定调薪申请单中已有正在进行中的定调薪。",
                "DecAdjApprBaseValidator_4", "swc-hcdm-opplugin", new Object[0]);
        // Keyed by file id, so each file yields at most one message; when a file conflicts with
        // several bills, the last one compared wins.
        Map<String, String> errorMsgMap = new HashMap<>(16);
        // The comparison walks the current bill's own rows, as passed in, against the indexes
        // built from the other bills.
        for (DynamicObject adjApprPerson : adjApprPersonData) {
            Long fileId = adjApprPerson.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjApprPerson.getDynamicObjectCollection("entryentity");
            compareWithDb(adjFileToItemMap, oldDataGroupByItem, apprBillMap, confirmPersonMap, repeatOldBillMessage, errorMsgMap, adjApprPerson, fileId, adjApprPersonEntryDyObjs);
        }
        // Each remaining message becomes its own fatal error on the bill.
        errorMsgMap.forEach((key, value) -> addFatalErrorMessage(dataEntity, value));
    }

    /**
     * For each standard item on one current person row, looks up other bills holding the same file
     * and item, and records a conflict unless that bill can be ignored. Bills with billstatus E or
     * marked draft never conflict. Status C bills conflict only when their scheme exists, has
     * enableconfirm set, and the file's confirmation row exists and is not HAS_CONFIRM; bills in
     * any other status conflict. Example: item 5 on file 11 against bill 900 in status B gives a
     * message; with 900 in status C and its row confirmed, none.
     */
    private void compareWithDb(Map<Long, List<Long>> adjFileToItemMap, Map<String, List<Long>> oldDataGroupByItem, Map<Long, DynamicObject> apprBillMap, Map<String, DynamicObject> confirmPersonMap, String repeatOldBillMessage, Map<String, String> errorMsgMap, DynamicObject adjApprPerson, Long fileId, DynamicObjectCollection adjApprPersonEntryDyObjs) {
        for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
            Long itemId = adjApprPersonEntry.getLong("standarditem.id");
            // The key must match the "fileId_itemId" format used when the index was built, or no
            // earlier bill is found.
            List<Long> existBillIdList = oldDataGroupByItem.get(fileId + "_" + itemId);
            if (CollectionUtils.isEmpty(existBillIdList)) {
                continue;
            }
            for (Long existBillId : existBillIdList) {
                DynamicObject adjApprBillObj = apprBillMap.get(existBillId);
                List<Long> itemList = adjFileToItemMap.get(fileId);
                if (CollectionUtils.isEmpty(itemList) || !itemList.contains(itemId)) {
                    continue;
                }
                // 根据员工ID，单据状态不为 作废和暂存 以及 调薪项 不为空时
                // 已生效的单据，需要判断是否存在未完成、部分完成、未确认生效的单据，如果存才才需要校验，校验不通过时，提示
                // 未生效的单据，不管有没有开启单据薪酬确认，都校验
                if ("E".equals(adjApprBillObj.getString("billstatus")) || adjApprBillObj.getBoolean("isdraft")) {
                    continue;
                }
                // For status C bills each continue below lets the new bill through: no scheme,
                // confirmation disabled on the scheme, no confirmation row for this file, or a row
                // already confirmed.
                if ("C".equals(adjApprBillObj.getString("billstatus"))) {
                    DynamicObject salaryAdjScmObj = adjApprBillObj.getDynamicObject("salaryadjscm");
                    if(salaryAdjScmObj == null){
                        continue;
                    }
                    Boolean enableConfirm = adjApprBillObj.getBoolean("salaryadjscm.enableconfirm");
                    if(!enableConfirm){
                        continue;
                    }
                    DynamicObject confirmPersonObj = confirmPersonMap.get(adjApprBillObj.getLong("id") + "_" + fileId);
                    if (confirmPersonObj == null) {
                        continue;
                    }
                    String confirmStatus = confirmPersonObj.getString("confirmstatus");
                    if (ConfirmStatusEnum.HAS_CONFIRM.getCode().equals(confirmStatus)) {
                        continue;
                    }
                }
                String adjFileNumber = adjApprPerson.getString("adjfile.number");
                Long adjFileId = adjApprPerson.getLong("adjfile.id");
                String personName = adjApprPerson.getString("name");
                String empNumber = adjApprPerson.getString("number");
                // The bill number comes from the conflicting bill; file number, name and employee
                // number come from the current person row.
                String formatMsg = MessageFormat.format(repeatOldBillMessage, adjFileNumber, personName, empNumber, apprBillMap.get(existBillId).get("billno"));
                errorMsgMap.put(String.valueOf(adjFileId), formatMsg);
            }
        }
    }

    /**
     * 汇率变更校验
     *
     * @param billEntity
     * @param attributionType
     * @param adjApprPersonData
     * @return
     */
    protected boolean checkExRateChanged(DynamicObject billEntity, String attributionType, DynamicObject[] adjApprPersonData) {
        // The title embeds the name of the operation currently running.
        String messageTitle = MessageFormat.format(
                ResManager.loadKDString("所选汇率日期的汇率在{0}发生变化，请确认是否继续？",
                        "DecAdjApprBaseValidator_5",
                        "swc-hcdm-opplugin", new Object[0]),
                getOperationName());

        StringBuilder sb = new StringBuilder();
        String tempMessage = null;
        // ADJATTRTYPE bills get the wording about currencies differing before and after
        // adjustment, with range, amount, CR and PR recalculated; every other type gets the
        // amount-versus-standard currency wording.
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
            tempMessage =
                    ResManager.loadKDString("{0}: {1}（{2}）定调薪前后币别不一致，实际调幅（金额）、金额、薪酬比率（CR）、薪酬渗透率（PR）将根据最新汇率重新进行计算。",
                            "DecAdjApprBaseValidator_6",
                            "swc-hcdm-opplugin", new Object[0]);
        } else {
            tempMessage = ResManager.loadKDString("{0}: {1}({2})金额与薪酬标准币别不一致，金额将根据最新汇率重新进行计算。",
                    "DecAdjApprBaseValidator_7",
                    "swc-hcdm-opplugin", new Object[0]);
        }
        boolean hasChanged = false;
        // Each row returned by DecAdjApprOpHelper contributes one line with file number, name and
        // employee number, joined with <br/> for the dialog's HTML text.
        DynamicObjectCollection personRow = DecAdjApprOpHelper.getExRateChangedRowFromDb(billEntity, attributionType, adjApprPersonData);
        if (!personRow.isEmpty()) {
            hasChanged = true;
            for (DynamicObject row : personRow) {
                String fileNumber = row.getString("adjfile.number");
                String personName = row.getString("name");
                String personNumber = row.getString("number");
                String message = MessageFormat.format(tempMessage, fileNumber, personName, personNumber);
                sb.append(message).append("<br/>");
            }
        }

        if (hasChanged) {
            // May throw to show the confirm dialog; when it returns, this method still reports
            // true to its caller.
            showConfirmMessage(messageTitle, sb.toString(), getOption());
        }

        return hasChanged;
    }

    /**
     * Throws on every call: the result form hsbp_operationresult shows the title and message, and
     * since no confirm answer is read back, the exception ends the current validation run.
     */
    private void showMessageNoConfirm(String messageTitle, String message) {
        InteractionContext interactionContext = new InteractionContext();
        interactionContext.setCustShowFormId("hsbp_operationresult");
        interactionContext.getCustShowParameter().put("title", messageTitle);
        interactionContext.getCustShowParameter().put("errorMsg", message);

        throw new KDInteractionException(AdjApprovalOp.class.getName(), interactionContext);
    }

    /**
     * Two-round confirm flow keyed by the AdjApprovalOp class name. First round: no answer is
     * stored under that key, so re_calcrate_confirmed is set to true and, unless approvewfpageflag
     * is present, the hsbp_operationconfirm dialog is thrown. Later round: the JSON in
     * interactionconfirmresult holds the key, and only the answer "true" sets
     * re_calcrate_confirmed; a null or other answer returns without setting it or throwing.
     */
    private void showConfirmMessage(String messageTitle, String message, OperateOption operateOption) {
        String confirmResultString = operateOption.getVariableValue("interactionconfirmresult", "");
        InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);
        logger.info("show confirm message1 is {}", confirmResultString);
        // Checks for an answer recorded under the same key that the dialog below is thrown with.
        if (confirmResult.getResults().containsKey(AdjApprovalOp.class.getName())) {
            String result = confirmResult.getResults().get(AdjApprovalOp.class.getName());
            logger.info("show confirm message2 is {}", result);
            if (result == null) {
                return;
            }
            // 点击的是确定
            if ("true".equals(result)) {
                operateOption.setVariableValue("re_calcrate_confirmed", "true");
            }
        } else {
            // 需要确认定调薪申请单数据是否修改了，如果修改了，就需要显示确认弹框
            boolean approveWfPageFlag = getOption().tryGetVariableValue("approvewfpageflag", new RefObject<>());
            // Set before the throw, so the flag is already on the option whether or not the dialog
            // is shown.
            operateOption.setVariableValue("re_calcrate_confirmed", "true");
            if (!approveWfPageFlag) {
                InteractionContext interactionContext = new InteractionContext();
                interactionContext.setCustShowFormId("hsbp_operationconfirm");
                interactionContext.getCustShowParameter().put("title", messageTitle);
                interactionContext.getCustShowParameter().put("errorMsg", message);
                throw new KDInteractionException(AdjApprovalOp.class.getName(), interactionContext);
            }
        }
    }

    /**
     * 校验人员档案中是否存在正在进行中的初始化数据，存在则提示“存在正在进行中的初始化数据，需初始化完成后才能进行定调薪。”
     *
     * @param dataEntity        单据实体
     * @param adjApprPersonData 定调薪申请单人员信息
     */
    protected void checkInitExists(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData) {
        // Collects distinct file ids from the rows; the helper returns records grouped by file id,
        // and every file it returns is reported as having initialization still in progress. A
        // lookup failure is logged and treated as no records.
        Set<Long> adjFileIdSet = Arrays.stream(adjApprPersonData).map(dyObj -> dyObj.getLong("adjfile.id")).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> invalidAdjRecordMap = new HashMap<>(16);
        try {
            invalidAdjRecordMap = CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(adjFileIdSet);
        } catch (Exception e) {
            logger.error("check init exists get invalid adj record by adjfileid failed", e);
        }
        if (MapUtils.isEmpty(invalidAdjRecordMap)) {
            return;
        }
        Set<Long> adjFileIds = invalidAdjRecordMap.keySet();
        // Only the returned files are loaded from hcdm_adjfileinfo, and each produces one fatal
        // error naming the person and employee number.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] dbEntrys = serviceHelper.loadDynamicObjectArray(adjFileIds.toArray());
        for (DynamicObject dbEntry : dbEntrys) {
            String personName = dbEntry.getString("person.name");
            String empNumber = dbEntry.getString("employee.empnumber");
            String errorMsg = MessageFormat.format(ResManager.loadKDString("{0}（{1}）：存在正在进行中的初始化数据，需初始化完成后才能进行定调薪。",
                    "DecAdjApprBaseValidator_8",
                    "swc-hcdm-opplugin", new Object[0]), personName, empNumber);

            addFatalErrorMessage(dataEntity, errorMsg);
        }
    }

    /**
     * 定调薪候选集校验
     *
     * @param dataEntity        单据实体
     * @param adjApprPersonData 定调薪申请单人员信息
     */
    protected void checkCandidateExists(ExtendedDataEntity dataEntity, String attributionType, DynamicObject[] adjApprPersonData) {
        // Single-bill variant: loads candidate applications for this bill's files, then runs only
        // the in-progress candidate check, because isList false skips the effective-date
        // comparison in checkItemBsed.
        Set<Long> adjFileIdSet = Arrays.stream(adjApprPersonData).map(dyObj -> dyObj.getLong("adjfile.id")).collect(Collectors.toSet());
        this.getAuditedCandSetSalApplications(adjFileIdSet, attributionType);
        this.checkEmployExistsAndStdBsedInvalid(dataEntity, adjApprPersonData, false, attributionType);
    }

    /**
     * 判断是否需要校验，单据保存、提交时，需要校验
     */
    protected void checkListData() {
        // Only save, submit and donothing_submiteffect run the list checks; other operations
        // return at once.
        boolean isCheckOperate = StringUtils.equals(getOperateKey(), "submit") ||
            StringUtils.equals(getOperateKey(), "save") ||
            StringUtils.equals(getOperateKey(), "donothing_submiteffect");
        if (!isCheckOperate) {
            return;
        }

        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities == null || dataEntities.length <= 0) {
            return;
        }
        // LinkedHashMap keeps the groups in the order their attribution types first appear among
        // the selected bills; each group is checked separately because the candidate cache key
        // depends on the type.
        Map<String, List<ExtendedDataEntity>> attributionTypeMap = new LinkedHashMap<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // The grouping key is the salary adjustment reason's attribution type, so bills
            // sharing a type share one candidate lookup.
            attributionTypeMap.computeIfAbsent(dataEntity.getDataEntity().getString("salaryadjrsn.attributiontype"), (key) -> new ArrayList<>(10)).add(dataEntity);
        }

        for (Map.Entry<String, List<ExtendedDataEntity>> attributionTypeEntry : attributionTypeMap.entrySet()) {
            List<ExtendedDataEntity> extendedDataEntityList = attributionTypeEntry.getValue();
            if (CollectionUtils.isEmpty(extendedDataEntityList)) {
                continue;
            }
            checkListData(dataEntities, attributionTypeEntry, extendedDataEntityList);
        }
    }

    private void checkListData(ExtendedDataEntity[] dataEntities,
                               Map.Entry<String, List<ExtendedDataEntity>> attributionTypeEntry,
                               List<ExtendedDataEntity> extendedDataEntityList) {
        // All person rows of the group's bills are loaded with one query and split by bill id;
        // their file ids feed one candidate lookup, which replaces the shared maps for this group
        // when it finds data.
        String attributionType = attributionTypeEntry.getKey();
        Set<Long> pkIds =
                extendedDataEntityList.stream().map(dataEntity -> dataEntity.getDataEntity().getLong("id")).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> pkIdAndAdjApprPersonDys = new HashMap<>(dataEntities.length);
        Set<Long> adjFileIds = new HashSet<>(dataEntities.length);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjapprperson");
        QFilter filter = new QFilter("adjapprbill", "in", pkIds);
        // Selects only what the candidate and effective-date checks read: names, file id and
        // number, and each entry's salbsed and standarditem.
        DynamicObject[] adjApprPersonDys = helper
            .query("number, name, adjapprbill, adjfile.id, adjfile.number, employee.id, " +
                    "entryentity.salbsed, entryentity.standarditem, entryentity.standarditem, entryentity.standarditem",
                filter.toArray());
        // A bill id seen for the first time gets a new list; file ids from all bills go into one
        // set for the candidate lookup.
        for (DynamicObject adjApprPersonDy : adjApprPersonDys) {
            pkIdAndAdjApprPersonDys.computeIfAbsent(adjApprPersonDy.getLong("adjapprbill"), (key) -> new ArrayList<>
                    (10)).add(adjApprPersonDy);
            adjFileIds.add(adjApprPersonDy.getLong("adjfile.id"));
        }

        // Must run before the per-bill loop, which reads the maps it fills.
        this.getAuditedCandSetSalApplications(adjFileIds, attributionType);

        for (ExtendedDataEntity dataEntity : extendedDataEntityList) {
            // 国家地区字段必录校验
            if (validateCountry(dataEntity)) {
                continue;
            }

            Long pkId = dataEntity.getDataEntity().getLong("id");
            // get adj appr person data
            if (!MapUtils.isEmpty(pkIdAndAdjApprPersonDys)) {
                List<DynamicObject> billEntryRows = pkIdAndAdjApprPersonDys.get(pkId);
                // 单据下无人员时跳过
                if (billEntryRows == null) {
                    continue;
                }
                // isList true runs both the in-progress candidate check and the effective-date
                // check.
                this.checkEmployExistsAndStdBsedInvalid(dataEntity, billEntryRows.toArray(new DynamicObject[0]), true, attributionType);
            }
        }
    }

    /**
     * 定调薪员工候选集生效日期校验
     *
     * @param dataEntity
     * @param adjApprPersonData
     * @param isList
     */
    private void checkEmployExistsAndStdBsedInvalid(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData,
                                                    boolean isList, String attributionType) {
        // invalidAdjFileIds is shared by both checks: files flagged for an in-progress candidate
        // application are excluded from the date check, so a file gets at most one of the two
        // messages. Any exception is logged and no error is added.
        try {
            Set<Long> invalidAdjFileIds = Sets.newHashSetWithExpectedSize(adjApprPersonData.length);
            // 排除先前因为候选集校验不能通过的员工
            Set<StringJoiner> errSjSet = Sets.newLinkedHashSetWithExpectedSize(2);
            errSjSet.add(this.checkCandidateExists(invalidAdjFileIds, adjApprPersonData, isList));
            if (isList) {
                errSjSet.add(this.checkItemBsed(adjApprPersonData, invalidAdjFileIds, isList, attributionType));
            }
            // Each non-empty joiner becomes one fatal message, its parts concatenated with no
            // separator.
            errSjSet.stream().filter(errSj -> errSj.length() > 0).forEach(errSj -> addFatalErrorMessage(dataEntity, errSj.toString()));
        } catch (Exception exception) {
            logger.error("AdjApprovalSaveValidator.checkEmployExistsAndStdBsedInvalid, error info is :", exception);
        }
    }


    /**
     * 校验人员档案里有无进行中的候选人定薪申请
     *
     * @param invalidAdjFileIds
     * @param adjApprPersonData
     * @param isList
     * @return
     */
    private StringJoiner checkCandidateExists(Set<Long> invalidAdjFileIds, DynamicObject[] adjApprPersonData,
                                              boolean isList) {
        logger.info("AdjApprovalSaveValidator.checkCandidateExists, begin to check, invalidAdjFileIds is {}");
        // Returns an empty joiner when no in-progress applications were cached. existsAdjFileIds
        // limits the check to the first row of each file. Example: file 11 with cached bill
        // numbers B1 and B2 gives one message listing "B1,B2", and 11 is added to
        // invalidAdjFileIds.
        StringJoiner errEmploySj = new StringJoiner("");
        if (adjFileIdAndCandSetSalApplidsInTransitMap == null || adjFileIdAndCandSetSalApplidsInTransitMap.isEmpty()) {
            return errEmploySj;
        }
        Set<Long> existsAdjFileIds = Sets.newHashSetWithExpectedSize(adjApprPersonData.length);
        for (DynamicObject billEntry : adjApprPersonData) {
            long adjFileId = billEntry.getLong("adjfile.id");
            String name = billEntry.getString("name");
            String number = billEntry.getString("number");
            boolean isValid = !existsAdjFileIds.contains(adjFileId);
            if (isValid) {
                existsAdjFileIds.add(adjFileId);
                Set<String> candidateBillNos = adjFileIdAndCandSetSalApplidsInTransitMap.get(adjFileId);
                if (candidateBillNos != null && !candidateBillNos.isEmpty()) {
                    String billNos = String.join(",", candidateBillNos);
                    errEmploySj.add(HCDMErrInfoEnum.ADJ_APPR_BILL_EMPLOYEE_EXISTS_CANDIDATE.getMsg(name, number,
                            billNos));
                    invalidAdjFileIds.add(adjFileId);
                }
            }
        }
        return errEmploySj;
    }

    /**
     * 校验单据标准工资项的生效日期是否晚于已审批候选人定薪记录的生效日期
     *
     * @param adjApprPersonData
     * @param invalidAdjFileIds
     * @param isList
     * @param attributionType
     * @return
     */
    private StringJoiner checkItemBsed(DynamicObject[] adjApprPersonData, Set<Long> invalidAdjFileIds, boolean isList
            , String attributionType) {
        logger.info("AdjApprovalSaveValidator.checkItemBsed, begin to check, invalidAdjFileIds is {}");
        // Returns empty when no audited applications are cached. An entry is compared only if its
        // file is not already invalid, its item id is positive, salbsed is set, and no earlier
        // entry of the same file was reported; findMaxBsedByType adds the file to
        // repeatedAdjFileIds on a hit, so each file yields at most one date message.
        StringJoiner errEmploySj = new StringJoiner("");
        if (adjFileIdAndCandSetSalApplidsAuditedMap == null || adjFileIdAndCandSetSalApplidsAuditedMap.isEmpty()) {
            return errEmploySj;
        }
        Set<Long> repeatedAdjFileIds = Sets.newLinkedHashSetWithExpectedSize(16);
        for (DynamicObject billEntry : adjApprPersonData) {
            long adjFileId = billEntry.getLong("adjfile.id");
            String fileNumber = billEntry.getString("adjfile.number");
            String name = billEntry.getString("name");
            String number = billEntry.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs = billEntry.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
                long stdItemId = adjApprPersonEntry.getLong("standarditem.id");
                Date stdBsed = adjApprPersonEntry.getDate("salbsed");
                boolean isValid = !invalidAdjFileIds.contains(adjFileId) && stdItemId > 0 && stdBsed != null && !repeatedAdjFileIds.contains(adjFileId);
                if (isValid) {
                    findMaxBsedByType(attributionType, errEmploySj, repeatedAdjFileIds, adjFileId, fileNumber, name,
                            number, stdItemId, stdBsed);
                }
            }
        }
        return errEmploySj;
    }

    /**
     * 从已审批候选人定薪记录中找到不早于当前生效日期的最大生效日期
     *
     * @param attributionType
     * @param errEmploySj
     * @param repeatedAdjFileIds
     * @param adjFileId
     * @param fileNumber
     * @param name
     * @param number
     * @param stdItemId
     * @param stdBsed
     */
    private void findMaxBsedByType(String attributionType, StringJoiner errEmploySj, Set<Long> repeatedAdjFileIds,
                                   long adjFileId, String fileNumber, String name, String number, long stdItemId, Date stdBsed) {
        // For DECATTRTYPE the key ignores the item, so every audited record of the file is
        // compared whatever its item.
        String mapKey = getKeyByType(attributionType, adjFileId, stdItemId);
        List<CandSetSalApplidEntity> candSetSalApplidEntities = adjFileIdAndCandSetSalApplidsAuditedMap.get(mapKey);
        if (candSetSalApplidEntities == null || candSetSalApplidEntities.size() == 0) {
            return;
        }

        Date maxSalItemBsed = null;
        // Records without a date or dated before the bill's date are ignored; among the rest the
        // latest wins. Example: bill date on day 10, records on days 5, 10 and 20: day 5 is
        // skipped, days 10 and 20 qualify, the message shows day 20, and the file is marked
        // repeated.
        for (CandSetSalApplidEntity candSetSalApplidEntity : candSetSalApplidEntities) {
            if (candSetSalApplidEntity.getSalItemBsed() == null ||
                    stdBsed.compareTo(candSetSalApplidEntity.getSalItemBsed()) > 0) {
                continue;
            }
            if (maxSalItemBsed == null || maxSalItemBsed.compareTo(candSetSalApplidEntity.getSalItemBsed()) <= 0) {
                maxSalItemBsed = candSetSalApplidEntity.getSalItemBsed();
            }
            repeatedAdjFileIds.add(adjFileId);
        }

        // Both dates are formatted yyyy-MM-dd into a message with file number, name, employee
        // number, the bill's date and the conflicting date.
        if (maxSalItemBsed != null) {
            String maxSalItemBsedStr = SWCDateTimeUtils.format(maxSalItemBsed, "yyyy-MM-dd");
            String stdBsedStr = SWCDateTimeUtils.format(stdBsed, "yyyy-MM-dd");
            errEmploySj.add(HCDMErrInfoEnum.ADJ_APPR_BILL_EMPLOYEE_ITEM_BSED_DATE_ERROR.getMsg(fileNumber, name,
                    number, stdBsedStr, maxSalItemBsedStr));
        }
    }

    /**
     * 根据档案ID获取候选人定薪申请，区分进行中的单据和审批通过的单据
     *
     * @param adjFileIdSet
     * @param attributionType
     */
    private void getAuditedCandSetSalApplications(Set<Long> adjFileIdSet, String attributionType) {
        // Application statuses A, B, G, D and C are requested; C rows are treated as audited and
        // all others as in progress. A failed lookup is logged at info level and treated as empty.
        HashSet<String> statusSet = Sets.newHashSet("A", "B", "G", "D", "C");
        Map<Long, List<DynamicObject>> adjFileIdAndCandSetSalApplidDysMap = new HashMap<>(16);
        try {
            long startTime = System.currentTimeMillis();
            adjFileIdAndCandSetSalApplidDysMap = CommonHcdmBizHelper.getCandSetSalApplidMapByAdjFile(adjFileIdSet, Sets.newHashSet(statusSet));
            logger.info("adj approval save validator validate dec entity get audited candsetsal applications take {}ms",
                    System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            logger.info("get audited candsetsal applications failed", e);
        }

        // An empty result returns before the maps are touched, so values from an earlier call
        // stay.
        if (!MapUtils.isNotEmpty(adjFileIdAndCandSetSalApplidDysMap)) {
            return;
        }
        // Both maps are replaced as a whole, so each non-empty lookup discards what the previous
        // group cached.
        this.adjFileIdAndCandSetSalApplidsAuditedMap = new LinkedHashMap<>(adjFileIdAndCandSetSalApplidDysMap.size());
        this.adjFileIdAndCandSetSalApplidsInTransitMap = new HashMap<>(adjFileIdAndCandSetSalApplidDysMap.size());
        for (Map.Entry<Long, List<DynamicObject>> candSetSalApplidEntry : adjFileIdAndCandSetSalApplidDysMap.entrySet()) {
            Long adjFileId = candSetSalApplidEntry.getKey();
            for (DynamicObject candSetSalApplidBillDy : candSetSalApplidEntry.getValue()) {
                // Bill numbers go into a LinkedHashSet, which keeps first-seen order and collapses
                // repeats.
                if (!"C".equals(candSetSalApplidBillDy.getString("billstatus"))) {
                    this.adjFileIdAndCandSetSalApplidsInTransitMap.computeIfAbsent(adjFileId,
                            (key) -> new LinkedHashSet<>(16)).add(candSetSalApplidBillDy.getString("billno"));
                } else {
                    // Audited applications are expanded into one entry per standard-item record
                    // rather than a bill number.
                    getStandardItemBsed(adjFileId, candSetSalApplidBillDy, attributionType);
                }
            }
        }
    }

    /**
     * Walks candsetsalperson rows and their persetsalrec records, adding one
     * CandSetSalApplidEntity per record with file id, item id, itembsed and bill number; a null
     * itembsed is stored and later skipped by findMaxBsedByType.
     */
    private void getStandardItemBsed(Long adjFileId, DynamicObject candSetSalApplidBillDy, String attributionType) {
        DynamicObjectCollection candSetSalPersonEntryEntity = candSetSalApplidBillDy.getDynamicObjectCollection(
                "candsetsalperson");
        for (DynamicObject candSetSalPersonEntry : candSetSalPersonEntryEntity) {
            DynamicObjectCollection perSetSalRecEntity = candSetSalPersonEntry.getDynamicObjectCollection("persetsalrec");
            for (DynamicObject perSetSalRecDy : perSetSalRecEntity) {
                Long standardItemId = perSetSalRecDy.getLong("standarditem.id");
                Date itemBsed = perSetSalRecDy.getDate("itembsed");
                String mapKey = getKeyByType(attributionType, adjFileId, standardItemId);
                List<CandSetSalApplidEntity> candSetSalApplidEntities = adjFileIdAndCandSetSalApplidsAuditedMap.
                        computeIfAbsent(mapKey, (key) -> new ArrayList<>(10));
                CandSetSalApplidEntity candSetSalApplidEntity =
                        new CandSetSalApplidEntity(adjFileId, standardItemId, itemBsed,
                                candSetSalApplidBillDy.getString("billno"));
                candSetSalApplidEntities.add(candSetSalApplidEntity);
            }
        }
    }

    /**
     * The same attribution type must be used when writing and reading the audited map. Example:
     * file 11, item 5 gives "11" for DECATTRTYPE and "11,5" for any other type.
     */
    private String getKeyByType(String attributionType, long adjFileId, long stdItemId) {
        return HRStringUtils.equals(AdjAttributionType.DECATTRTYPE.getCode(), attributionType) ? String.valueOf(adjFileId) :
                adjFileId + "," + stdItemId;
    }

    protected DynamicObject[] getAdjApprPersonData(DynamicObject dataEntity) {
        // Builds a query parameter holding only the bill id and returns the grid helper's person
        // rows for it, using the shared select list.
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        Long adjBillId = dataEntity.getLong("id");
        adjApprPerQueryParam.setAdjApprBillId(adjBillId);
        return DecAdjApprGridHelper.getAdjApprPersonData(adjApprPerSelectProperties, adjApprPerQueryParam);
    }

    protected void checkEffectiveDate(ExtendedDataEntity extendedDataEntity,
                                      DynamicObject[] adjApprPersonData,
                                      String attributionType) {
        // Two passes: the first asks AdjFileApplicationService, in one batch, whether an effective
        // file version covers each entry's date range; the second turns missing versions and
        // non-increasing effective dates into messages, which are deduplicated before being added
        // as fatal errors.
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        // 获取当前单据的人员（档案）包含的档案id
        Set<Long> dbAdjFileIdSet = Arrays.stream(adjApprPersonData).map(item -> item.getLong("adjfile.id")).collect(Collectors.toSet());
        // 检测生效日期范围内是否有相应的档案可匹配，如果没有，提示
        List<AdjFileMatchParam> params = new ArrayList<>(10);
        // Entries without salbsed are skipped in both passes; a missing salbsled is replaced by
        // the maximum end date, making the range open-ended.
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            Long adjFileId = adjPersonDyObj.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                Date entBsed = adjApprPersonEntryDyObj.getDate("salbsed");
                if (entBsed == null) {
                    continue;
                }
                Long stdItemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                Date entBsled = adjApprPersonEntryDyObj.getDate("salbsled");
                if (entBsled == null) {
                    entBsled = SWCDateTimeUtils.getMaxBsled();
                }
                AdjFileMatchParam matchParam = new AdjFileMatchParam();
                matchParam.setAdjFileBoId(adjFileId);
                matchParam.setBsed(entBsed);
                matchParam.setBsled(entBsled);
                // The union id joins file id, item id and both formatted dates; the second pass
                // rebuilds it the same way to find each entry's match result, so both
                // constructions must stay identical.
                matchParam.setUnionId(DecAdjApprCreateGridHelper.combineStrings(
                        String.valueOf(adjFileId),
                        String.valueOf(stdItemId),
                        SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd")));
                matchParam.setBeforeAdjFileMinBsed(false);
                params.add(matchParam);
            }
        }
        // Results come back keyed by each parameter's union id.
        Map<String, AdjfileMatchResult> adjfileMatchResultMap = adjFileApplicationService.batchMatchEffectiveAdjfileVersion(params);
        // 新增记录，必须较最新的记录的生效日期晚，获取每份档案中调薪生效日期最晚的记录的生效日期
        Map<Long, Date> maxBsedOfFile = null;
        // 调薪类型的时候
        Map<Long, Map<Long, Date>> maxBsedOfFileForAdjBill = null;
        // The latest existing effective date is fetched per file for DECATTRTYPE, and per file and
        // standard item for ADJATTRTYPE; any other type gets neither, so only the version match is
        // checked.
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            maxBsedOfFile = adjFileApplicationService.getMaxBsedOfRecordForDecType(dbAdjFileIdSet);
        } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
            // 获取每份档案，指定调薪项中，最大的生效日期
            Map<Long, Set<Long>> fileItemIdMap = getFileItemMap(adjApprPersonData);
            maxBsedOfFileForAdjBill = adjFileApplicationService.getMaxBsedOfRecordForAdjType(fileItemIdMap);
        }
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            Long adjFileId = adjPersonDyObj.getLong("adjfile.id");
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                // 判断是否超出档案的生效失效区间
                Date entBsed = adjApprPersonEntryDyObj.getDate("salbsed");
                if (entBsed == null) {
                    continue;
                }
                Date entBsled = adjApprPersonEntryDyObj.getDate("salbsled");
                if (entBsled == null) {
                    entBsled = SWCDateTimeUtils.getMaxBsled();
                }
                // 判断是否超出已存在的其它定调薪申请单
                Long stdItemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                String unionId = DecAdjApprCreateGridHelper.combineStrings(
                        String.valueOf(adjFileId),
                        String.valueOf(stdItemId),
                        SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd"));
                AdjfileMatchResult adjfileMatchResult = adjfileMatchResultMap.get(unionId);
                // A result with no file version means no effective file covers the range; entries
                // with no result at all fall through to the date comparison.
                if (null != adjfileMatchResult && null == adjfileMatchResult.getAdjfileVersion()) {
                    // 找不到生效档案，按未匹配原因提示
                    AdjfileNotFoundErrorEnum notFoundErrorEnum = adjfileMatchResult.getAdjfileNotFoundErrorEnum();
                    // The enum's own localized name is the default message; the two cases below
                    // replace it with text that includes the employee number.
                    String errorMsg = notFoundErrorEnum.getLocaleName().loadKDString();
                    if (notFoundErrorEnum == AdjfileNotFoundErrorEnum.BSED_NOTMATCH_FILE) {
                        errorMsg = String.format(Locale.ROOT, ResManager
                                .loadKDString(
                                        "工号（%1$s）：当前所选生效日期下，定调薪档案已失效，不可进行定调薪，请调整。",
                                        "DecAdjApprBaseValidator_13",
                                        "swc-hcdm-opplugin", new Object[0]), number);
                    } else if (notFoundErrorEnum == AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE) {
                        errorMsg = String.format(Locale.ROOT, ResManager
                                .loadKDString(
                                        "工号（%1$s）：当前生效日期范围内，存在定调薪档案失效不可用，不可进行定调薪，请调整。",
                                        "DecAdjApprBaseValidator_14",
                                        "swc-hcdm-opplugin", new Object[0]), number);
                    }
                    errorMessageList.add(errorMsg);
                    // An entry without a matching version is not compared with the latest date, so
                    // it yields a single message.
                    continue;
                }
                Date maxBsed = null;
                if (maxBsedOfFile != null &&
                        AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                    maxBsed = maxBsedOfFile.get(adjFileId);
                } else if (maxBsedOfFileForAdjBill != null &&
                        AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                    // 取档案下该调薪项的最新生效日期
                    Map<Long, Date> adjFileToItemMaxDateEntityMap = maxBsedOfFileForAdjBill.get(adjFileId);
                    if (adjFileToItemMaxDateEntityMap != null) {
                        maxBsed = adjFileToItemMaxDateEntityMap.get(stdItemId);
                    }
                }
                // New effective dates must be strictly later. Example: with the latest existing
                // date on day 10, an entry dated day 10 or earlier fails and day 11 passes; with
                // no latest date the entry passes.
                if (maxBsed == null || entBsed.compareTo(maxBsed) > 0) {
                    continue;
                }
                String formatEntBsed = SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd");
                String formatMaxBsed = SWCDateTimeUtils.format(maxBsed, "yyyy-MM-dd");
                errorMessageList.add(String.format(Locale.ROOT,
                        ResManager.loadKDString("工号（%1$s）：定调薪生效日期（%2$s）必须大于上一次定调薪生效日期（%3$s）。",
                                "DecAdjApprBaseValidator_11",
                                "swc-hcdm-opplugin", new Object[0]),
                        number, formatEntBsed, formatMaxBsed));
            }
        }
        // Identical messages, such as several entries of one employee with the same dates, are
        // reported once.
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(extendedDataEntity, errorMsg));
    }

    protected void checkStandardItemRepeat(ExtendedDataEntity extendedDataEntity, DynamicObject[] adjApprPersonData) {
        // Rows are indexed by file id with Collectors.toMap, which throws IllegalStateException if
        // two rows share a file id. File info and standard item records are then loaded from cache
        // in bulk, and each file's entries are grouped by standarditem.id.
        Map<Long, DynamicObject> adjFileMap = Arrays.stream(adjApprPersonData).collect(Collectors.toMap(o1->o1.getLong("adjfile.id"), Function.identity()));
        Map<Object, DynamicObject> fileObjMap = BusinessDataServiceHelper.loadFromCache(adjFileMap.keySet().toArray(), "hcdm_adjfileinfo");
        Set<Long> stdItemSet = new HashSet<>(16);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                long stdItemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                stdItemSet.add(stdItemId);
            }
        }
        Map<Object, DynamicObject> stdItemObjMap = BusinessDataServiceHelper.loadFromCache(stdItemSet.toArray(), "hsbs_standarditem");
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        for (Map.Entry<Long, DynamicObject> entry : adjFileMap.entrySet()) {
            DynamicObject adjFileObj = fileObjMap.get(entry.getKey());
            String adjFileNumber = adjFileObj.getString("number");
            DynamicObject entryValue = entry.getValue();
            DynamicObjectCollection adjPersonEntryDyObjs = entryValue.getDynamicObjectCollection("entryentity");
            Map<Long, List<DynamicObject>> stdItemIdToDyObjMap = adjPersonEntryDyObjs.stream()
                    .collect(Collectors.groupingBy(item -> item.getLong("standarditem.id")));
            for (Map.Entry<Long, List<DynamicObject>> stdItemIdToDyObjEntry : stdItemIdToDyObjMap.entrySet()) {
                Long stdItemId = stdItemIdToDyObjEntry.getKey();
                DynamicObject stdItemObj = stdItemObjMap.get(stdItemId);
                // Items not found in the cache are not reported even when repeated.
                if (stdItemObj == null) {
                    continue;
                }
                String stdItemName = stdItemObj.getString("name");
                // Example: a file whose entries hold items 5, 5 and 7 yields one message for item
                // 5, naming the file number and item name.
                if (stdItemIdToDyObjEntry.getValue().size() > 1) {
                    String errorMsg = String.format(Locale.ROOT,
                            ResManager.loadKDString("档案%1$s:定调薪项目%2$s重复，请调整。",
                                    "DecAdjApprBaseValidator_12",
                                    "swc-hcdm-opplugin", new Object[0]),
                            adjFileNumber, stdItemName);
                    errorMessageList.add(errorMsg);
                }
            }
        }
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(extendedDataEntity, errorMsg));
    }

    /**
     * Maps each file id to the positive standard-item ids on its entries, for the ADJATTRTYPE
     * latest-date lookup. Rows with file id 0 or less are left out; a file whose entries all have
     * item id 0 still gets an empty set, while a file with no entries gets no key.
     */
    private static Map<Long, Set<Long>> getFileItemMap(DynamicObject[] adjApprPersonData) {
        Map<Long, Set<Long>> fileToItemMap = new HashMap<>(adjApprPersonData.length);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            long fileId = adjPersonDyObj.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                long itemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                if (fileId > 0) {
                    Set<Long> itemIdList = fileToItemMap.computeIfAbsent(fileId, value -> Sets.newHashSet());
                    if (itemId > 0) {
                        itemIdList.add(itemId);
                    }
                }
            }
        }
        return fileToItemMap;
    }
}
