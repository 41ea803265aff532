/*
 * Builds the show parameter that opens the given form in a new main tab. A pkId of 0 opens it as a
 * new bill, any other pkId opens that record, and the use organization is passed as custom
 * parameter "useorgId".
 */
package kd.swc.hcdm.business.salarystandard;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class StdShowFormHelper{

    /**
     * 打开工资标准页面 参数处理
     * 
     * @param pkId 数据库主键id
     * @param useOrgID 使用组织
     * @param entityId 标识id
     * @return
     */
    public static FormShowParameter getDesginEditParameter( long pkId,String useOrgID,String entityId) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(entityId);

        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 0 means there is no record yet. Any other value, even a negative one, is set as the
        // primary key.
        if (pkId == 0) {
            // 新增
            showParameter.setBillStatus(BillOperationStatus.ADDNEW);
        } else {
            // 编辑 主数据主键赋值
            showParameter.setPkId(pkId);
        }
        // 传入使用组织
        showParameter.setCustomParam("useorgId", useOrgID);
        return showParameter;
    }
}
