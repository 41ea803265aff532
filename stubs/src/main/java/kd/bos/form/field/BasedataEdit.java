// Stand-in for the platform class kd.bos.form.field.BasedataEdit: only the members this project calls.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private QFilter qFilter;

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (!beforeF7SelectListeners.contains(listener)) {
            beforeF7SelectListeners.add(listener);
        }
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    /**
     * The user opens the selection list (F7) of this field: the listeners may add filters or cancel.
     * Returns the event, whose custom filters and cancel flag the caller reads.
     */
    public BeforeF7SelectEvent beforeF7Select(IDataEntityProperty property, int row) {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, property, row);
        for (BeforeF7SelectListener listener : new ArrayList<>(beforeF7SelectListeners)) {
            listener.beforeF7Select(evt);
        }
        return evt;
    }
}
