/*
 * Creates candidate salary-setting collaboration activities for onboarding bills; consent and
 * cancel are inherited from the base dealer. generateActivity loads the bill and builds an
 * activity base for the workflow instance plus a collaboration activity tied to it. It saves both
 * under one transaction handle. When the parameter asks for a push at onboarding submission, it
 * then pushes a candidate salary application and stores the push outcome on the activity.
 */
package kd.swc.hcdm.business.activity.dealer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.activity.ActivityBaseDynHelper;
import kd.swc.hcdm.business.activity.candsetsal.CandSetSalActDynHelper;
import kd.swc.hcdm.business.activity.candsetsal.CandSetSalActHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.OnBrdInfoPushToCandSetSalApplService;
import kd.swc.hcdm.business.candidatesetsalaryappl.OnbrdBillHelper;

/**
 * 候选人定薪协作活动（hcdm_candsetsalact）处理器
 */
public class CandSetSalActivityDealer extends AbstractActivityDealer {

    private static final Log LOGGER = LogFactory.getLog(CandSetSalActivityDealer.class);

    /**
     * 为入职单生成候选人定薪协作活动；参数设置为提报入职时下推的，同时下推候选人定薪申请单
     */
    @Override
    public void generateActivity(String bindBizKey, String bizBillKey, Long bizBillId, Long instanceId) {
        DynamicObject onbrdBillDyn = OnbrdBillHelper.getOnbrdBillById(bizBillId);
        // A missing bill stops the method before anything is created or saved.
        if (onbrdBillDyn == null) {
            throw new KDBizException(String.format("generateActivity %s %s is not exist.", bizBillKey, bizBillId));
        }
        DynamicObject actBaseDyn = ActivityBaseDynHelper.createActBaseByInsId(instanceId);
        DynamicObject candSetSalActDyn = CandSetSalActDynHelper.createCanSetSalActDyn(actBaseDyn, onbrdBillDyn);
        // Both saves share one transaction handle. Any exception marks it for rollback and is
        // rethrown, and the handle is closed in every case.
        TXHandle txHandle = TX.required();
        try {
            ActivityBaseDynHelper.saveOne(actBaseDyn);
            CandSetSalActDynHelper.saveOne(candSetSalActDyn);
        } catch (Exception e) {
            txHandle.markRollback();
            throw e;
        } finally {
            txHandle.close();
        }
        LOGGER.info("generateActivity {} for {} {}, instance {}", bindBizKey, bizBillKey, bizBillId, instanceId);
        // The push runs after this handle is closed, so an exception from the push does not roll
        // back the activity saved above.
        if (CandSetSalActHelper.isBeforeEntryPushCandSetSalBill()) {
            pushCandSetSalAppl(bizBillId, candSetSalActDyn);
        }
    }

    private void pushCandSetSalAppl(Long onbrdBillId, DynamicObject candSetSalActDyn) {
        // The push service takes an onboarding-bill-id to activity-id map; here it holds one pair,
        // and the activity id comes from the object just saved.
        Map<Long, Long> onbrdInfoIdToActIdMap = new HashMap<>(1);
        onbrdInfoIdToActIdMap.put(onbrdBillId, candSetSalActDyn.getLong("id"));
        List<Map<String, Object>> result = OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onbrdInfoIdToActIdMap);
        List<DynamicObject> candSetSalActDyns = Lists.newArrayList(candSetSalActDyn);
        // The push result changes the status on the in-memory activity, which is why it is saved a
        // second time.
        CandSetSalActHelper.updateActStatus(candSetSalActDyns, result);
        CandSetSalActHelper.saveAct(candSetSalActDyns);
    }
}
