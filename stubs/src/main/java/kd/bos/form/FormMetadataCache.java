// Stand-in for the platform class kd.bos.form.FormMetadataCache: only the members this project calls.
package kd.bos.form;

import kd.bos.host.FormLayouts;
import kd.bos.host.PlugInRegistry;

public class FormMetadataCache {
    /**
     * The configuration of a form: its plug-ins from the registration file, its caption, model type
     * and entity from the form layout file (the entity defaults to the form id). A new object each
     * call, so a caller may change it.
     */
    public static FormConfig getFormConfig(String formId) {
        FormConfig config = new FormConfig();
        config.setFormId(formId);
        if (formId == null) {
            return config;
        }
        config.setPlugins(PlugInRegistry.formPlugIns(formId));
        config.setCaption(FormLayouts.get(formId, "caption"));
        String modelType = FormLayouts.get(formId, "modeltype");
        config.setModelType(modelType == null ? "dynamicform" : modelType);
        String entity = FormLayouts.get(formId, "entity");
        config.setEntityTypeId(entity == null ? formId : entity);
        return config;
    }
}
