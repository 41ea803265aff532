package kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice;

/**
 * Description:
 * Service of salary coefficient table entity
 */
public class CoefficientTabService {
}
