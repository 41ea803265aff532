// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.metadata.form.control.EntryFieldAp;

public class TextFieldParamContainer extends FieldParamContainer {
    private boolean hyperlink;

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    @Override
    protected void fillAp(EntryFieldAp ap) {
        ap.set("fieldtype", "textfield");
        ap.set("hyperlink", hyperlink);
    }
}
