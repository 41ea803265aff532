/*
 * Looks up one candidate bill in hcdm_candidatebill by its offercode field. A null or empty code
 * returns null without running a query.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CandidateBillHelper {
    public static String KEY_OFFERCODE = "offercode";
    /**
     * 根据offerCode获取候选人单据
     */
    public static DynamicObject getCandidateBillByOfferCode(String offerCode){
        if (StringUtils.isEmpty(offerCode)){

            return null;

        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candidatebill");
        QFilter qFilter = new QFilter(KEY_OFFERCODE,"=",offerCode);

        return serviceHelper.loadDynamicObject(qFilter);

    }
}
