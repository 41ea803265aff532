// Stand-in for the platform class kd.bos.form.CloseCallBack: only the members this project calls.
package kd.bos.form;

/** Names the plug-in (of the parent form) that gets closedCallBack when a child form closes. */
public class CloseCallBack {
    private final String className;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.className = plugin.getClass().getName();
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
