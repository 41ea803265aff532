// Stand-in for the platform interface kd.bos.form.control.events.ProgresssListener: only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventListener;

public interface ProgresssListener extends EventListener {
    default void onProgress(ProgressEvent evt) {
    }
}
