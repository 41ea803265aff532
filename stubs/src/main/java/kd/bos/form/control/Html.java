// Stand-in for the platform class kd.bos.form.control.Html: only the members this project calls.
package kd.bos.form.control;

public class Html extends Control {
    /** The platform's own spelling. */
    public void setConent(String content) {
        record("content", content);
    }

    public String getConent() {
        return (String) getProperty("content");
    }
}
