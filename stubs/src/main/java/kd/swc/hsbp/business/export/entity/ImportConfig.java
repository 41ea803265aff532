// Stand-in for the platform class kd.swc.hsbp.business.export.entity.ImportConfig: only the members this project calls.
package kd.swc.hsbp.business.export.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImportConfig {
    public enum ImportType {
        Partial
    }

    private int maxRowCount;
    private ImportType importType;
    private String templateWarningInfo;
    private String modelName;
    private String templateFileName;
    private String templateCaption;
    private Set<String> mustInputFields = new HashSet<>();
    private Map<String, String> fieldAnnotation = new HashMap<>();
    private int headHeight;

    public int getMaxRowCount() {
        return maxRowCount;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public ImportType getImportType() {
        return importType;
    }

    public void setImportType(ImportType importType) {
        this.importType = importType;
    }

    public String getTemplateWarningInfo() {
        return templateWarningInfo;
    }

    public void setTemplateWarningInfo(String templateWarningInfo) {
        this.templateWarningInfo = templateWarningInfo;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public String getTemplateCaption() {
        return templateCaption;
    }

    public void setTemplateCaption(String templateCaption) {
        this.templateCaption = templateCaption;
    }

    public Set<String> getMustInputFields() {
        return mustInputFields;
    }

    public void setMustInputFields(Set<String> mustInputFields) {
        this.mustInputFields = mustInputFields;
    }

    public Map<String, String> getFieldAnnotation() {
        return fieldAnnotation;
    }

    public void setFieldAnnotation(Map<String, String> fieldAnnotation) {
        this.fieldAnnotation = fieldAnnotation;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }
}
