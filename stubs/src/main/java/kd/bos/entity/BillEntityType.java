// Stand-in for the platform class kd.bos.entity.BillEntityType: only the members this project calls.
package kd.bos.entity;

/** The type of a bill entity; its number property is "billno". */
public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return "billno";
    }
}
