// Stand-in for the platform class kd.bos.form.field.MulBasedataEdit: only the members this project calls.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
    public void setF7BatchFill(boolean batchFill) {
        record("f7batchfill", batchFill);
    }

    public void setF7MultipleSelect(boolean multipleSelect) {
        record("f7multipleselect", multipleSelect);
    }
}
