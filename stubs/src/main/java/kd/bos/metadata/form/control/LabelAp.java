// Stand-in for the platform class kd.bos.metadata.form.control.LabelAp: only the members this project calls.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    /** A label showing this metadata's name. */
    @Override
    public Control buildRuntimeControl() {
        Label label = (Label) super.buildRuntimeControl();
        if (getName() != null) {
            label.setText(getName().getLocaleValue());
        }
        return label;
    }

    @Override
    protected Control newControl() {
        return new Label();
    }
}
