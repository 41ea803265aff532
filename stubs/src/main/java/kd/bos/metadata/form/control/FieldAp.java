// Stand-in for the platform class kd.bos.metadata.form.control.FieldAp: only the members this project calls.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;

/** A field on a form's head; its edit control is bound to the model field of the same key. */
public class FieldAp extends ControlAp {
    private Object field;

    public void setField(TextField field) {
        this.field = field;
        setProperty("fieldtype", "TextField");
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
        setProperty("fireupdevt", fireUpdEvt);
    }

    @Override
    protected Control newControl() {
        return field instanceof TextField ? new TextEdit() : new FieldEdit();
    }
}
