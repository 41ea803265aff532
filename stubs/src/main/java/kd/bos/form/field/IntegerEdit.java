// Stand-in for the platform class kd.bos.form.field.IntegerEdit: only the members this project calls.
package kd.bos.form.field;

public class IntegerEdit extends FieldEdit {
}
