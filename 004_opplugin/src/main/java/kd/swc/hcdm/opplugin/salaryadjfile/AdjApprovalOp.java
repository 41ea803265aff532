/*
 * Handles the lifecycle operations of the salary adjustment declaration bill hcdm_adjapprbill.
 * Before the transaction it stamps the submit type, moves bill status back on unsubmit, or
 * recalculates amounts at the latest rate. Inside the transaction it dispatches on the operation
 * key to draft-flag updates, person deletion or workflow handlers. Each workflow handler first
 * splits the bills by the attribution type of their adjustment reason into an adjustment group and
 * a remaining group, then writes an auditstatus/billstatus pair per group through wfUpdateStatus.
 * After audit pass or submit-effect, the bills are handed to an asynchronous sync service.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprBillSynService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.enums.SubmitType;
import kd.swc.hcdm.business.adjapprscm.AdjApprscmHelper;
import kd.swc.hcdm.common.entity.adjapprbill.AdjApprBillOpEntity;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.common.enums.SynOperationEnum;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjApprSaveValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjApprovalSaveValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.DecAdjCommonValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

import org.apache.commons.collections4.CollectionUtils;

/**
 * hcdm-薪酬云-定调薪申报表-op
 */
public class AdjApprovalOp extends SWCCoreBaseBillOp {

    private static Log logger = LogFactory.getLog(AdjApprovalOp.class);

    /**
     * Option variable key; reCalcWithLatestRate recalculates only when this variable equals the
     * string "true".
     */
    public static final String RE_CALCRATE_CONFIRMED = "re_calcrate_confirmed";

    /**
     * Service used after audit pass to update person confirm and sync statuses and to create
     * confirm persons.
     */
    private AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(
            AdjApprovalApplicationService.class);

    /**
     * 动态加载字段
     * @param args
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Fields read or written later must be listed here to be loaded on the data entities.
        // salaryadjrsn drives the group split; salaryadjscm supplies sourcevid, id and
        // enableconfirm; billstatus is read on unsubmit.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("bsed");
        fieldKeys.add("salaryadjrsn");
        fieldKeys.add("effectivedate");
        fieldKeys.add("adjcurrency");
        fieldKeys.add("approvalbillid");
        fieldKeys.add("submittype");
        fieldKeys.add("exctable");
        fieldKeys.add("exchangeratedate");
        fieldKeys.add("currency");
        fieldKeys.add("totalamount");
        fieldKeys.add("totalperson");
        fieldKeys.add("billname");
        fieldKeys.add("billno");
        fieldKeys.add("exchangeratedate");
        fieldKeys.add("salaryadjscm");
        fieldKeys.add("auditdate");
        fieldKeys.add("isdraft");
        fieldKeys.add("creator");
        fieldKeys.add("adjapprdetailentry");
        fieldKeys.add("adjapprdetailent");
        fieldKeys.add("country");
    }

    /**
     * 添加校验器
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        // All three validators are registered unconditionally, without checking the operation key.
        args.addValidator(new AdjApprovalSaveValidator());
        // 定调薪申报-保存提交校验器
        args.addValidator(new AdjApprSaveValidator());
        args.addValidator(new DecAdjCommonValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        String operationKey = args.getOperationKey();
        // Only three key groups act here; every other key, including the workflow ones, passes
        // through unchanged.
        switch (operationKey) {
            // Set in the pre-transaction hook so later steps of the same operation see submittype
            // as SUBMIT_EFFECT.
            case "donothing_submiteffect":
                // 提交生效：标记生效类型
                setSubmitEffectFlag(args);
                break;
            case "unsubmit":
                setUnSubmit(args);
                break;
            case "save":
            case "submit":
                // Recalculation happens before the transaction, and only when the caller confirmed
                // it through the re_calcrate_confirmed option.
                reCalcWithLatestRate(args.getDataEntities());
                break;
            default:
                break;
        }
    }

    /**
     * 根据最新的汇率刷单据重算金额
     *
     * @param dataEntities 申报单据
     */
    private void reCalcWithLatestRate(DynamicObject[] dataEntities) {
        // When variables hold re_calcrate_confirmed = "true", each entity is recalculated by
        // calcWithLatestRate. A missing key, or a value such as "TRUE", leaves amounts unchanged
        // because the comparison is exact.
        Map<String, String> variables = this.getOption().getVariables();
        if ("true".equals(variables.get(RE_CALCRATE_CONFIRMED))) {
            for (DynamicObject dataEntity : dataEntities) {
                DecAdjApprGridHelper.calcWithLatestRate(dataEntity);
            }
        }
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        String operationKey = args.getOperationKey();
        // The donothing_ workflow keys route to handlers that rewrite bill statuses; unknown keys
        // do nothing.
        switch (operationKey) {
            case "save":
            case "submit":
                /*
                 * 未传入 formsave 标识时直接返回，不做后续处理
                 */
                String formSaveFlag = this.getOption().getVariableValue("formsave", null);
                logger.info("beginOperationTransaction show formSaveFlag is {}", formSaveFlag);
                if (!"formsave".equals(formSaveFlag)) {
                    return;
                }
                for (DynamicObject dataEntity : dataEntities) {
                    dataEntity.set("isdraft", Boolean.FALSE);
                }
                break;
            case "delete":
                // Collects the bill ids and deletes the declared person records linked to them
                // within the operation transaction hook.
                List<Long> adjApprBillIds = Arrays.stream(dataEntities).map(item -> {
                    return item.getLong("id");
                }).collect(Collectors.toList());
                DecAdjApprGridHelper.deleteAdjApprPerson(adjApprBillIds);
                break;
            case "donothing_wfauditing":
                wfAuditing(args);
                break;
            case "donothing_wfauditpass":
                wfAuditPass(args);
                break;
            case "donothing_wfauditnotpass":
                wfAuditNotPass(args);
                break;
            case "donothing_wfrejecttosubmit":
                wfRejectToSubmit(args);
                break;
            case "donothing_wfreject":
                wfReJect(args);
                break;
            case "donothing_wfsubmit":
                wfSubmit(args);
                break;
            case "donothing_submiteffect":
                /*
                 * 无流程，直接审核通过
                 */
                for (DynamicObject dataEntity : dataEntities) {
                    dataEntity.set("isdraft", Boolean.FALSE);
                }
                wfAuditPass(args);
                CodeRuleServiceHelper.injectNumbers("hcdm_adjapprbill",
                        Arrays.asList(args.getDataEntities()));
                break;
            default:
                break;
        }

    }

