/*
 * Mutable parameter object for building a dynamic field edit control: the field key, the key of
 * the entry it sits in and the form view. Callers set all three through the setters before passing
 * it on.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import kd.bos.form.IFormView;

/**
 * 生成动态字段编辑控件的参数
 */
public class FieldEditGenerationParam {

    private String key;

    private String entryKey;

    private IFormView formView;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }
}
