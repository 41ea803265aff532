// Stand-in for the platform class kd.bos.ext.form.control.events.CountDownEvent: only the members this project calls.
package kd.bos.ext.form.control.events;

import java.util.EventObject;

/** A count-down control reached zero; the source is the control. */
public class CountDownEvent extends EventObject {
    public CountDownEvent(Object source) {
        super(source);
    }
}
