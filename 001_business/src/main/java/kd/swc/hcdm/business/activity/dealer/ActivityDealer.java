/*
 * Contract for dealers that generate, consent to and cancel business activities, plus a static
 * factory that maps a bound business key to its implementation. Only the candidate salary-setting
 * collaboration key resolves to a dealer; any other key, including null, throws a KDBizException
 * carrying the key.
 */
package kd.swc.hcdm.business.activity.dealer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 业务活动处理器：按活动绑定的业务对象生成、同意（结束）、取消业务活动
 */
public interface ActivityDealer {

    /**
     * 候选人定薪协作活动
     */
    String BIZ_KEY_CANDSETSALACT = "hcdm_candsetsalact";

    /**
     * 按活动绑定的业务对象标识取处理器
     */
    static ActivityDealer getActivityDealer(String bindBizKey) {
        // equals is called on the constant, so a null key reaches the exception instead of a
        // NullPointerException.
        if (BIZ_KEY_CANDSETSALACT.equals(bindBizKey)) {
            return new CandSetSalActivityDealer();
        }
        throw new KDBizException(String.format(ResManager.loadKDString("不支持的业务活动：%s",
                "ActivityDealer_0", "swc-hcdm-business"), bindBizKey));
    }

    /**
     * 批量同意（结束）活动，结果写入各活动基本信息的 isactright、errormsg
     */
    void batchConsentActivity(DynamicObject[] bizActDyns);

    /**
     * 批量取消活动
     *
     * @param cancelType 取消类型
     */
    void batchCancelActivity(DynamicObject[] bizActDyns, String cancelType);

    /**
     * 按活动实例生成业务活动
     */
    void generateActivity(String bindBizKey, String bizBillKey, Long bizBillId, Long instanceId);
}
