/*
 * Describes one check box in the display settings by a string id, a type string and a label name.
 * The id is a String here, while DisplayModeDefaultParam keys the same kind of setting by Long.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 显示设置里的一个复选框：类型 item/rank 和项目或薪档标识
 */
public class DisplayModeCheckBoxEntity {

    private String id;

    private String type;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
