/*
 * The three fields are set only in the constructor and have getters but no setters, so a different
 * default needs a new instance.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 显示设置的默认值：类型 item/rank、标识、值（1 显示，2 不显示）
 */
public class DisplayModeDefaultParam {

    private String type;

    private Long id;

    private int value;

    public DisplayModeDefaultParam(String type, Long id, int value) {
        this.type = type;
        this.id = id;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    public int getValue() {
        return value;
    }
}
