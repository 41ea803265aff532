/*
 * Screens records whose collaboration activity is to be ended, then ends the activity for the
 * remaining records as part of validation. For each data entity, a missing activity base or an
 * activitystatus of 30, 40 or 10 raises a fatal error with its own message, and every other record
 * is gathered. The gathered records go in one batch to the activity dealer for hcdm_candsetsalact.
 * After that call, the code reads isactright and errormsg from each record's activity base and
 * reports each failure on the record's own data entity.
 */
package kd.swc.hcdm.opplugin.validator.activity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.activity.dealer.ActivityDealer;
import kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.CandSetSalApplySyncFileTask;

/**
 * 描述：候选人定薪协作活动结束校验器
 */
public class CandSetSalActConsentValidator extends AbstractValidator {
    private static final Log LOG = LogFactory.getLog(CandSetSalApplySyncFileTask.class);

    public CandSetSalActConsentValidator() {
    }

    public void validate() {
        LOG.info("CandSetSalActConsentValidator.validate start...");
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Each of the four messages has a %s placeholder for the activity number, filled by
        // String.format with Locale.ROOT so the result does not depend on the server locale.
        String actBaseMsg = ResManager.loadKDString("候选人定薪协作%s活动基本信息不能为空，请联系管理员排查。", "CandSetSalActConsentValidator_3", "swc-hcdm-opplugin", new Object[0]);
        String doneStatusMsg = ResManager.loadKDString("候选人定薪协作%s已结束，不需要再次结束。", "CandSetSalActConsentValidator_0", "swc-hcdm-opplugin", new Object[0]);
        String invalidStatusMsg = ResManager.loadKDString("候选人定薪协作%s已作废，无法结束。", "CandSetSalActConsentValidator_1", "swc-hcdm-opplugin", new Object[0]);
        String applyMsg = ResManager.loadKDString("候选人定薪协作%s已存在候选人定薪申请单，无法结束。", "CandSetSalActConsentValidator_2", "swc-hcdm-opplugin", new Object[0]);

        List<DynamicObject> candSetSalActDyns = Lists.newArrayListWithExpectedSize(dataEntities.length);
        // Maps each record that passes screening back to its data entity, because the dealer works
        // only on the records and its failures must be reported against the entity.
        Map<DynamicObject, ExtendedDataEntity> extendedEntityMap = Maps.newHashMapWithExpectedSize(dataEntities.length);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject candSetSalActDyn = dataEntity.getDataEntity();
            String actNumber = candSetSalActDyn.getString("activitybase.number");
            DynamicObject actBaseDyn = candSetSalActDyn.getDynamicObject("activitybase");
            if (actBaseDyn == null) {
                this.addFatalErrorMessage(dataEntity, String.format(Locale.ROOT, actBaseMsg, actNumber));
            } else {
                String actStatus = actBaseDyn.getString("activitystatus");
                // Statuses 30, 40 and 10 each get their own fatal message, and any other value
                // falls through to the consent batch.
                if (StringUtils.equals(actStatus, "30")) {
                    this.addFatalErrorMessage(dataEntity, String.format(Locale.ROOT, doneStatusMsg, actNumber));
                } else if (StringUtils.equals(actStatus, "40")) {
                    this.addFatalErrorMessage(dataEntity, String.format(Locale.ROOT, invalidStatusMsg, actNumber));
                } else if (StringUtils.equals(actStatus, "10")) {
                    this.addFatalErrorMessage(dataEntity, String.format(Locale.ROOT, applyMsg, actNumber));
                } else {
                    candSetSalActDyns.add(candSetSalActDyn);
                    extendedEntityMap.put(candSetSalActDyn, dataEntity);
                }
            }
        }

        // When no record passes screening, the dealer is not called at all, so it never receives
        // an empty array.
        if (!CollectionUtils.isEmpty(candSetSalActDyns)) {
            ActivityDealer activityDealer = ActivityDealer.getActivityDealer("hcdm_candsetsalact");
            // One batch call covers all screened records, not one call per record.
            activityDealer.batchConsentActivity(candSetSalActDyns.toArray(new DynamicObject[candSetSalActDyns.size()]));

            for (DynamicObject candSetSalActDyn : candSetSalActDyns) {
                DynamicObject actBaseDyn = candSetSalActDyn.getDynamicObject("activitybase");
                // A false isactright marks an activity the dealer did not accept, and its errormsg
                // becomes the fatal message on the data entity looked up through the map.
                if (!actBaseDyn.getBoolean("isactright")) {
                    this.addFatalErrorMessage(extendedEntityMap.get(candSetSalActDyn), actBaseDyn.getString("errormsg"));
                }
            }
            LOG.info("CandSetSalActConsentValidator.validate end...");
        }
    }
}
