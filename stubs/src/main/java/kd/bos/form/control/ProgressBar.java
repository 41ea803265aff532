// Stand-in for the platform class kd.bos.form.control.ProgressBar: only the members this project calls.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> listeners = new ArrayList<>();

    public void addProgressListener(ProgresssListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        record("started", Boolean.TRUE);
    }

    /** One poll of the client: the listeners fill in the progress, which is recorded and returned. */
    public int progress() {
        ProgressEvent evt = new ProgressEvent(this);
        for (ProgresssListener listener : new ArrayList<>(listeners)) {
            listener.onProgress(evt);
        }
        record("progress", evt.getProgress());
        return evt.getProgress();
    }
}
