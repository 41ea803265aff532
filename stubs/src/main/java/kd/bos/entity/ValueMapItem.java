// Stand-in for the platform class kd.bos.entity.ValueMapItem: only the members this project calls.
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

/** One item of a combo field: its stored value and its display name; no item is hidden. */
public class ValueMapItem implements Serializable {
    private final String value;
    private final LocaleString name;

    public ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }

    public boolean isItemVisible() {
        return true;
    }
}
