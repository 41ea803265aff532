// Stand-in for the platform interface kd.bos.form.field.events.BeforeF7SelectListener: only the members this project calls.
package kd.bos.form.field.events;

import java.util.EventListener;

public interface BeforeF7SelectListener extends EventListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
