// Stand-in for the platform enum kd.bos.form.MessageTypes: only the members this project calls.
package kd.bos.form;

public enum MessageTypes {
    Default, Commit
}