    /**
     * 提交，修改状态
     *
     * @param args
     */
    private void wfSubmit(BeginOperationTransactionArgs args) {
        // Both groups get the same pair (B, B). The split only yields two separate update calls,
        // and an empty group is skipped.
        AdjApprBillOpEntity adjApprBillOpEntity = getAdjApprBillOpEntity(args.getDataEntities());
        List<DynamicObject> adjDataEntities = adjApprBillOpEntity.getAdjDataEntities();
        List<DynamicObject> decDataEntities = adjApprBillOpEntity.getDecDataEntities();
        if (CollectionUtils.isNotEmpty(adjDataEntities)) {
            wfUpdateStatus(adjDataEntities.toArray(new DynamicObject[0]), "B", "B");
        }
        if (CollectionUtils.isNotEmpty(decDataEntities)) {
            wfUpdateStatus(decDataEntities.toArray(new DynamicObject[0]), "B", "B");
        }
    }

    /**
     * 定调薪申报单据审批中
     *
     * @param args
     */
    private void wfAuditing(BeginOperationTransactionArgs args) {
        // Writes the pair (B, D) to both groups, the same pair wfReJect writes.
        AdjApprBillOpEntity adjApprBillOpEntity = getAdjApprBillOpEntity(args.getDataEntities());
        List<DynamicObject> adjDataEntities = adjApprBillOpEntity.getAdjDataEntities();
        List<DynamicObject> decDataEntities = adjApprBillOpEntity.getDecDataEntities();
        if (CollectionUtils.isNotEmpty(adjDataEntities)) {
            wfUpdateStatus(adjDataEntities.toArray(new DynamicObject[0]), "B", "D");
        }
        if (CollectionUtils.isNotEmpty(decDataEntities)) {
            wfUpdateStatus(decDataEntities.toArray(new DynamicObject[0]), "B", "D");
        }
    }

