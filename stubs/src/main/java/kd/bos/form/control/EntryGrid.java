// Stand-in for the platform class kd.bos.form.control.EntryGrid: only the members this project calls.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EntryGrid extends Control {

    /** The number of rows the grid shows: the rows of the entry of its key (not public, read by reflection). */
    int getRowCount() {
        return view.getModel().getEntryRowCount(key);
    }

    /** The rows from start on, at most count of them (not public, read by reflection). */
    DynamicObject[] getEntryDataDbEntities(int start, int count) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(key);
        return rows.subList(start, Math.min(rows.size(), start + count)).toArray(new DynamicObject[0]);
    }
}
