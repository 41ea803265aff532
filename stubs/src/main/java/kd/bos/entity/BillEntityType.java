// Stand-in for the platform class kd.bos.entity.BillEntityType: only the members this project calls.
package kd.bos.entity;

/** The type of a bill entity; its number property is "billno" unless a run sets another. */
public class BillEntityType extends MainEntityType {
    private String billNo = "billno";

    public BillEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
