// Stand-in for the platform class kd.bos.bill.BillShowParameter: only the members this project calls.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Shows a bill form; with a primary key the stored bill is loaded into the form. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
