// Stand-in for the platform class kd.swc.hsbp.common.dynamic.grid.DateParamContainer: only the members this project calls.
package kd.swc.hsbp.common.dynamic.grid;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.DateProp;
import kd.bos.metadata.form.control.EntryFieldAp;

public class DateParamContainer extends FieldParamContainer {
    @Override
    public DynamicProperty createProperty() {
        DateProp prop = new DateProp();
        prop.setName(getOrGenKey());
        return prop;
    }

    @Override
    protected void fillAp(EntryFieldAp ap) {
        ap.set("fieldtype", "datefield");
    }
}
