/*
 * Plain holder for one contrast property configuration: its id, number, name, object type id and
 * width. Every field starts null. width is kept as a String, so any unit handling or number
 * parsing happens in the code that reads it.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 对照属性配置
 */
public class ContrastPropConfigEntity {

    private Long id;

    private String number;

    private String name;

    private String objectTypeIId;

    private String width;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectTypeIId() {
        return objectTypeIId;
    }

    public void setObjectTypeIId(String objectTypeIId) {
        this.objectTypeIId = objectTypeIId;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
