// Stand-in for the platform class kd.bos.form.MobileFormShowParameter: only the members this project calls.
package kd.bos.form;

/** Show parameter of a form for the mobile client. */
public class MobileFormShowParameter extends FormShowParameter {
}
