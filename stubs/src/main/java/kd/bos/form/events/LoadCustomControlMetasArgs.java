// Stand-in for the platform class kd.bos.form.events.LoadCustomControlMetasArgs: only the members this project calls.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * Plug-ins add control metadata here before the form is built; each item is a map whose "id" names
 * the control it describes (the view keeps it under that id).
 */
public class LoadCustomControlMetasArgs extends EventObject {
    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
