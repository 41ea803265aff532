// Stand-in for the platform class kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper: only the members this project calls.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class SWCShowFormServiceHelper {
    /** The form showing an operation's outcome: a title, a summary and the error messages, as a modal dialog. */
    public static FormShowParameter getOperationResultParameter(String title, String message, List<String> errors) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.setCaption(title);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("message", message);
        parameter.setCustomParam("errors", errors == null ? new ArrayList<String>() : new ArrayList<>(errors));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
