// Stand-in for the platform class kd.swc.hsbp.formplugin.web.SWCLogServiceHelper: only the members this project calls.
package kd.swc.hsbp.formplugin.web;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.log.LogServiceHelper;

/** Operation-log entries of a view, written to the operation log (LogServiceHelper). */
public class SWCLogServiceHelper {
    public static void addLog(IFormView view, String opName, String opDescription) {
        LogServiceHelper.addLog(view, opName, opDescription);
    }

    public static void addSuccessMsg(IFormView view, String opName) {
        addLog(view, opName, String.format(ResManager.loadKDString("%s成功", "SWCLogServiceHelper_0", "swc-hsbp-formplugin"), opName));
    }

    public static void addErrorMsg(IFormView view, String opName) {
        addLog(view, opName, String.format(ResManager.loadKDString("%s失败", "SWCLogServiceHelper_1", "swc-hsbp-formplugin"), opName));
    }
}
