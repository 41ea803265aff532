// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.TextAreaFieldParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.metadata.form.control.EntryFieldAp;

public class TextAreaFieldParamContainer extends TextFieldParamContainer {
    private int maxLength;
    private int editStyle;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setEditStyle(int editStyle) {
        this.editStyle = editStyle;
    }

    @Override
    protected void fillAp(EntryFieldAp ap) {
        super.fillAp(ap);
        ap.set("fieldtype", "textareafield");
        ap.set("maxlength", maxLength);
        ap.set("editstyle", editStyle);
    }
}
