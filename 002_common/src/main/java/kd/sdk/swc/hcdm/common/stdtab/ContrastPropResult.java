/*
 * Flat form of a contrast property. It holds the config's id, number, name and object type id next
 * to the property's position, whereas ContrastPropEntity nests a ContrastPropConfigEntity instead.
 * Reference fields start null, propIndex starts at 0, and nothing here links the object back to an
 * entity.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准表引用的对照属性
 */
public class ContrastPropResult {

    private Long propConfigId;

    private String number;

    private String name;

    private String objectTypeIId;

    private int propIndex;

    public Long getPropConfigId() {
        return propConfigId;
    }

    public void setPropConfigId(Long propConfigId) {
        this.propConfigId = propConfigId;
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

    public int getPropIndex() {
        return propIndex;
    }

    public void setPropIndex(int propIndex) {
        this.propIndex = propIndex;
    }
}
