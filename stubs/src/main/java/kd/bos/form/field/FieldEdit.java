// Stand-in for the platform class kd.bos.form.field.FieldEdit: only the members this project calls.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** An edit control bound to a field of the model, on the head or in an entry. */
public class FieldEdit extends Control {
    private String entryKey;
    private String entryControlKey;

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryControlKey() {
        return entryControlKey;
    }

    public void setEntryControlKey(String entryControlKey) {
        this.entryControlKey = entryControlKey;
    }

    public void setMustInput(boolean mustInput) {
        record("mustinput", mustInput);
    }

    public boolean isMustInput() {
        return Boolean.TRUE.equals(getProperty("mustinput"));
    }

    /** Visibility of the field in the given form states (e.g. "new,edit"). */
    public void setVisible(String states, boolean visible) {
        record("visible", visible);
        record("visiblestates", states);
        if (view != null) {
            view.setVisible(visible, key);
        }
    }
}
