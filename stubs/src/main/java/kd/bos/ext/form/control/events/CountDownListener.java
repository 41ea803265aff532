// Stand-in for the platform interface kd.bos.ext.form.control.events.CountDownListener: only the members this project calls.
package kd.bos.ext.form.control.events;

import java.util.EventListener;

public interface CountDownListener extends EventListener {
    default void onCountDownEnd(CountDownEvent evt) {
    }
}
