// Stand-in for the platform class kd.bos.form.field.TextEdit: only the members this project calls.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
