// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.AmountFieldParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.metadata.form.control.EntryFieldAp;

/** An amount column, shown in the currency of its row's currency column. */
public class AmountFieldParamContainer extends DecimalFieldParamContainer {
    private String currencyFieldId;

    public void setCurrencyFieldId(String currencyFieldId) {
        this.currencyFieldId = currencyFieldId;
    }

    @Override
    protected DecimalProp newDecimalProp() {
        return new AmountProp();
    }

    @Override
    protected void fillAp(EntryFieldAp ap) {
        super.fillAp(ap);
        ap.set("fieldtype", "amountfield");
        ap.set("currencyfieldid", currencyFieldId);
    }
}
