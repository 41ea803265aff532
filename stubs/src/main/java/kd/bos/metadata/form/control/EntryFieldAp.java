// Stand-in for the platform class kd.bos.metadata.form.control.EntryFieldAp: only the members this project calls.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.ControlAp;

/** A column of an entry grid (or, with items, a column group). */
public class EntryFieldAp extends ControlAp {
    private final List<EntryFieldAp> items = new ArrayList<>();

    /** Set a design property by name (field type, hidden, back color...). */
    public void set(String name, Object value) {
        setProperty(name, value);
    }

    public List<EntryFieldAp> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        if (!items.isEmpty()) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (EntryFieldAp item : items) {
                children.add(item.createControl());
            }
            map.put("items", children);
        }
        return map;
    }

    @Override
    protected Control newControl() {
        return new FieldEdit();
    }
}
