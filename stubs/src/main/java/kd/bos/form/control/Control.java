// Stand-in for the platform class kd.bos.form.control.Control: only the members this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

/**
 * A control of a form, found by its key. A subclass records what a plug-in sets on it (text, url,
 * duration...) so that a caller can read it back ({@link #getProperty}).
 */
public class Control {
    protected String key;
    protected IFormView view;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    protected void record(String name, Object value) {
        properties.put(name, value);
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** A click from the client: every click listener gets an event whose source is this control. */
    public void click() {
        EventObject evt = new EventObject(this);
        for (ClickListener listener : new ArrayList<>(clickListeners)) {
            listener.click(evt);
        }
    }
}
