// Stand-in for the platform enum kd.bos.bill.OperationStatus: only the members this project calls.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
