/*
 * Represents one node of a contrast data tree. Each node carries its own identity, its parent's
 * identity, the property config and value it stands for, a label, its row and sub positions, and a
 * list of child nodes. The tree is recorded twice, once through the children list and once through
 * contrastParentIdentity. Nothing in the class keeps these two in step, so code that moves a node
 * must update both.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版对照数据的一个节点（薪等节点下挂薪档节点）
 */
public class ContrastDataEntity {

    /**
     * Primitive long, so an unset identity reads as 0.
     */
    private long contrastIdentity;

    /**
     * Also primitive; it reads 0 until set, the same value as an unset identity.
     */
    private long contrastParentIdentity;

    private Long contrastPropConfId;

    /**
     * Boxed Long, unlike the identities, so it can be null.
     */
    private Long contrastPropValue;

    private ContrastPropLabelEnum contrastPropLabelEnum;

    private int rowIndex;

    private int subIndex;

    /**
     * Starts as an empty list, so getChildren returns null only after setChildren(null). The
     * capacity of 10 only sizes the backing array.
     */
    private List<ContrastDataEntity> children = new ArrayList<>(10);

    public long getContrastIdentity() {
        return contrastIdentity;
    }

    public void setContrastIdentity(long contrastIdentity) {
        this.contrastIdentity = contrastIdentity;
    }

    public long getContrastParentIdentity() {
        return contrastParentIdentity;
    }

    public void setContrastParentIdentity(long contrastParentIdentity) {
        this.contrastParentIdentity = contrastParentIdentity;
    }

    public Long getContrastPropConfId() {
        return contrastPropConfId;
    }

    public void setContrastPropConfId(Long contrastPropConfId) {
        this.contrastPropConfId = contrastPropConfId;
    }

    public Long getContrastPropValue() {
        return contrastPropValue;
    }

    public void setContrastPropValue(Long contrastPropValue) {
        this.contrastPropValue = contrastPropValue;
    }

    public ContrastPropLabelEnum getContrastPropLabelEnum() {
        return contrastPropLabelEnum;
    }

    public void setContrastPropLabelEnum(ContrastPropLabelEnum contrastPropLabelEnum) {
        this.contrastPropLabelEnum = contrastPropLabelEnum;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    public List<ContrastDataEntity> getChildren() {
        return children;
    }

    public void setChildren(List<ContrastDataEntity> children) {
        this.children = children;
    }
}
