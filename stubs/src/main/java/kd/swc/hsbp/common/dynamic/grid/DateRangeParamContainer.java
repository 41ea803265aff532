// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.DateRangeParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.metadata.form.control.EntryFieldAp;

/** A date-range column backed by a start-date and an end-date field. */
public class DateRangeParamContainer extends FieldParamContainer {
    private String startDateFieldKey;
    private String endDateFieldKey;

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }

    @Override
    protected void fillAp(EntryFieldAp ap) {
        ap.set("fieldtype", "daterangefield");
        ap.set("startdatefieldkey", startDateFieldKey);
        ap.set("enddatefieldkey", endDateFieldKey);
    }
}
