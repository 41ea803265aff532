// Stand-in for the platform class kd.bos.entity.report.AbstractReportColumn: only the members this project calls.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

/** A column (or column group) of a report: its key and caption. */
public abstract class AbstractReportColumn {
    private String fieldKey;
    private LocaleString caption;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
