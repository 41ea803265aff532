package kd.sdk.swc.hcdm.business.extpoint.candsetsalapply;

/**
 * 候选人定薪申请扩展点
 */
public interface IHcdmCandidateSetSalApplExtPlugin {
}
