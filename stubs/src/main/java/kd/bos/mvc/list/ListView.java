// Stand-in for the platform class kd.bos.mvc.list.ListView: only the members this project calls, plus the host's event entry points.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A shown list over the stored objects of its entity (the bill form id). On opening, and on the
 * refresh operation, the list plug-ins add filters (setFilter) and may hand in a data provider
 * (beforeCreateListDataProvider); the provider's rows are what the list shows. The user selects
 * rows ({@link #selectRows}) and clicks hyperlinks ({@link #billListHyperLinkClick}).
 */
public class ListView extends FormView implements IListView {
    private DynamicObjectCollection rows;
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow focusRow;

    public ListView(ListShowParameter parameter) {
        super(parameter);
    }

    @Override
    public String getBillFormId() {
        String billFormId = ((ListShowParameter) parameter).getBillFormId();
        return billFormId == null ? parameter.getFormId() : billFormId;
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    /** A list's plug-ins are those of its form and those registered for its bill form. */
    @Override
    public void open() {
        String billFormId = getBillFormId();
        List<String> configured = parameter.getFormConfig().getPlugins();
        if (!billFormId.equals(parameter.getFormId())) {
            for (String className : kd.bos.host.PlugInRegistry.formPlugIns(billFormId)) {
                if (!configured.contains(className)) {
                    configured.add(className);
                }
            }
        }
        super.open();
    }

    /** A list has no data entity of its own: it queries its rows. */
    @Override
    protected void loadData() {
        refresh();
    }

    @Override
    protected void refresh() {
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        forEachPlugin(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(filterEvent);
            }
        });
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        filters.addAll(filterEvent.getCustomQFilters());
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        forEachPlugin(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).beforeCreateListDataProvider(providerArgs);
            }
        });
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
            : providerArgs.getListDataProvider();
        provider.setEntityId(getBillFormId());
        provider.setFilters(filters);
        rows = provider.getData(0, Integer.MAX_VALUE);
    }

    /** The rows the list shows. */
    public DynamicObjectCollection getRows() {
        return rows;
    }

    /** The user ticks the rows with these primary keys; the last one gets the focus. */
    public void selectRows(Object... pkValues) {
        selectedRows = new ListSelectedRowCollection();
        for (Object pk : pkValues) {
            selectedRows.add(new ListSelectedRow(pk));
        }
        focusRow = selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1);
    }

    /**
     * The user clicks a hyperlink field in the row of this object (and entry row, or null). Unless a
     * plug-in cancels, the object opens in its bill form.
     */
    public void billListHyperLinkClick(String fieldName, Object pkValue, Object entryPkValue) {
        focusRow = new ListSelectedRow(pkValue);
        focusRow.setEntryPrimaryKeyValue(entryPkValue);
        int rowIndex = -1;
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (String.valueOf(rows.get(i).getPkValue()).equals(String.valueOf(pkValue))) {
                rowIndex = i;
            }
        }
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(this, fieldName, rowIndex));
        forEachPlugin(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).billListHyperLinkClick(args);
            }
        });
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(pkValue);
            bill.setStatus(OperationStatus.VIEW);
            bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showForm(bill);
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRow;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRow == null ? null : focusRow.getPrimaryKeyValue();
    }

    /** An operation of a list works on the stored objects of the selected rows. */
    @Override
    protected DynamicObject[] operationData() {
        Object[] pks = selectedRows.getPrimaryKeyValues();
        if (pks.length == 0) {
            return new DynamicObject[0];
        }
        return BusinessDataServiceHelper.loadFromCache(pks, getBillFormId()).values().toArray(new DynamicObject[0]);
    }
}
