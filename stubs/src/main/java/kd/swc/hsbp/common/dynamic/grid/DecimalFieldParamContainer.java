// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DecimalProp;
import kd.bos.metadata.form.control.EntryFieldAp;

public class DecimalFieldParamContainer extends FieldParamContainer {
    private int precision;
    private int scale;
    private boolean enableNull;
    private boolean zeroShow;
    private String dataScope;

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setEnableNull(boolean enableNull) {
        this.enableNull = enableNull;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    @Override
    public DynamicProperty createProperty() {
        DecimalProp prop = newDecimalProp();
        prop.setName(getOrGenKey());
        prop.setPrecision(precision);
        prop.setScale(scale);
        prop.setEnableNull(enableNull);
        prop.setZeroShow(zeroShow);
        return prop;
    }

    protected DecimalProp newDecimalProp() {
        return new DecimalProp();
    }

    @Override
    protected void fillAp(EntryFieldAp ap) {
        ap.set("fieldtype", "decimalfield");
        ap.set("precision", precision);
        ap.set("scale", scale);
        ap.set("enablenull", enableNull);
        ap.set("zeroshow", zeroShow);
        ap.set("datascope", dataScope);
    }
}
