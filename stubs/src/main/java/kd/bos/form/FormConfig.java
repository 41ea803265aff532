// Stand-in for the platform class kd.bos.form.FormConfig: only the members this project calls.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of a form: caption, model type, the entity it edits and its plug-ins (class
 * names). A plain bean, so its properties can be copied from one form's configuration to another.
 */
public class FormConfig {
    private String formId;
    private String caption;
    private String modelType;
    private String entityTypeId;
    private List<String> plugins = new ArrayList<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<String> plugins) {
        this.plugins = plugins == null ? new ArrayList<>() : new ArrayList<>(plugins);
    }
}
