// Stand-in for the platform enum kd.bos.form.ShowType: only the members this project calls.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, Floating, InContainer, NonModal
}
