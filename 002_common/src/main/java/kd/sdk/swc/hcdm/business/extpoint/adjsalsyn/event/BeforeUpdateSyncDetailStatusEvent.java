package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event;

/**
 * 更新同步明细状态前事件
 */
public class BeforeUpdateSyncDetailStatusEvent {
}
