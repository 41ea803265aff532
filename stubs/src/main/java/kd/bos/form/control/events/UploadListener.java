// Stand-in for the platform interface kd.bos.form.control.events.UploadListener: only the members this project calls.
package kd.bos.form.control.events;

import java.util.EventListener;

public interface UploadListener extends EventListener {
    default void upload(UploadEvent evt) {
    }
}
