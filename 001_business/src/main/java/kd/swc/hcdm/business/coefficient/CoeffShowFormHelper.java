/*
 * Builds parameters that open the coefficient tree list in a new main tab, listing
 * hcdm_coefficient bills and optionally preselecting one table.
 */
package kd.swc.hcdm.business.coefficient;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class CoeffShowFormHelper {

    public static FormShowParameter getCoefficientList(String tableId){
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("hcdm_coefficienttreelist");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillFormId("hcdm_coefficient");
        // Only a non-empty table id is passed on as params_defaulttable; otherwise the list opens
        // with no default table.
        if(SWCStringUtils.isNotEmpty(tableId)){
            showParameter.setCustomParam("params_defaulttable", tableId);
        }
        return showParameter;
    }
}
