// Stand-in for the platform class kd.bos.ext.form.control.CountDown: only the members this project calls.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.control.Control;

public class CountDown extends Control {
    private final List<CountDownListener> listeners = new ArrayList<>();

    public void addCountDownListener(CountDownListener listener) {
        listeners.add(listener);
    }

    public void setDuration(int seconds) {
        record("duration", seconds);
    }

    public int getDuration() {
        Object duration = getProperty("duration");
        return duration == null ? 0 : (Integer) duration;
    }

    /** The count-down reached zero on the client: every listener is told. */
    public void countDownEnd() {
        CountDownEvent evt = new CountDownEvent(this);
        for (CountDownListener listener : new ArrayList<>(listeners)) {
            listener.onCountDownEnd(evt);
        }
    }
}
