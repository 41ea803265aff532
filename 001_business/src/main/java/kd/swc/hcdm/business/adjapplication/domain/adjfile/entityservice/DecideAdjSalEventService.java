/*
 * Handles persistence of the salary-adjustment event entity: creating empty records, saving them,
 * finding one by its event value, reserving primary keys and marking events done. Reads and saves
 * go through a data-service helper bound to the entity, while the done-status update bypasses it
 * and runs batched SQL on the "hcdm" route against the entity's table.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * Description 调薪事件
 *
 */
@HrDomainEntity
public class DecideAdjSalEventService {

    private static final String ENTITY_NUMBER = "hcdm_salaryadjevent";

    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    private static String getSelectProperties() {
        return SWCHisBaseDataHelper.getSelectProperties(ENTITY_NUMBER);
    }

    private static final DBRoute ROUETE_HCDM = new DBRoute("hcdm");

    public DynamicObject generateEmptyEntity() {
        return helper.generateEmptyDynamicObject();
    }

    public void save(List<DynamicObject> saveList) {
        helper.save(saveList.toArray(new DynamicObject[0]));
    }

    /**
     * Matches on the event field and returns a single record with all of the entity's select
     * properties.
     */
    public DynamicObject queryByEvent(String event) {
        QFilter filter = new QFilter("event", "=", event);
        return helper.queryOne(getSelectProperties(), new QFilter[] { filter });
    }

    /**
     * Reserves size unique long ids for the event entity so callers can assign primary keys before
     * calling save.
     */
    public long[] genEventPkId(int size) {
        return DB.genLongIds(ENTITY_NUMBER, size);
    }

    /**
     * Builds one parameter pair per event value, setting FEVENTSTATUS to "1" where FEVENT matches,
     * and sends them as one batch; event values with no matching row update nothing.
     */
    public void updateStatusDone(Collection<String> event) {
        List<Object[]> paramsList = Lists.newArrayListWithExpectedSize(event.size());
        Object[] paramArr = null;
        for (String eventId : event) {
            paramArr = new Object[] { "1", eventId };
            paramsList.add(paramArr);
        }
        String updateSql = "UPDATE T_HCDM_SALARYADJEVENT SET FEVENTSTATUS = ? WHERE FEVENT = ?";
        SWCDbUtil.executeBatch(ROUETE_HCDM, updateSql, paramsList);
    }

}
