// Stand-in for the platform class kd.bos.form.control.Button: only the members this project calls.
package kd.bos.form.control;

public class Button extends Control {
}
