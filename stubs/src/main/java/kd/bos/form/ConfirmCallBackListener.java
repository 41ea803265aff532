// Stand-in for the platform class kd.bos.form.ConfirmCallBackListener: only the members this project calls.
package kd.bos.form;

/** Given with a confirm box: its id comes back in the answer (confirmCallBack) to every plug-in of the form. */
public class ConfirmCallBackListener {
    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
