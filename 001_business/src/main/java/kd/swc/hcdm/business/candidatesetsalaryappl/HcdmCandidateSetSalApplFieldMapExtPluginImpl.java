package kd.swc.hcdm.business.candidatesetsalaryappl;

import kd.sdk.swc.hcdm.business.extpoint.candsetsalapply.IHcdmCandidateSetSalApplExtPlugin;

/**
 * 使用扩展点接口的默认实现
 */
public class HcdmCandidateSetSalApplFieldMapExtPluginImpl implements IHcdmCandidateSetSalApplExtPlugin {
}
