/*
 * Serializable record of one field's change during a refresh of a candidate salary-setting
 * application. The field code and name are fixed at construction. The change flag stays false and
 * both values stay null until the setters are called. toString prints all five fields.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh.entity;

import java.io.Serializable;

/**
 * 候选人定薪申请单刷新时，单个字段的变化信息
 */
public class FieldChangeInfo implements Serializable {

    private static final long serialVersionUID = -3120955183640745372L;

    //字段编码
    private String fieldCode;
    //字段名称
    private String fieldName;
    //是否变化
    private boolean isChange = false;
    //原始值（展示值）
    private String oldValue;
    //新值（展示值）
    private String newValue;

    /**
     * Only code and name are required, so a change can be registered before its values are known.
     */
    public FieldChangeInfo(String fieldCode, String fieldName) {
        this.fieldCode = fieldCode;
        this.fieldName = fieldName;
    }

    public String getFieldCode() {
        return fieldCode;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        return "FieldChangeInfo{" + "fieldCode='" + fieldCode + '\'' + ", fieldName='" + fieldName + '\''
            + ", isChange=" + isChange + ", oldValue='" + oldValue + '\'' + ", newValue='" + newValue + '\'' + '}';
    }
}
