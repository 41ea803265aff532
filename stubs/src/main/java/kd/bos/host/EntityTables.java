// Part of the stand-in host: the entity metadata file (standing for the platform's metadata) and the one database behind the data store and the SQL.
package kd.bos.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

/**
 * The entity metadata in every {@value #FILE} on the class path: an entity's kind, table and display
 * name ({@code <entity>=<kind>|<table>|<name>}, kind entity, bill or basedata) and its properties
 * ({@code <entity>.<property>=<kind>|<column>|<referenced entity>|<name>[|<display property>]}, a
 * combo's fifth field its items, {@code <value>:<name>;...}; an
 * entry's properties as {@code <entity>.<entry>.<property>}, the entry's own line naming its table; a
 * sub-entry's as {@code <entity>.<entry>.<subentry>.<property>}). A column may name another table of
 * the same key ({@code T_X_A.FCOL}). {@code <entity>=<other entity>}: another name of that entity's bill.
 * <p>
 * The data store and the SQL tables are one database: a save or delete of an entity with a table
 * writes its rows (key FID, entry rows FENTRYID and FID, sub-entry rows FDETAILID and FENTRYID), and a
 * statement that writes such a table is read back into the stored objects.
 */
public final class EntityTables {
    public static final String FILE = "kd-entities.properties";
    private static final Pattern WRITE = Pattern.compile(
            "(?is)^\\s*(update|insert\\s+into|delete\\s+from|delete|merge\\s+into)\\s+([A-Za-z0-9_]+).*");
    private static Map<String, String[]> lines;
    private static final Map<String, Set<String>> COLUMNS = new HashMap<>();

    private EntityTables() {
    }

