/*
 * Loads onboarding bill records of entity "hom_onbrdinfo", either a single bill by its id or
 * several bills by an id set, using a new HRBaseServiceHelper on each call.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职单
 */
public class OnbrdBillHelper {

    /**
     * 根据入职单id获取单条记录
     * @param id 入职单id
     * @return 返回结果 记录
     */
    public static DynamicObject getOnbrdBillById(Long id){

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
        // The filter matches on the primary key, so at most one bill is expected.
        QFilter qFilter = new QFilter("id", "=", id);

        return serviceHelper.loadDynamicObject(qFilter);
    }

    /**
     * 根据入职单id获取多条记录
     * @param ids 入职单ids
     * @return 返回结果
     */
    public static DynamicObject[] getOnbrdBillByIds(Set<Long> ids){

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");

        // The Long array is cast to Object[] so that it is passed as the primary-key array rather
        // than as a single argument.
        DynamicObject[] onBrdBillDys = serviceHelper.loadDynamicObjectArray((Object[]) ids.toArray(new Long[ids.size()]));

        return onBrdBillDys;
    }

}
