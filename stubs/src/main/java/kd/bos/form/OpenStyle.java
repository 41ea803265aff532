// Stand-in for the platform class kd.bos.form.OpenStyle: only the members this project calls.
package kd.bos.form;

/** How a form opens: modal, in a new tab, inside a container of its parent (target key)... */
public class OpenStyle {
    private ShowType showType;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
