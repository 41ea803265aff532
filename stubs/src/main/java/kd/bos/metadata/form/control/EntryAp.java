// Stand-in for the platform class kd.bos.metadata.form.control.EntryAp: only the members this project calls.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.form.ControlAp;

/** An entry grid: its columns and how rows are shown. */
public class EntryAp extends ControlAp {
    private final List<EntryFieldAp> items = new ArrayList<>();

    public List<EntryFieldAp> getItems() {
        return items;
    }

    public void setShowSeq(boolean showSeq) {
        setProperty("showseq", showSeq);
    }

    public void setShowSelChexkbox(boolean showSelCheckbox) {
        setProperty("showselcheckbox", showSelCheckbox);
    }

    public void setMulti(boolean multi) {
        setProperty("multi", multi);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        List<Map<String, Object>> columns = new ArrayList<>();
        for (EntryFieldAp item : items) {
            columns.add(item.createControl());
        }
        map.put("items", columns);
        return map;
    }

    @Override
    protected Control newControl() {
        return new EntryGrid();
    }
}
