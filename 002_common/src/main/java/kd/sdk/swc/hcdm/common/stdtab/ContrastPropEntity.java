/*
 * Links a standard table to one contrast property by config id and position, and can also hold the
 * full config object. propConfigId and the id inside propConfigEntity are set separately and are
 * not kept equal here. ContrastRowDataEntity uses propConfigId as its map key.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准表引用的一个对照属性
 */
public class ContrastPropEntity {

    private Long propConfigId;

    private int propIndex;

    private ContrastPropConfigEntity propConfigEntity;

    public Long getPropConfigId() {
        return propConfigId;
    }

    public void setPropConfigId(Long propConfigId) {
        this.propConfigId = propConfigId;
    }

    public int getPropIndex() {
        return propIndex;
    }

    public void setPropIndex(int propIndex) {
        this.propIndex = propIndex;
    }

    public ContrastPropConfigEntity getPropConfigEntity() {
        return propConfigEntity;
    }

    public void setPropConfigEntity(ContrastPropConfigEntity propConfigEntity) {
        this.propConfigEntity = propConfigEntity;
    }
}
