// Stand-in for the platform enum kd.bos.bill.BillOperationStatus: only the members this project calls.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
