// Stand-in for the platform class kd.bos.form.events.OnGetControlArgs: only the members this project calls.
package kd.bos.form.events;

import java.util.EventObject;

/** A control was asked for by key. */
public class OnGetControlArgs extends EventObject {
    private final String key;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
