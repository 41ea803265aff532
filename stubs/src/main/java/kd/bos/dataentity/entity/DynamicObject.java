// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: only the members this project calls.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.MemoryStore;

/** A map of property name to value plus its entity type; "id" is the primary key. */
public class DynamicObject implements Serializable {
    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();
    private Object parent;

    public DynamicObject() {
        this(new DynamicObjectType(null));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType(null) : type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** The "id" value; 0L while the object has none, as for a new object. */
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name);
    }

    /** The values held, by property name (used by the stand-in host). */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Unlike the platform class, which refuses a property its type does not define, this stub
     * accepts any name and adds it to the type through noteProperty.
     */
    public void set(String name, Object value) {
        values.put(name, value);
        if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).getParent() == null) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        type.noteProperty(name, value);
    }

    /**
     * The value of a property; a dotted name reads through references (and entries, first row).
     * An entry read before it was set gives an empty collection that stays on the object.
     */
    public Object get(String name) {
        // A name that was never set and is not an entry gives null here, where the platform class
        // throws for a property its type does not define.
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.indexOf('.') > 0 || name.endsWith("_id")) {
            return MemoryStore.read(this, name);
        }
        IDataEntityProperty prop = type.getProperties().get(name);
        if (prop instanceof ICollectionProperty) {
            return getDynamicObjectCollection(name);
        }
        return null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = name.indexOf('.') > 0 ? get(name) : values.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        IDataEntityProperty prop = type.getProperties().get(name);
        EntryType itemType = type.entryType(name);
        DynamicObjectCollection coll = prop instanceof MulBasedataProp
                ? new MulBasedataDynamicObjectCollection(itemType, this) : new DynamicObjectCollection(itemType, this);
        values.put(name, coll);
        type.noteProperty(name, coll);
        return coll;
    }

    /** A reference; one that holds only an id gives the stored object (or one with that id). */
    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null) {
            value = values.get(name + "_id");
        }
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        return MemoryStore.reference(type, name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        return value instanceof ILocaleString ? LocaleString.fromMap((ILocaleString) value).getLocaleValue()
                : value.toString();
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return value == null ? new LocaleString() : new LocaleString(value.toString());
    }

    public long getLong(String name) {
        Number n = number(get(name));
        return n == null ? 0L : n.longValue();
    }

    public int getInt(String name) {
        Number n = number(get(name));
        return n == null ? 0 : n.intValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        Number n = number(value);
        return n == null ? null : new BigDecimal(n.toString());
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    }

    private static Number number(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String s = value.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    @Override
    public String toString() {
        return (type.getName() == null ? "" : type.getName()) + values;
    }
}
