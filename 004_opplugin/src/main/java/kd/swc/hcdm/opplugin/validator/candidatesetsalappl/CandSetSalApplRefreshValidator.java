/*
 * Checks candidate salary applications before a refresh. Each application first goes through a
 * helper check, and a non-empty message rejects it; the rest are refreshed together in one batch
 * call. The batch result is keyed by candidate person row id. Each person row whose result is
 * missing, failed or unchanged adds an error to its application.
 */
package kd.swc.hcdm.opplugin.validator.candidatesetsalappl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.CandSetSalApplyRefreshService;
import kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity.RefreshResult;

import org.apache.commons.lang3.StringUtils;

public class CandSetSalApplRefreshValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        List<DynamicObject> canRefreshApplies = Lists.newArrayListWithExpectedSize(dataEntities.length);
        // Links each accepted application back to its entity, so errors from the batch pass land
        // on the right record.
        Map<DynamicObject, ExtendedDataEntity> dynAndEntityMap =
            Maps.newLinkedHashMapWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject apply = dataEntity.getDataEntity();
            String msg = CandSetSalApplyRefreshHelper.validateApplyIsCanRefresh(apply);
            if (!StringUtils.isEmpty(msg)) {
                addErrorMessage(dataEntity, msg);
                continue;
            }
            canRefreshApplies.add(apply);
            dynAndEntityMap.put(apply, dataEntity);
        }
        if (CollectionUtils.isEmpty(canRefreshApplies)) {
            return;
        }
        // 批量获取刷新结果
        Map<Long, RefreshResult> resultMap =
            CandSetSalApplyRefreshService.refreshPersonAndItemByApplies(canRefreshApplies);
        if (CollectionUtils.isEmpty(resultMap)) {
            // A null or empty result becomes an empty map, so every person row then reports
            // through the null-result message instead of the lookup failing.
            resultMap = Maps.newHashMapWithExpectedSize(0);
        }
        for (DynamicObject appl : canRefreshApplies) {
            ExtendedDataEntity extendedDataEntity = dynAndEntityMap.get(appl);
            DynamicObjectCollection personDyns = appl.getDynamicObjectCollection("candsetsalperson");
            // An application with no person rows adds no refresh messages.
            if (personDyns == null || personDyns.size() == 0) {
                continue;
            }
            for (DynamicObject personDyn : personDyns) {
                long personDynId = personDyn.getLong("id");
                RefreshResult result = resultMap.get(personDynId);
                // The message is built before the check from a possibly null result; it is used
                // only when the row is rejected.
                String msg = CandSetSalApplyRefreshHelper.getMsgFromRefreshResult(result);
                if (result == null || !result.isSuccess() || !result.isChange()) {
                    addErrorMessage(extendedDataEntity, msg);
                }
            }
        }
    }
}
