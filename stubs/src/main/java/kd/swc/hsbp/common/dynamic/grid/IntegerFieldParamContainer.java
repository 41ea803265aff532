// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.IntegerFieldParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.IntegerProp;
import kd.bos.metadata.form.control.EntryFieldAp;

public class IntegerFieldParamContainer extends FieldParamContainer {
    private String controlPropName;

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    @Override
    public DynamicProperty createProperty() {
        IntegerProp prop = new IntegerProp();
        prop.setName(getOrGenKey());
        return prop;
    }

    @Override
    protected void fillAp(EntryFieldAp ap) {
        ap.set("fieldtype", "integerfield");
        ap.set("controlpropname", controlPropName);
    }
}
