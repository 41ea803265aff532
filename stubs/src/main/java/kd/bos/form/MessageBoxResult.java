// Stand-in for the platform enum kd.bos.form.MessageBoxResult: only the members this project calls.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel
}
