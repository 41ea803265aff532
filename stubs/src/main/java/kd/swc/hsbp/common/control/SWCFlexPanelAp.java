// Stand-in for the platform class kd.swc.hsbp.common.control.SWCFlexPanelAp: only the members this project calls.
package kd.swc.hsbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

/** A panel metadata made with a builder. */
public class SWCFlexPanelAp extends FlexPanelAp {
    public static class Builder {
        private final SWCFlexPanelAp panel = new SWCFlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
        }

        public FlexPanelAp build() {
            return panel;
        }
    }
}
