package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.extimp;

import kd.sdk.swc.hcdm.business.extpoint.candsetsalapply.ICandSetSalApplySyncFileExtPlugin;

/**
 * 候选人定薪申请同步档案扩展插件默认实现
 */
public class CandSetSalApplySyncFileExtPlugin implements ICandSetSalApplySyncFileExtPlugin {

}
