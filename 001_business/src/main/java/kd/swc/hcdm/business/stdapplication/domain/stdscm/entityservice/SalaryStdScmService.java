/*
 * Queries versioned rows of the hcdm_stdscm entity. Both methods select the history-aware property
 * list and sort by bsed in ascending order. The business object lookup also requires enable "1"
 * and datastatus "2", "1" or "0". The version id lookup applies only the history version filter.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice;

import com.google.common.collect.Lists;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * Description: 薪酬标准体系实体服务
 */
@HrDomainEntity
public class SalaryStdScmService {

    /**
     * ENTITY and the helper both name hcdm_stdscm, so the selected properties and the queried
     * table refer to the same entity.
     */
    private static final String ENTITY = "hcdm_stdscm";
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_stdscm");

    /**
     * All four filters must hold together. The boIds are passed to the in filter as given, with no
     * null or empty check before the query.
     */
    public DynamicObject[] queryUsableVersionObjsWithBoId(Collection<Long> boIds) {
        return serviceHelper.query(
                SWCHisBaseDataHelper.getSelectProperties(ENTITY),
                new QFilter[]{
                        new QFilter("boid", "in", boIds),
                        BaseDataHisHelper.getHisVerFilter(),
                        new QFilter("enable", "=", "1"),
                        new QFilter("datastatus", "in",
                            Lists.newArrayList("2", "1", "0"))},
                "bsed asc");
    }


    /**
     * Matches on the row id rather than boid and leaves out the enable and datastatus filters, so
     * versions that queryUsableVersionObjsWithBoId would skip can still be returned.
     */
    public DynamicObject[] queryVersionObjsWithVid(Collection<Long> stdScmIds) {
        return serviceHelper.query(
                SWCHisBaseDataHelper.getSelectProperties(ENTITY),
                new QFilter[]{
                        new QFilter("id", "in", stdScmIds),
                        BaseDataHisHelper.getHisVerFilter()},
                "bsed asc");
    }
}
