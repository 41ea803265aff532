// Stand-in for the platform class kd.bos.entity.property.DecimalProp: only the members this project calls.
package kd.bos.entity.property;

import java.math.RoundingMode;

/** A decimal field with its precision and scale; no value range is declared. */
public class DecimalProp extends FieldProp {
    private int precision = 23;
    private int scale = 10;
    private Object defaultValue;
    private boolean enableNull;
    private boolean zeroShow;

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Always null in this stub, so no value range ever comes back; the platform's decimal property
     * returns the range configured for the field.
     */
    public String getDataScope() {
        return null;
    }

    public RoundingMode getRoundingMode() {
        return RoundingMode.HALF_UP;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isEnableNull() {
        return enableNull;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }
}
