// Stand-in for the platform class kd.bos.form.field.DecimalEdit: only the members this project calls.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
