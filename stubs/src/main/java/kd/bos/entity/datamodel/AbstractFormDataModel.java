// Stand-in for the platform class kd.bos.entity.datamodel.AbstractFormDataModel: only the members this project calls.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The model behind a form: one data entity whose head fields and entry rows are read and written
 * by key. A value set outside beginInit/endInit that differs from the old one is reported to the
 * change listeners (the form's plug-ins) with its old and new value.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    private MainEntityType entityType;
    private DynamicObject dataEntity;
    private int initDepth;
    /** Field key to the entry holding it, learned from the rows created through this model. */
    private final Map<String, String> fieldEntries = new HashMap<>();
    private final List<Consumer<PropertyChangedArgs>> changeListeners = new ArrayList<>();

    public void setDataEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void addChangeListener(Consumer<PropertyChangedArgs> listener) {
        changeListeners.add(listener);
    }

    @Override
    public MainEntityType getDataEntityType() {
        if (entityType == null && dataEntity != null && dataEntity.getDataEntityType() instanceof MainEntityType) {
            entityType = (MainEntityType) dataEntity.getDataEntityType();
        }
        return entityType;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The includeEntry argument is ignored: the same object comes back either way, because in this
     * stub the entry rows always live inside the data entity. The platform uses the argument to
     * make sure every entry row is loaded into the object it returns.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        IDataEntityProperty property = null;
        if (dataEntity != null) {
            property = dataEntity.getDynamicObjectType().getProperty(key);
            DynamicObjectCollection entry = property == null ? entryOf(key) : null;
            if (entry != null) {
                property = entry.getDynamicObjectType().getProperty(key);
            }
        }
        if (property == null && getDataEntityType() != null) {
            property = getDataEntityType().getProperty(key);
        }
        return property;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity == null ? null : dataEntity.get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        if (rowIndex < 0) {
            return getValue(key);
        }
        DynamicObjectCollection entry = entryOf(key);
        return entry == null || rowIndex >= entry.size() ? null : entry.get(rowIndex).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    /**
     * In the platform, parentRowIndex picks the parent entry row that holds the sub-entry row to
     * set. This stub drops it and looks the field up only among the head's direct entries, so a
     * sub-entry field gets no row and setValue throws IllegalArgumentException.
     */
    @Override
    public void setValue(String key, Object value, int rowIndex, int parentRowIndex) {
        setValue(key, value, rowIndex);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject target = dataEntity;
        if (rowIndex >= 0) {
            DynamicObjectCollection entry = entryOf(key);
            if (entry == null || rowIndex >= entry.size()) {
                throw new IllegalArgumentException("No entry row " + rowIndex + " holds field " + key);
            }
            target = entry.get(rowIndex);
        }
        IDataEntityProperty property = getProperty(key);
        Object newValue = toFieldValue(property, value);
        Object oldValue = target.get(key);
        target.set(key, newValue);
        if (initDepth == 0 && !Objects.equals(oldValue, newValue)) {
            if (property == null) {
                TextProp textProp = new TextProp();
                textProp.setName(key);
                property = textProp;
            }
            PropertyChangedArgs args = new PropertyChangedArgs(this, property,
                new ChangeData[] {new ChangeData(rowIndex, target, oldValue, newValue)});
            for (Consumer<PropertyChangedArgs> listener : new ArrayList<>(changeListeners)) {
                listener.accept(args);
            }
        }
    }

    /** A base-data field set by primary key holds the referenced object, as the platform loads it. */
    private Object toFieldValue(IDataEntityProperty property, Object value) {
        if (value == null || value instanceof DynamicObject || !(property instanceof BasedataProp)) {
            return value;
        }
        String baseEntityId = ((BasedataProp) property).getBaseEntityId();
        if (baseEntityId == null) {
            return value;
        }
        Map<Object, DynamicObject> loaded = BusinessDataServiceHelper.loadFromCache(new Object[] {value}, baseEntityId);
        return loaded.isEmpty() ? null : loaded.values().iterator().next();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity == null ? null : dataEntity.getDynamicObjectCollection(entryKey);
    }

    /** Same as {@link #getEntryEntity(String)}; the platform keeps this name too. */
    public DynamicObjectCollection getEntityEntity(String entryKey) {
        return getEntryEntity(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        return entry == null ? 0 : entry.size();
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            entry.addNew();
            rows[i] = entry.size() - 1;
        }
        return rows;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] rows = new int[setter.getCount()];
        for (String field : setter.getFields()) {
            fieldEntries.put(field, entryKey);
        }
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = entry.addNew();
            rows[i] = entry.size() - 1;
            for (String field : setter.getFields()) {
                row.set(field, toFieldValue(entry.getDynamicObjectType().getProperty(field), setter.getValue(field, i)));
            }
        }
        return rows;
    }

    /** Removes the rows at these indexes (as they were before the call). */
    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size() && (i == sorted.length - 1 || sorted[i] != sorted[i + 1])) {
                entry.remove(sorted[i]);
            }
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        if (entry != null) {
            entry.clear();
        }
    }

    /** The rows live in the data entity itself, so there is no separate cache to bring up to date. */
    @Override
    public void updateEntryCache(DynamicObjectCollection entry) {
    }

    /** The model holds no copy besides the data entity, so there is nothing to refresh. */
    @Override
    public void updateCache() {
    }

    @Override
    public boolean isDataLoaded() {
        return dataEntity != null;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        if (initDepth > 0) {
            initDepth--;
        }
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return ServiceFactory.getService(serviceClass);
    }

    /** The entry whose rows hold this field: known from created rows, else the first entry row that has it. */
    private DynamicObjectCollection entryOf(String key) {
        if (dataEntity == null) {
            return null;
        }
        String entryKey = fieldEntries.get(key);
        if (entryKey != null) {
            return getEntryEntity(entryKey);
        }
        for (IDataEntityProperty property : dataEntity.getDynamicObjectType().getProperties()) {
            Object value = dataEntity.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entry = (DynamicObjectCollection) value;
                if (entry.getDynamicObjectType() != null && entry.getDynamicObjectType().getProperty(key) != null
                    || !entry.isEmpty() && entry.get(0).containsProperty(key)) {
                    return entry;
                }
            }
        }
        return null;
    }
}
