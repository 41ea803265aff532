/*
 * Carries the confirmation SMS send count that an IDecAdjApprExtPlugin implementation reads or
 * sets; the count is 0 until set.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

/**
 * 获取调薪确认短信发送次数事件
 */
public class OnGetAdjConfirmSmsSendNumEvent {

    private int smsSendNum;

    public int getSmsSendNum() {
        return smsSendNum;
    }

    public void setSmsSendNum(int smsSendNum) {
        this.smsSendNum = smsSendNum;
    }
}