    private static synchronized Map<String, String[]> lines() {
        if (lines == null) {
            lines = new LinkedHashMap<>();
            try {
                Enumeration<URL> files = EntityTables.class.getClassLoader().getResources(FILE);
                while (files.hasMoreElements()) {
                    try (BufferedReader in = new BufferedReader(
                            new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
                        for (String line = in.readLine(); line != null; line = in.readLine()) {
                            int eq = line.indexOf('=');
                            if (!line.trim().startsWith("#") && eq > 0) {
                                lines.put(line.substring(0, eq).trim(), (line.substring(eq + 1) + "||||").split("\\|", -1));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return lines;
    }

    /** The type of an entity as the metadata declares it, or a plain one with the names seen. */
    static MainEntityType type(String entity) {
        String base = base(entity);
        String[] head = lines().get(base);
        if (head == null) {
            return new MainEntityType(entity);
        }
        MainEntityType type = "basedata".equals(head[0]) ? new BasedataEntityType(entity)
                : "bill".equals(head[0]) ? new BillEntityType(entity) : new MainEntityType(entity);
        if (!head[1].isEmpty()) {
            type.setAlias(head[1]);
        }
        if (!head[2].isEmpty()) {
            type.setDisplayName(new LocaleString(head[2]));
        }
        for (Map.Entry<String, String[]> e : lines().entrySet()) {
            if (!e.getKey().startsWith(base + ".")) {
                continue;
            }
            String[] path = e.getKey().substring(base.length() + 1).split("\\.");
            DynamicObjectType owner = type;
            for (int i = 0; i < path.length - 1; i++) {
                owner = owner.entryType(path[i]);
            }
            DynamicProperty prop = property(e.getValue(), path[path.length - 1]);
            if (prop instanceof EntryProp) {
                owner.entryType(prop.getName()).setAlias(e.getValue()[1]);
            } else {
                owner.addProperty(prop);
            }
        }
        return type;
    }

    private static DynamicProperty property(String[] f, String name) {
        DynamicProperty prop;
        switch (f[0]) {
            case "entry":
                prop = new EntryProp(name, null);
                break;
            case "basedata":
                prop = new BasedataProp();
                ((BasedataProp) prop).setBaseEntityId(f[2]);
                if (!f[4].isEmpty()) {
                    ((BasedataProp) prop).setDisplayProp(f[4]);
                }
                break;
            case "mulbasedata":
                prop = new MulBasedataProp();
                ((MulBasedataProp) prop).setBaseEntityId(f[2]);
                break;
            case "decimal":
                prop = new DecimalProp();
                break;
            case "amount":
                prop = new AmountProp();
                break;
            case "integer":
                prop = new IntegerProp();
                break;
            case "date":
                prop = new DateProp();
                break;
            case "datetime":
                prop = new DateTimeProp();
                break;
            case "boolean":
                prop = new FieldProp();
                break;
            case "combo":
                prop = new ComboProp();
                for (String item : f[4].isEmpty() ? new String[0] : f[4].split(";")) {
                    String[] vn = item.split(":", 2);
                    ((ComboProp) prop).getComboItems().add(new ValueMapItem(vn[0], new LocaleString(vn[1])));
                }
                break;
            case "billstatus":
                prop = new BillStatusProp();
                break;
            default:
                prop = new TextProp();
        }
        prop.setName(name);
        prop.setAlias(f[1].isEmpty() ? null : f[1]);
        if (!f[3].isEmpty()) {
            prop.setDisplayName(new LocaleString(f[3]));
        }
        return prop;
    }

    // ---- the data store's objects in their tables ----

    /** Table of a column that names none: the owner's; by table, column to property. */
    private static Map<String, Map<String, DynamicProperty>> columns(DynamicObjectType owner) {
        Map<String, Map<String, DynamicProperty>> byTable = new LinkedHashMap<>();
        String own = owner.getAlias() == null ? "" : owner.getAlias().toUpperCase();
        if (!tableColumns(own).isEmpty()) {
            byTable.put(own, new LinkedHashMap<>());
        }
        for (IDataEntityProperty p : owner.getProperties()) {
            if (!(p instanceof DynamicProperty) || p instanceof EntryProp || p instanceof MulBasedataProp
                    || p.getAlias() == null || p.getAlias().equals(p.getName())) {
                continue;
            }
            String alias = p.getAlias().toUpperCase();
            int dot = alias.indexOf('.');
            String table = dot < 0 ? own : alias.substring(0, dot);
            String column = alias.substring(dot + 1);
            if (tableColumns(table).contains(column)) {
                byTable.computeIfAbsent(table, k -> new LinkedHashMap<>()).put(column, (DynamicProperty) p);
            }
        }
        return byTable;
    }

    /** The entity whose bill an entity is another name of ({@code <entity>=<entity>}), else the entity itself. */
    static String base(String entity) {
        String[] head = lines().get(entity);
        return head != null && lines().containsKey(head[0]) ? head[0] : entity;
    }

    static boolean declared(String entity) {
        return entity != null && lines().containsKey(entity);
    }

    private static List<EntryType> entries(DynamicObjectType type) {
        List<EntryType> result = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType() instanceof EntryType) {
                result.add((EntryType) ((EntryProp) p).getDynamicCollectionItemPropertyType());
            }
        }
        return result;
    }

    /** Writes a saved object's rows (and its entries' rows) into the tables its metadata names. */
    static void saved(String entity, DynamicObject obj) {
        if (!declared(entity)) {
            return;
        }
        MainEntityType type = MemoryStore.type(entity);
        SqlStore.withConnection(con -> {
            writeRows(con, type, obj, "FID", null, null);
            clearEntries(con, type, obj.getPkValue());
            for (EntryType entryType : entries(type)) {
                for (DynamicObject row : rows(obj, entryType)) {
                    writeRows(con, entryType, row, "FENTRYID", "FID", obj.getPkValue());
                    for (EntryType sub : entries(entryType)) {
                        for (DynamicObject subRow : rows(row, sub)) {
                            writeRows(con, sub, subRow, "FDETAILID", "FENTRYID", row.getPkValue());
                        }
                    }
                }
            }
            return null;
        });
    }

    private static Iterable<DynamicObject> rows(DynamicObject obj, EntryType entryType) {
        Object rows = obj.getValues().get(entryType.getName());
        return rows instanceof DynamicObjectCollection ? (DynamicObjectCollection) rows : Collections.emptyList();
    }

    /** Deletes the rows of an object's entries, and of their sub-entries (key FDETAILID, parent FENTRYID). */
    private static void clearEntries(Connection con, MainEntityType type, Object id) throws Exception {
        for (EntryType entryType : entries(type)) {
            for (EntryType sub : entries(entryType)) {
                for (String table : columns(sub).keySet()) {
                    update(con, "DELETE FROM " + table + " WHERE FENTRYID IN (SELECT FENTRYID FROM " + entryType.getAlias()
                            + " WHERE FID = ?)", MemoryStore.idOf(id));
                }
            }
            for (String table : columns(entryType).keySet()) {
                update(con, "DELETE FROM " + table + " WHERE FID = ?", MemoryStore.idOf(id));
            }
        }
    }

    private static void writeRows(Connection con, DynamicObjectType owner, DynamicObject obj, String key, String parentKey,
            Object parentId) throws Exception {
        for (Map.Entry<String, Map<String, DynamicProperty>> t : columns(owner).entrySet()) {
            List<String> cols = new ArrayList<>(Collections.singletonList(key));
            List<Object> values = new ArrayList<>(Collections.singletonList(MemoryStore.idOf(obj.getPkValue())));
            if (parentId != null && tableColumns(t.getKey()).contains(parentKey)) {
                cols.add(parentKey);
                values.add(MemoryStore.idOf(parentId));
            }
            for (Map.Entry<String, DynamicProperty> c : t.getValue().entrySet()) {
                Object value = toSql(obj.getValues().get(c.getValue().getName()));
                if (value != null && !cols.contains(c.getKey())) {
                    cols.add(c.getKey());
                    values.add(value);
                }
            }
            update(con, "DELETE FROM " + t.getKey() + " WHERE " + key + " = ?", values.get(0));
            update(con, "INSERT INTO " + t.getKey() + " (" + String.join(", ", cols) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(cols.size(), "?")) + ")", values.toArray());
        }
    }

    /** Deletes the rows of deleted objects (and of their entries). */
    static void deleted(String entity, Collection<?> ids) {
        if (!declared(entity) || ids.isEmpty()) {
            return;
        }
        MainEntityType type = MemoryStore.type(entity);
        SqlStore.withConnection(con -> {
            for (Object id : ids) {
                for (String table : columns(type).keySet()) {
                    update(con, "DELETE FROM " + table + " WHERE FID = ?", MemoryStore.idOf(id));
                }
                clearEntries(con, type, id);
            }
            return null;
        });
    }

    private static void update(Connection con, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /** A stored value as a column holds it: a reference as its id, as the code's SQL parameters are bound. */
    private static Object toSql(Object value) {
        return value instanceof DynamicObjectCollection ? null : SqlStore.param(MemoryStore.norm(value));
    }

    private static synchronized Set<String> tableColumns(String table) {
        return COLUMNS.computeIfAbsent(table, t -> SqlStore.withConnection(con -> {
            Set<String> cols = new HashSet<>();
            DatabaseMetaData md = con.getMetaData();
            try (ResultSet rs = md.getColumns(null, "PUBLIC", t, null)) {
                while (rs.next()) {
                    cols.add(rs.getString("COLUMN_NAME").toUpperCase());
                }
            }
            return cols;
        }));
    }

    // ---- what the code's SQL wrote, read back into the stored objects ----

    /** After a statement of the code's SQL: if it wrote a table of an entity, its objects take the rows. */
    static void written(String sql) {
        Matcher m = WRITE.matcher(sql);
        if (!m.matches()) {
            return;
        }
        String table = m.group(2).toUpperCase();
        boolean delete = m.group(1).toLowerCase().startsWith("delete");
        for (Map.Entry<String, String[]> e : lines().entrySet()) {
            if (e.getKey().indexOf('.') > 0 || !base(e.getKey()).equals(e.getKey())) {
                continue;
            }
            MainEntityType type = MemoryStore.type(e.getKey());
            if (columns(type).containsKey(table)) {
                read(e.getKey(), type, table, null, null, delete);
            }
            for (EntryType entryType : entries(type)) {
                if (columns(entryType).containsKey(table)) {
                    read(e.getKey(), entryType, table, entryType.getName(), null, delete);
                }
                for (EntryType sub : entries(entryType)) {
                    if (columns(sub).containsKey(table)) {
                        read(e.getKey(), sub, table, entryType.getName(), sub.getName(), delete);
                    }
                }
            }
        }
    }

    private static void read(String entity, DynamicObjectType owner, String table, String entry, String sub,
            boolean delete) {
        Map<String, DynamicProperty> cols = columns(owner).get(table);
        String key = entry == null ? "FID" : sub == null ? "FENTRYID" : "FDETAILID";
        List<Map<String, Object>> rows = SqlStore.withConnection(con -> {
            List<Map<String, Object>> result = new ArrayList<>();
            try (PreparedStatement ps = con.prepareStatement("SELECT * FROM " + table);
                    ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
                    }
                    result.add(row);
                }
            }
            return result;
        });
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> row : rows) {
            Object id = MemoryStore.idOf(row.get(key));
            ids.add(id);
            DynamicObject obj = entry == null ? MemoryStore.find(entity, id) : sub == null
                    ? entryRow(MemoryStore.find(entity, row.get("FID")), entry, id)
                    : entryRow(parentRow(entity, entry, row.get("FENTRYID")), sub, id);
            if (obj == null && entry == null) {
                obj = new DynamicObject(owner);
                obj.getValues().put("id", id);
                obj.getDataEntityState().setFromDatabase(true);
                MemoryStore.put(entity, obj);
            }
            if (obj != null) {
                for (Map.Entry<String, DynamicProperty> c : cols.entrySet()) {
                    Object value = row.get(c.getKey());
                    String name = c.getValue().getName();
                    if (!MemoryStore.eq(toSql(obj.getValues().get(name)), value)) {
                        obj.getValues().put(name, fromSql(owner, c.getValue(), value));
                    }
                }
            }
        }
        if (delete) {
            for (DynamicObject obj : MemoryStore.select(entity, null)) {
                if (entry == null && !ids.contains(MemoryStore.idOf(obj.getPkValue()))) {
                    MemoryStore.delete(entity, Collections.singletonList(obj.getPkValue()));
                } else if (sub == null && entry != null) {
                    obj.getDynamicObjectCollection(entry).removeIf(r -> !ids.contains(MemoryStore.idOf(r.getPkValue())));
                } else if (entry != null) {
                    obj.getDynamicObjectCollection(entry).forEach(parent -> parent.getDynamicObjectCollection(sub)
                            .removeIf(r -> !ids.contains(MemoryStore.idOf(r.getPkValue()))));
                }
            }
        }
    }

    /** The stored entry row of an entity with that id, or null. */
    private static DynamicObject parentRow(String entity, String entry, Object id) {
        for (DynamicObject obj : MemoryStore.select(entity, null)) {
            for (DynamicObject r : obj.getDynamicObjectCollection(entry)) {
                if (MemoryStore.idOf(id).equals(MemoryStore.idOf(r.getPkValue()))) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The parent's row with that id, or a new row added to the parent; null without a parent. */
    private static DynamicObject entryRow(DynamicObject parent, String entry, Object id) {
        if (parent == null) {
            return null;
        }
        DynamicObjectCollection rows = parent.getDynamicObjectCollection(entry);
        for (DynamicObject r : rows) {
            if (id.equals(MemoryStore.idOf(r.getPkValue()))) {
                return r;
            }
        }
        DynamicObject r = rows.addNew();
        r.getValues().put("id", id);
        return r;
    }

    private static Object fromSql(DynamicObjectType owner, DynamicProperty prop, Object value) {
        if (value == null) {
            return null;
        }
        if (prop instanceof BasedataProp) {
            long id = ((Number) value).longValue();
            return id == 0L ? null : MemoryStore.reference(owner, prop.getName(), id);
        }
        if (prop.getClass() == FieldProp.class) {
            return "1".equals(value.toString().trim());
        }
        if (prop instanceof DateTimeProp) {
            return new Date(((Date) value).getTime());
        }
        return value instanceof String && ((String) value).isBlank() ? "" : value;
    }
}
