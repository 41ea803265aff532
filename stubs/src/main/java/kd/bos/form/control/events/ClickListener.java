// Stand-in for the platform interface kd.bos.form.control.events.ClickListener: only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventListener;
import java.util.EventObject;

public interface ClickListener extends EventListener {
    default void click(EventObject evt) {
    }
}
