// Stand-in for the platform enum kd.bos.form.MessageBoxOptions: only the members this project calls.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
