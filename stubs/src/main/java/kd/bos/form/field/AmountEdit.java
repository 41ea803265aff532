// Stand-in for the platform class kd.bos.form.field.AmountEdit: only the members this project calls.
package kd.bos.form.field;

public class AmountEdit extends DecimalEdit {
}
