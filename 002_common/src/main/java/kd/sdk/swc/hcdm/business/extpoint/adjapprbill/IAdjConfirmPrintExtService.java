package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AdjConfirmPrintEvent;

/**
 * 调薪确认函打印扩展点
 */
public interface IAdjConfirmPrintExtService {

    /**
     * 获取上一次打印的内容
     */
    void getLastPrintContent(AdjConfirmPrintEvent args);
}
