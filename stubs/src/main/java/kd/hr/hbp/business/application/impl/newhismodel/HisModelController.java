// Stand-in for the platform class kd.hr.hbp.business.application.impl.newhismodel.HisModelController: only the members this project calls.
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HisEventRelations;
import kd.bos.host.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.newhismodel.IHisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.api.HisDiscardApiBo;

/** The history model over the store. */
public class HisModelController implements IHisModelController {
    /**
     * Marks every row (current and versions) of those business objects discarded: data status "-1".
     * Given an event id, each discarded version is related to the event in the SQL store.
     */
    @Override
    public void discardBoData(HisDiscardApiBo bo) {
        List<DynamicObject> rows = MemoryStore.load(bo.getEntityNumber(),
                new QFilter[]{new QFilter("boid", "in", bo.getBoIdSet())}, null, -1);
        for (DynamicObject row : rows) {
            row.set("datastatus", "-1");
        }
        MemoryStore.save(bo.getEntityNumber(), rows.toArray(new DynamicObject[0]));
        for (DynamicObject row : rows) {
            if (!row.getBoolean("iscurrentversion")) {
                HisEventRelations.relate(bo.getEventId(), bo.getEntityNumber(), row.getLong("boid"), row.getLong("id"));
            }
        }
    }
}
