package kd.sdk.swc.hcdm.business.extpoint.candsetsalapply;

/**
 * 候选人定薪申请同步档案扩展点
 */
public interface ICandSetSalApplySyncFileExtPlugin {
}
