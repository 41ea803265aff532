// Stand-in for the platform class kd.bos.form.ConfirmCallBackListener: only the members this project calls.
package kd.bos.form;

/**
 * Given with a confirm box: its id comes back in the answer (confirmCallBack). With a plug-in, only
 * that plug-in gets the answer; without, every plug-in of the form does.
 */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final Object plugin;

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public Object getPlugin() {
        return plugin;
    }
}
