/*
 * Describes one selectable query field: its code, display name, type, dimension flag, width,
 * alignment, alias and the resource ID used to localize its name. newDim builds a dimension column
 * by passing "1" as the flag, while the constructor takes the flag as given.
 * getSelectFieldLocalName passes selectFieldName, resourceID and systemType to
 * ResManager.loadKDString to get the caption for display, so all three affect the result.
 * systemType is not a constructor argument and keeps its default unless setSystemType is called.
 */
package kd.swc.hcdm.business.report.entity;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 查询字段信息
 */
public class QueryColumnEntity implements Serializable {

    /**
     * Fixed stream version; changing it breaks deserialization of earlier serialized instances.
     */
    private static final long serialVersionUID = 6775908712560803151L;

    private String selectField;
    private String selectFieldName;
    private String fieldType;
    /**
     * Kept as a String flag; newDim always stores "1", and any other value comes unchanged from
     * the constructor's caller.
     */
    private String isDimension;
    private int columnWidth;
    private String alignment;
    private String fieldAlias;
    private String resourceID;
    /**
     * Used only as the third argument to ResManager.loadKDString in getSelectFieldLocalName.
     */
    private  String systemType="swc-hsas-business";

    /**
     * Sets every field except systemType, which keeps its initializer value.
     */
    public QueryColumnEntity(String selectField, String selectFieldName, String fieldType, String isDimension, int columnWidth, String alignment, String fieldAlias, String resourceID) {
        this.selectField = selectField;
        this.selectFieldName = selectFieldName;
        this.fieldType = fieldType;
        this.isDimension = isDimension;
        this.columnWidth = columnWidth;
        this.alignment = alignment;
        this.fieldAlias = fieldAlias;
        this.resourceID = resourceID;
    }

    /**
     * Same as the constructor with isDimension fixed to "1"; it takes one argument fewer.
     */
    public static QueryColumnEntity newDim(String selectField, String selectFieldName, String fieldType, int columnWidth, String alignment, String fieldAlias, String resourceID){
        return new QueryColumnEntity(selectField, selectFieldName, fieldType, "1", columnWidth, alignment, fieldAlias, resourceID);
    }

    /**
     * Looks up the localized name each time it is called, using the current selectFieldName,
     * resourceID and systemType, so setter changes take effect on the next call.
     */
    public String getSelectFieldLocalName() {
        return ResManager.loadKDString(selectFieldName, resourceID, systemType);
    }

    public String getSelectField() {
        return selectField;
    }

    public void setSelectField(String selectField) {
        this.selectField = selectField;
    }

    public String getSelectFieldName() {
        return selectFieldName;
    }

    public void setSelectFieldName(String selectFieldName) {
        this.selectFieldName = selectFieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getIsDimension() {
        return isDimension;
    }

    public void setIsDimension(String isDimension) {
        this.isDimension = isDimension;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}
