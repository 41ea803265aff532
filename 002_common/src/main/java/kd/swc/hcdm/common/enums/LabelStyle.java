/*
 * Label styles, each mapped to the string value set on a label control.
 */
package kd.swc.hcdm.common.enums;

/**
 * 标签样式；value 是标签控件的样式值
 */
public enum LabelStyle {

    BLOCK("block");

    private final String value;

    LabelStyle(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
