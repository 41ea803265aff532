/*
 * Looks up the print template id for a bill type through the platform print service.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import kd.bos.print.service.BosPrintServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;

/**
 * 通过单据获取打印模板
 */
@HrDomainEntity
public class AdjConfirmPrintTemplateService {

    /**
     * 根据单据编码，获取打印模板Id
     * @param entityNumber 单据编码
     */
    public String getTemplateId(String entityNumber){

        // The template number is the entity number plus "_prtpl", so "abc" becomes "abc_prtpl".
        return BosPrintServiceHelper.getTplIdByNum(entityNumber + "_prtpl");
    }

}
