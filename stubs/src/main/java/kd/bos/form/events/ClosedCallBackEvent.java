// Stand-in for the platform class kd.bos.form.events.ClosedCallBackEvent: only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

/** A child form closed: the parent's plug-in gets the action id it gave and the child's return data. */
public class ClosedCallBackEvent extends EventObject {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        super(source);
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
