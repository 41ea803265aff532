package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import kd.hr.hbp.common.util.HrDomainEntity;

/**
 * 调薪确认函消息发送模板-entityservice
 */
@HrDomainEntity
public class AdjConfirmMsgTemplateService {
    
}
