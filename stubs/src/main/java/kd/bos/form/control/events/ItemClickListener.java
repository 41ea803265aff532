// Stand-in for the platform interface kd.bos.form.control.events.ItemClickListener: only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventListener;

public interface ItemClickListener extends EventListener {
    default void itemClick(ItemClickEvent evt) {
    }
}
