/*
 * Applies the effect of salary adjustment files again, optionally with a new effective date read
 * from var_bsed. If the date parses, beginOperationTransaction passes the file boids and that date
 * to SalaryAdjFileServiceHelper.enableToHis. endOperationTransaction then sets status "C" on the
 * entities when the new date is today or earlier, and saves them. Person sync and certificate
 * recalculation run whether or not a date was given. afterExecuteOperationTransaction reports
 * success and appends any warning tip.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCertValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.SalaryAdjFileAgainEffectValidator;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

public class SalaryAdjFileAgainEffectOp extends SWCCoreBaseBillOp {
    private static Log logger = LogFactory.getLog(SalaryAdjFileAgainEffectOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // Adds the date, status, person and standard-scheme fields that this plugin and its
        // validators read, so they are loaded with the entities.
        List<String> fieldKeys = args.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("bsed");
        fieldKeys.add("status");
        fieldKeys.add("number");
        fieldKeys.add("boid");
        fieldKeys.add("id");
        fieldKeys.add("person.name");
        fieldKeys.add("employee.empnumber");
        fieldKeys.add("enable");
        fieldKeys.add("person.id");
        fieldKeys.add("empposorgrel");
        fieldKeys.add("empposorgrel.id");
        fieldKeys.add("stdscm.id");
        fieldKeys.add("stdscm.firstbsed");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Adds three validators after the ones registered by the base class.
        args.addValidator(new AdjFileCommonValidator());
        args.addValidator(new SalaryAdjFileAgainEffectValidator());
        args.addValidator(new AdjFileCertValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] dys = args.getDataEntities();
        // A null or empty batch returns early, before the date is parsed or a transaction is
        // opened.
        if (dys == null || dys.length < 1) {
            return;
        }
        // getNewBsed parses the variable again on each call, so this step and
        // endOperationTransaction each parse it separately.
        Date newBsed = this.getNewBsed();
        Set<Long> fileBOIds =
                Arrays.stream(dys).map(object -> object.getLong("boid")).collect(Collectors.toSet());
        Set<Long> fileIds =
                Arrays.stream(dys).map(object -> object.getLong("id")).collect(Collectors.toSet());
        // 未传生效日期时，保持原生效日期
        if (Objects.nonNull(newBsed)) {
            // Opens or joins a transaction around the enableToHis call for all file boids in the
            // batch.
            try (TXHandle txHandle = TX.required()) {
                SalaryAdjFileServiceHelper.enableToHis("hcdm_adjfileinfo", fileBOIds, newBsed, false);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Unlike the boid set used in beginOperationTransaction, these are row ids, and they drive
        // the person sync.
        Set<Long> adjFileIdSet = Arrays.stream(dataEntities)
                .map(object -> object.getLong("id"))
                .collect(Collectors.toSet());
        AdjFilePersonHelper.syncAdjFilePerson(adjFileIdSet);
        Date newBsed = this.getNewBsed();
        if (Objects.nonNull(newBsed)) {
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
            for (DynamicObject dy : dataEntities) {
                // Today's date with no time part, so a newBsed equal to today compares as 0 and
                // counts. For example, newBsed set to today sets status "C", while tomorrow
                // compares as 1 and leaves status unchanged.
                Date now = SWCDateTimeUtils.getTodayDateWithoutTime();
                if (newBsed.compareTo(now) <= 0) {
                    dy.set("status", "C");
                }
            }
            // All entities are saved in one call, whether or not their status changed.
            serviceHelper.save(dataEntities);
        }
        List<Long> pIds = Arrays.stream(args.getDataEntities()).map(dy -> dy
                        .getLong("person.id"))
                        .collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    /**
     * Returns null when var_bsed is missing, empty or cannot be parsed. A parse failure is logged
     * with the raw string and the error message instead of being thrown, so the operation then
     * acts as if no date had been given.
     */
    private Date getNewBsed() {
        Map<String, String> variables = this.getOption().getVariables();
        String bsedValue = variables.get("var_bsed");
        Date newBsed = null;
        try {
            if (SWCStringUtils.isNotEmpty(bsedValue)) {
                newBsed = SWCDateTimeUtils.parseDate(bsedValue);
            }
        } catch (ParseException e) {
            newBsed = null;
            logger.error("填写的生效日期转换出错,获取到的字符串值为{}",bsedValue);
            logger.error("错误信息为{}",e.getMessage());
        }
        return newBsed;
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        String showWarningTip = this.getOption().getVariableValue("showWarningTip",null);;
        String preMsg = ResManager.loadKDString("生效成功。", "SalaryAdjFileAgainEffectOp_1",
                "swc-hcdm-opplugin", new Object[0]);
        // Any non-null tip, even an empty one, is appended right after the success text with no
        // separator.
        if(showWarningTip != null)
        {
            this.getOperationResult().setMessage(preMsg+showWarningTip);
        } else {
            this.getOperationResult().setMessage(preMsg);
        }
        this.getOperationResult().setShowMessage(true);
    }
}
