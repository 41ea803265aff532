// Stand-in for the platform class kd.bos.list.BillList: only the members this project calls.
package kd.bos.list;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A list control inside a form: it shows the stored objects of its entity; the client selects some
 * of them ({@link #selectRows}).
 */
public class BillList extends kd.bos.form.control.Control {
    private String billFormId;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects the rows with these primary keys, as the user would by ticking them. */
    public void selectRows(Object... pkValues) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pkValues) {
            rows.add(new ListSelectedRow(pk));
        }
        this.selectedRows = rows;
    }

    /** Every row the list currently shows: the stored objects of its entity. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        if (billFormId == null) {
            return rows;
        }
        for (DynamicObject row : QueryServiceHelper.query(billFormId, "id", new QFilter[0])) {
            rows.add(new ListSelectedRow(row.get("id")));
        }
        return rows;
    }
}
