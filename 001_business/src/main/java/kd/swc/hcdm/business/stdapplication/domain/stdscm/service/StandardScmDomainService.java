/*
 * Groups the entity services for salary standard schemes behind getter and setter pairs, and
 * exposes one coefficient query. queryCoefficientValueByIds passes the given coefficient ids to
 * the coefficient service and returns its id-to-value map unchanged. The other three services are
 * only stored and handed out through their getters. Every field starts null and is filled only by
 * its setter, so setCoefficientService must run before the query is called.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdscm.service;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.CoefficientService;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.CoefficientTabService;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.SalaryStdScmService;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.SalaryStructureService;

/**
 * 工资标准方案
 */
@HrDomainEntity
public class StandardScmDomainService {

    /**
     * None of the four service fields has an initializer, so each one stays null until its setter
     * runs.
     */
    private CoefficientService coefficientService;
    private CoefficientTabService coefficientTabService;
    private SalaryStdScmService salaryStdScmService;
    private SalaryStructureService salaryStructureService;

    public CoefficientService getCoefficientService() {
        return coefficientService;
    }

    public void setCoefficientService(CoefficientService coefficientService) {
        this.coefficientService = coefficientService;
    }

    public CoefficientTabService getCoefficientTabService() {
        return coefficientTabService;
    }

    public void setCoefficientTabService(CoefficientTabService coefficientTabService) {
        this.coefficientTabService = coefficientTabService;
    }

    public SalaryStdScmService getSalaryStdScmService() {
        return salaryStdScmService;
    }

    public void setSalaryStdScmService(SalaryStdScmService salaryStdScmService) {
        this.salaryStdScmService = salaryStdScmService;
    }

    public SalaryStructureService getSalaryStructureService() {
        return salaryStructureService;
    }

    public void setSalaryStructureService(SalaryStructureService salaryStructureService) {
        this.salaryStructureService = salaryStructureService;
    }

    /**
     * 根据系数项id批量获取系数值
     *
     * @param coefficientIds 系数项id
     * @return 系数值
     */

    public Map<Long, BigDecimal> queryCoefficientValueByIds(Collection<Long> coefficientIds) {
        // The ids are forwarded as given; CoefficientService alone decides the map's keys and how
        // unknown or repeated ids are handled.
        return coefficientService.queryCoefficientValueByIds(coefficientIds);
    }

}
