package kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice;

import kd.hr.hbp.common.util.HrDomainEntity;

/**
 * Description:
 * Service of salary structure entity
 */
@HrDomainEntity
public class SalaryStructureService {
}
