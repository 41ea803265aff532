/*
 * Stores and reads affected-person rows for salary decisions through a data-service helper bound
 * to that entity: ids can be reserved before saving, and rows are fetched back by primary key with
 * either all entity properties or a field list the caller supplies.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * 影响人员服务类
 *
 */
@HrDomainEntity
public class RelPersonService {

    private static final String ENTITY_NUMBER = "hcdm_decadjrelperson";

    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);


    private static String getSelectProperties() {
        return SWCHisBaseDataHelper.getSelectProperties(ENTITY_NUMBER);
    }


    public void save(List<DynamicObject> saveList ){
        helper.save(saveList.toArray(new DynamicObject[0]));
    }

    /**
     * Reserves size unique long ids so rows can get primary keys before save.
     */
    public long[] genRelPersonPkId(int size) {
        return DB.genLongIds(ENTITY_NUMBER, size);
    }

    /**
     * 根据主键id查询调薪影响人员数据
     */
    public DynamicObject[] queryRelPersonDyObjs(Collection<Long> pkIds) {

        return queryRelPersonDyObjs(getSelectProperties(), pkIds);

    }

    /**
     * Matches only rows whose id is in pkIds and returns just the requested fields; the
     * one-argument overload passes the entity's full property list.
     */
    public DynamicObject[] queryRelPersonDyObjs(String selectProperties, Collection<Long> pkIds) {
        QFilter idFilter = new QFilter("id", "in", pkIds);

        return helper.query(selectProperties,new QFilter[]{idFilter});

    }
}
