/*
 * Holds the salary standard application service, taken from the domain factory when an instance is
 * created, for use when matching standards.
 */
package kd.swc.hcdm.business.matchprop;

import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;

/**
 * 薪酬标准表匹配管理：持有匹配时查询标准表所用的应用服务
 *
 */
public class SalaryStdMatchManager {

    SalaryStdApplicationService stdApplicationService =
            DomainFactory.getInstance(SalaryStdApplicationService.class);
}
