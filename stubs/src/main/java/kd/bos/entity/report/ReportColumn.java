// Stand-in for the platform class kd.bos.entity.report.ReportColumn: only the members this project calls.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DecimalProp;

/** One report column: field key and type, caption, width, style and display options. */
public class ReportColumn extends AbstractReportColumn {
    private String fieldType;
    private LocaleString width;
    private ColumnStyle style;
    private boolean zeroShow;
    private boolean noDisplayScaleZero;
    private boolean hide;
    private boolean hideSingleColumnRow = true;
    private boolean freeze;
    private String currencyField;
    private String displayProp;
    private String entityId;
    private IDataEntityProperty fieldProperty;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
        this.fieldProperty = null;
    }

    /** The field property behind the column, made for its type: amount and decimal columns have one. */
    public IDataEntityProperty getFieldProperty() {
        if (fieldProperty == null) {
            if ("amount".equals(fieldType)) {
                fieldProperty = new AmountProp();
            } else if ("decimal".equals(fieldType)) {
                fieldProperty = new DecimalProp();
            }
        }
        return fieldProperty;
    }

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public ColumnStyle getStyle() {
        return style;
    }

    public void setStyle(ColumnStyle style) {
        this.style = style;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isHideSingleColumnRow() {
        return hideSingleColumnRow;
    }

    public void setHideSingleColumnRow(boolean hideSingleColumnRow) {
        this.hideSingleColumnRow = hideSingleColumnRow;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public String getCurrencyField() {
        return currencyField;
    }

    public void setCurrencyField(String currencyField) {
        this.currencyField = currencyField;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
