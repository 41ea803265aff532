package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

/**
 * 调薪确认函打印事件
 */
public class AdjConfirmPrintEvent {
}
