/*
 * Reads enabled job scheme records from "hbjm_jobscmhr" through SWCDataServiceHelper and returns
 * their name, status and number, sorted by number.
 */
package kd.swc.hcdm.business.salarystandard;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 查询功能类
 *
 */
public class SalaryStandardContrastRelationSettingHelper {

    private static final String HBSS_JOBSCM = "hbjm_jobscmhr";


    /**
     * 查询职位体系的信息
     * @return 返回职位体系的数据
     */
    public static DynamicObject[] queryJobscmInfos(){
        SWCDataServiceHelper dataServiceHelper = new SWCDataServiceHelper(HBSS_JOBSCM);
        // 生效状态的
        QFilter effectiveFilter = new QFilter("enable", "=", "1");

        return dataServiceHelper.query("name,status,number", new QFilter[]{effectiveFilter}, "number");
    }


}
