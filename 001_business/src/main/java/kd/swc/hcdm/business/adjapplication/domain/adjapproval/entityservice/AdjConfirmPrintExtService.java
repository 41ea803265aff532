package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AdjConfirmPrintEvent;

/**
 * 调薪确认函打印扩展
 *
 */
public class AdjConfirmPrintExtService implements IAdjConfirmPrintExtService {

    /**
     * 获取上一次打印的内容
     */
    @Override
    public void getLastPrintContent(AdjConfirmPrintEvent args) {

    }

}
