// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.CurrencyFieldParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.metadata.form.control.EntryFieldAp;

/** The currency column of a grid (the form states in which it is visible: "" for none). */
public class CurrencyFieldParamContainer extends FieldParamContainer {
    private String visible;

    public void setVisible(String visible) {
        this.visible = visible;
    }

    @Override
    protected void fillAp(EntryFieldAp ap) {
        ap.set("fieldtype", "currencyfield");
        ap.set("visible", visible);
    }
}
