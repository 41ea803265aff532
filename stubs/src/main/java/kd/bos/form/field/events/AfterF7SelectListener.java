// Stand-in for the platform interface kd.bos.form.field.events.AfterF7SelectListener: only the members this project calls.
package kd.bos.form.field.events;

import java.util.EventListener;

public interface AfterF7SelectListener extends EventListener {
}
