// Stand-in for the platform class kd.bos.form.control.Label: only the members this project calls.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        record("text", text);
    }

    public String getText() {
        return (String) getProperty("text");
    }
}
