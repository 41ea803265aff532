package kd.swc.hcdm.business.salaryadjsync;

import java.util.List;

import kd.swc.hsbp.common.model.BaseResult;

/**
 * 调薪同步推送服务
 */
public interface SalaryAdjSyncPushService {
    // 校验
    BaseResult<List<String>> validateBefore();

    // 推送调薪同步数据
    SalaryAdjSyncPushResult pushSyncData();
}