    /**
     * 工作流审核通过（事务内执行）：
     * 1. 调薪数据，设置审核时间、审批单供应商信息，更新单据状态和员工确认、同步状态，生成确认信息
     * 2. 定薪/奖金，更新单据状态和员工确认、同步状态
     *
     * @param args
     */
    private void wfAuditPass(BeginOperationTransactionArgs args) {
        // The adjustment group gets the full post-approval processing. The remaining group only
        // gets (C, C) and the confirm/sync status update.
        AdjApprBillOpEntity adjApprBillOpEntity = getAdjApprBillOpEntity(args.getDataEntities());
        List<DynamicObject> adjDataEntities = adjApprBillOpEntity.getAdjDataEntities();
        List<DynamicObject> decDataEntities = adjApprBillOpEntity.getDecDataEntities();
        logger.info("go in to the wfAuditPass");
        // Runs in a required transaction. Any exception marks it for rollback and is rethrown, so
        // the two group updates commit or fail together.
        try (TXHandle tx = TX.required()) {
            try {
                if (CollectionUtils.isNotEmpty(adjDataEntities)) {
                    adjDoSomeThingAfterWfPass(adjDataEntities.toArray(new DynamicObject[0]));
                }
                if (CollectionUtils.isNotEmpty(decDataEntities)) {
                    wfUpdateStatus(decDataEntities.toArray(new DynamicObject[0]), "C", "C");
                    // 审核通过，未启用确认的单据更新员工确认及同步状态
                    wfUpdateAdjApprPerSynStatus(decDataEntities.toArray(new DynamicObject[0]),
                            ConfirmStatusEnum.HAS_CONFIRM,
                            SynStatusEnum.TO_SYNC);
                }
            } catch (Exception e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    /**
     * Partitions the bills in two passes over the array. A bill whose salaryadjrsn attribution
     * type equals the ADJATTRTYPE code goes to the adjustment list, and every other bill goes to
     * the dec list, so each bill lands in exactly one list. Each bill needs a non-null
     * salaryadjrsn with a non-null attributiontype, or the comparison throws. Example: three bills
     * with types ADJATTRTYPE, another type and ADJATTRTYPE give two adjustment bills and one dec
     * bill.
     */
    private AdjApprBillOpEntity getAdjApprBillOpEntity(DynamicObject[] dataEntities) {
        List<DynamicObject> decDataEntities = Arrays.stream(dataEntities).filter(
                item -> !item.getDynamicObject("salaryadjrsn").getString("attributiontype")
                        .equals(AdjAttributionType.ADJATTRTYPE.getCode())).collect(Collectors.toList());
        List<DynamicObject> adjDataEntities = Arrays.stream(dataEntities).filter(
                item -> item.getDynamicObject("salaryadjrsn").getString("attributiontype")
                        .equals(AdjAttributionType.ADJATTRTYPE.getCode())).collect(Collectors.toList());
        AdjApprBillOpEntity adjApprBillOpEntity = new AdjApprBillOpEntity();
        adjApprBillOpEntity.setDecDataEntities(decDataEntities);
        adjApprBillOpEntity.setAdjDataEntities(adjDataEntities);
        return adjApprBillOpEntity;
    }

    /**
     * 调薪审批单据-审批通过后要做的事
     * 1. 记录审核时间，替换审批单供应商配置信息
     * 2. 修改单据状态
     * 3. 更新员工确认、同步状态
     * 4. 生成员工确认信息
     *
     * @param adjDataEntities
     */
    private void adjDoSomeThingAfterWfPass(DynamicObject[] adjDataEntities) {
        // 审核完毕 记录审核时间
        Date date = new Date();
        // 条件：根据审批单供应商配置信息Id， 查找审批单供应商配置信息DynamicObject
        Set<Long> salaryadjscmVid = Sets.newHashSetWithExpectedSize(adjDataEntities.length);
        // Gathers the distinct sourcevid values of the bills' salaryadjscm in a set, so each
        // configuration is queried once.
        for (DynamicObject dataEntity : adjDataEntities) {
            Long sourcevid = dataEntity.getLong("salaryadjscm.sourcevid");
            salaryadjscmVid.add(sourcevid);
        }
        Map<Long, DynamicObject> boidApprScmMap = AdjApprscmHelper.queryAdjApprScmByIds(salaryadjscmVid);
        // One timestamp, taken before the loop, is written as auditdate on every bill. Each bill's
        // salaryadjscm is then replaced with the map entry found under its current
        // salaryadjscm.id.
        for (DynamicObject dataEntity : adjDataEntities) {
            dataEntity.set("auditdate", date);
            logger.info(MessageFormat.format("date is[{0}], set after auditdate[{1}]", date,
                    dataEntity.getDate("auditdate")));
            Long boId = dataEntity.getLong("salaryadjscm.id");
            dataEntity.set("salaryadjscm", boidApprScmMap.get(boId));
        }
        // Order matters here. auditdate and the replaced salaryadjscm are set before the update in
        // wfUpdateStatus writes the bills. The enableconfirm check in wfUpdateAdjApprPerSynStatus
        // then reads the replaced configuration.
        wfUpdateStatus(adjDataEntities, "C", "C");
        // 审核通过，未启用确认的单据更新员工确认及同步状态
        wfUpdateAdjApprPerSynStatus(adjDataEntities,
                ConfirmStatusEnum.HAS_CONFIRM,
                SynStatusEnum.TO_SYNC);
        // 自动生成员工确认信息
        tryCreateAdjConfirmInfo(adjDataEntities);
    }

    /**
     * 对未启用确认方式的单据，更新员工确认、同步状态
     *
     * @param dataEntities
     * @param confirmStatus {@link ConfirmStatusEnum}
     * @param decAdjSynStatus {@link SynStatusEnum}
     */
    private void wfUpdateAdjApprPerSynStatus(DynamicObject[] dataEntities,
            ConfirmStatusEnum confirmStatus,
            SynStatusEnum decAdjSynStatus) {
        List<Long> adjApprBillIdList = new ArrayList<>(dataEntities.length);
        // Only bills whose configuration has enableconfirm false are collected. For three bills
        // where one has it true, the ids of the other two are passed on. If none qualify, the
        // service call is skipped.
        for (DynamicObject billEntity : dataEntities) {
            // 确认方式未启用时，才处理审批单员工确认
            if (!billEntity.getBoolean("salaryadjscm.enableconfirm")) {
                Long adjApprBillId = billEntity.getLong("id");
                adjApprBillIdList.add(adjApprBillId);
            }
        }
        if (CollectionUtils.isNotEmpty(adjApprBillIdList)) {
            adjApprovalApplicationService.updateAdjApprPerStatus(confirmStatus, decAdjSynStatus,
                    adjApprBillIdList, null);
        }
    }

    /**
     * 生成调薪确认信息
     *
     * @param billEntities
     */
    private void tryCreateAdjConfirmInfo(DynamicObject[] billEntities) {
        // Passes the ids of all adjustment bills, without the enableconfirm filter used for the
        // status update.
        List<Long> billIds = Arrays.stream(billEntities).map(object -> object.getLong("id"))
                .collect(Collectors.toList());
        adjApprovalApplicationService.createAdjConfirmPerson(billIds);
    }

    /**
     * 审核不通过
     * 审批单状态更新为：A/E
     *
     * @param args
     */
    private void wfAuditNotPass(BeginOperationTransactionArgs args) {
        // Both groups end at (A, E); only the adjustment group first has its salaryadjscm
        // replaced.
        AdjApprBillOpEntity adjApprBillOpEntity = getAdjApprBillOpEntity(args.getDataEntities());
        List<DynamicObject> adjDataEntities = adjApprBillOpEntity.getAdjDataEntities();
        List<DynamicObject> decDataEntities = adjApprBillOpEntity.getDecDataEntities();
        if (CollectionUtils.isNotEmpty(adjDataEntities)) {
            adjDoSomeThingAfterAuditNoPass(adjDataEntities.toArray(new DynamicObject[0]));
        }
        if (CollectionUtils.isNotEmpty(decDataEntities)) {
            wfUpdateStatus(decDataEntities.toArray(new DynamicObject[0]), "A", "E");
        }
    }

    /**
     * Same configuration replacement as after approval, then the (A, E) update. There is no audit
     * date, confirm status update or confirm person creation here.
     */
    private void adjDoSomeThingAfterAuditNoPass(DynamicObject[] dataEntities) {
        // 条件：根据审批单供应商配置信息Id， 查找审批单供应商配置信息DynamicObject
        Set<Long> salaryadjscmVid = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            Long sourcevid = dataEntity.getLong("salaryadjscm.sourcevid");
            salaryadjscmVid.add(sourcevid);
        }
        Map<Long, DynamicObject> boidApprScmMap = AdjApprscmHelper.queryAdjApprScmByIds(salaryadjscmVid);
        for (DynamicObject dataEntity :dataEntities) {
            Long boid = dataEntity.getLong("salaryadjscm.id");
            dataEntity.set("salaryadjscm", boidApprScmMap.get(boid));
        }
        wfUpdateStatus(dataEntities, "A", "E");
    }

    /**
     * 工作流驳回到提交，状态更新为：A/G
     *
     * @param args opArgs
     */
    private void wfRejectToSubmit(BeginOperationTransactionArgs args) {
        // Writes (A, G) to both groups, with no configuration replacement.
        AdjApprBillOpEntity adjApprBillOpEntity = getAdjApprBillOpEntity(args.getDataEntities());
        List<DynamicObject> adjDataEntities = adjApprBillOpEntity.getAdjDataEntities();
        List<DynamicObject> decDataEntities = adjApprBillOpEntity.getDecDataEntities();
        if (CollectionUtils.isNotEmpty(adjDataEntities)) {
            wfUpdateStatus(adjDataEntities.toArray(new DynamicObject[0]), "A", "G");
        }
        if (CollectionUtils.isNotEmpty(decDataEntities)) {
            wfUpdateStatus(decDataEntities.toArray(new DynamicObject[0]), "A", "G");
        }
    }

    /**
     * 工作流驳回，状态更新为：B/D
     *
     * @param args opArgs
     */
    private void wfReJect(BeginOperationTransactionArgs args) {
        AdjApprBillOpEntity adjApprBillOpEntity = getAdjApprBillOpEntity(args.getDataEntities());
        List<DynamicObject> adjDataEntities = adjApprBillOpEntity.getAdjDataEntities();
        List<DynamicObject> decDataEntities = adjApprBillOpEntity.getDecDataEntities();
        if (CollectionUtils.isNotEmpty(adjDataEntities)) {
            wfUpdateStatus(adjDataEntities.toArray(new DynamicObject[0]),
                    "B", "D");
        }
        if (CollectionUtils.isNotEmpty(decDataEntities)) {
            wfUpdateStatus(decDataEntities.toArray(new DynamicObject[0]),
                    "B", "D");
        }
    }

    /**
     * 更新单据的审核状态和单据状态
     *
     * @param dataEntities
     * @param auditstatus
     * @param billstatus
     */
    private void wfUpdateStatus(DynamicObject[] dataEntities, String auditstatus, String billstatus) {
        // Sets both status fields in memory on every entity, then writes the whole array through a
        // single update call on hcdm_adjapprbill.
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("auditstatus", auditstatus);
            dataEntity.set("billstatus", billstatus);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjapprbill");
        helper.update(dataEntities);
    }

    /**
     * 额外设置一个直接生效操作的标识 开始数据保存之前设置生效类型为【提交生效】
     *
     * @param args
     */
    private void setSubmitEffectFlag(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // The code is set on every bill of the operation, whatever its current submit type.
            dataEntity.set("submittype", SubmitType.SUBMIT_EFFECT.getCode());
        }
    }

    /**
     * 如果撤销的话，状态要修改为暂存
     *
     * @param args
     */
    private void setUnSubmit(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            String billStatus = dataEntity.getString("billstatus");
            // Only bills with billstatus B are moved back to A; bills in any other status keep
            // theirs.
            if ("B".equals(billStatus)) {
                dataEntity.set("billstatus", "A");
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // Runs in the after-transaction hook, so the sync starts only after the audit-pass or
        // submit-effect status updates are done. The sync operation code is derived from the
        // operation key.
        String operationKey = args.getOperationKey();
        switch (operationKey) {
            case "donothing_wfauditpass":
            case "donothing_submiteffect":
                DynamicObject[] dataEntities = args.getDataEntities();
                // 异步同步定调薪申报数据
                DecAdjApprBillSynService decAdjApprBillSynService = new DecAdjApprBillSynService();
                decAdjApprBillSynService.asynDecAdjApprBillPersonDatas(dataEntities, SynOperationEnum
                        .getCodeByOperationCode(operationKey));
                break;
            default:
                break;
        }

    }
}
