// Stand-in for the platform class kd.bos.form.CloseCallBack: only the members this project calls.
package kd.bos.form;

/** Names the plug-in (of the parent form) that gets closedCallBack when a child form closes. */
public class CloseCallBack {
    private String className;
    private String actionId;

    public CloseCallBack() {
    }

    public CloseCallBack(Object plugin, String actionId) {
        this(plugin.getClass().getName(), actionId);
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
