// Stand-in for the platform enum kd.bos.form.ConfirmTypes: only the members this project calls.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
