package kd.swc.hcdm.business.adjapplication.domain.adjapproval.event;

/**
 * Description 调薪确认事件
 *
 */
public class AdjConfirmedEvent {
}
