// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: only the members this project calls.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

/**
 * The type of a data object: its name (the entity number) and its properties. There are no
 * metadata files: the properties are the names seen on objects of the type, typed by their values.
 */
public class DynamicObjectType implements IDataEntityType, Cloneable, Serializable {
    private String name;
    private String alias;
    private LocaleString displayName;
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias == null ? name : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getExtendName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName == null ? new LocaleString(name) : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        IDataEntityProperty prop = properties.get(name);
        return prop instanceof DynamicProperty ? (DynamicProperty) prop : null;
    }

    public synchronized void addProperty(IDataEntityProperty prop) {
        if (prop instanceof DynamicProperty) {
            ((DynamicProperty) prop).setParent(this);
        }
        int index = properties.indexOf(properties.get(prop.getName()));
        if (index < 0) {
            properties.add(prop);
        } else {
            properties.set(index, prop);
        }
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        copy.properties.addAll(properties);
        return copy;
    }

    /** The item type of the entry (or multi-base-data field) of that name, made on first use. */
    public synchronized EntryType entryType(String entryName) {
        IDataEntityProperty prop = properties.get(entryName);
        DynamicObjectType itemType = prop instanceof DynamicCollectionProperty
                ? ((DynamicCollectionProperty) prop).getDynamicCollectionItemPropertyType() : null;
        if (itemType instanceof EntryType) {
            return (EntryType) itemType;
        }
        EntryType type = new EntryType(entryName);
        type.setParent(this);
        if (prop instanceof DynamicCollectionProperty) {
            ((DynamicCollectionProperty) prop).setItemType(type);
        } else {
            addProperty(new EntryProp(entryName, type));
        }
        return type;
    }

    /**
     * Records a property name seen with a value. A name first seen with an untyped value (null or
     * a number, e.g. an id) gets a plain property that a later typed value replaces; a property
     * that has a type already stays as it is.
     */
    public synchronized void noteProperty(String propName, Object value) {
        // The property class here follows the first typed value set for the name, not a designed
        // form, so checks on the property class see whatever value came first.
        IDataEntityProperty old = properties.get(propName);
        boolean upgrade = old == null || old.getClass() == DynamicSimpleProperty.class
                || old.getClass() == EntryProp.class && value instanceof MulBasedataDynamicObjectCollection;
        if (!upgrade) {
            return;
        }
        DynamicProperty prop;
        if (value instanceof DynamicObject) {
            prop = new BasedataProp(propName, ((DynamicObject) value).getDataEntityType());
        } else if (value instanceof DynamicObjectCollection) {
            DynamicObjectType itemType = ((DynamicObjectCollection) value).getDynamicObjectType();
            if (itemType.getName() == null) {
                itemType.setName(propName);
            }
            if (itemType instanceof EntryType && ((EntryType) itemType).getParent() == null) {
                ((EntryType) itemType).setParent(this);
            }
            prop = value instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataProp(propName, itemType) : new EntryProp(propName, itemType);
        } else if (value instanceof BigDecimal) {
            DecimalProp decimal = new DecimalProp();
            decimal.setScale(Math.max(0, ((BigDecimal) value).scale()));
            prop = decimal;
        } else if (value instanceof Date) {
            prop = new DateProp();
        } else if (value instanceof Integer) {
            prop = new IntegerProp();
        } else if (value instanceof String || value instanceof ILocaleString) {
            prop = new TextProp();
        } else if (value instanceof Boolean) {
            prop = new FieldProp();
        } else if (old == null) {
            prop = new DynamicSimpleProperty();
        } else {
            return;
        }
        prop.setName(propName);
        addProperty(prop);
    }
}
