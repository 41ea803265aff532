package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmSmsSendNumEvent;

/**
 * 定调薪申请单扩展点
 */
public interface IDecAdjApprExtPlugin {

    /**
     * 获取调薪确认短信发送次数
     */
    void onGetAdjConfirmSmsSendNum(OnGetAdjConfirmSmsSendNumEvent event);
}
