/*
 * Indexes an entity's property collection by entry. For every entry property, each of its fields
 * is mapped to the entry's name. For every sub-entry found inside an entry, a table records the
 * sub-entry and each of its fields against both the parent entry and the sub-entry.
 * getCountryRefInfo builds all three pieces in a single pass and wraps them, together with the
 * original collection, in a new instance.
 */
package kd.swc.hcdm.business.country;

import com.google.common.collect.HashBasedTable;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.orm.util.CollectionUtils;

public class CountryRefInfo {

    /**
     * 这个表里面不要包含国家
     */
    private DataEntityPropertyCollection properties;
    /**
     * Field name to entry name, in scan order. If two entries contain a field with the same name,
     * the entry scanned later wins.
     */
    private Map<String, String> fieldAndEntityNameMap;
    /**
     * Row is a field or sub-entry name, column is the parent entry name, and value is the
     * sub-entry name.
     */
    private HashBasedTable<String, String, String> fieldAndSubEntityNameTable;

    public CountryRefInfo() {
    }

    public CountryRefInfo(DataEntityPropertyCollection properties,
                          Map<String, String> fieldAndEntityNameMap,
                          HashBasedTable<String, String, String> fieldAndSubEntityNameTable) {
        this.properties = properties;
        this.fieldAndEntityNameMap = fieldAndEntityNameMap;
        this.fieldAndSubEntityNameTable = fieldAndSubEntityNameTable;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void setProperties(DataEntityPropertyCollection properties) {
        this.properties = properties;
    }

    public Map<String, String> getFieldAndEntityNameMap() {
        return fieldAndEntityNameMap;
    }

    public void setFieldAndEntityNameMap(Map<String, String> fieldAndEntityNameMap) {
        this.fieldAndEntityNameMap = fieldAndEntityNameMap;
    }

    public HashBasedTable<String, String, String> getFieldAndSubEntityNameTable() {
        return fieldAndSubEntityNameTable;
    }

    public void setFieldAndSubEntityNameTable(HashBasedTable<String, String, String> fieldAndSubEntityNameTable) {
        this.fieldAndSubEntityNameTable = fieldAndSubEntityNameTable;
    }

    public static CountryRefInfo getCountryRefInfo(DataEntityPropertyCollection properties) {
        // An empty collection gives null rather than an empty info, so callers must check for
        // null.
        if (CollectionUtils.isEmpty(properties)) {
            return null;
        }
        Map<String, String> fieldAndEntityNameMap = new LinkedHashMap<>(16);
        HashBasedTable<String, String, String> fieldAndSubEntityNameTable = HashBasedTable.create(16, 16);
        // Only entry properties contribute. Plain top-level fields appear in neither the map nor
        // the table.
        for (IDataEntityProperty property : properties) {
            if (property instanceof EntryProp) {
                DataEntityPropertyCollection entityProps = ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperties();
                if (null != entityProps) {
                    // A sub-entry is itself a property of its entry, so its name is also mapped to
                    // the entry here.
                    entityProps.forEach(entityProp -> fieldAndEntityNameMap.put(entityProp.getName(), property.getName()));
                    for (IDataEntityProperty entityProp : entityProps) {
                        // Only one level of nesting is walked; sub-entries inside sub-entries are
                        // not scanned.
                        if (entityProp instanceof SubEntryProp) {
                            DataEntityPropertyCollection subEntityProps = ((EntryProp) entityProp).getDynamicCollectionItemPropertyType().getProperties();
                            // If any of these names or the nested collection is null, the whole
                            // sub-entry is skipped.
                            if (null != property.getName() && null != entityProp.getName() && null != subEntityProps) {
                                // Row = sub-entry name, column = parent entry name, value =
                                // sub-entry name again. The fields inside the sub-entry are
                                // recorded the same way, with the field name as row.
                                fieldAndSubEntityNameTable.put(entityProp.getName(), property.getName(), entityProp.getName());
                                for (IDataEntityProperty subEntityProp : subEntityProps) {
                                    if (null != subEntityProp.getName()) {
                                        // Example: entry "e1" holding sub-entry "s1" with field
                                        // "f" gives the cells (s1, e1) → s1 and (f, e1) → s1. If
                                        // another sub-entry of e1 also has a field named "f", the
                                        // later put replaces the value.
                                        fieldAndSubEntityNameTable.put(subEntityProp.getName(), property.getName(), entityProp.getName());
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // The property collection is stored as passed, not copied.
        return new CountryRefInfo(properties, fieldAndEntityNameMap, fieldAndSubEntityNameTable);
    }
}
