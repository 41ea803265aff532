// Part of the stand-in host: the in-memory ORM store (entity number -> id -> object), its entity types, and QFilter evaluation.
package kd.bos.host;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * One store per JVM. Saving gives new objects and entry rows an id and keeps a copy; loading
 * returns copies, whose references read the referenced objects as stored now. Filters are
 * evaluated in memory over dotted paths through references (a referenced object is read as stored,
 * else as held) and entries (a condition on an entry field holds when a row matches, or the row bound to the
 * query row when the entry is selected). Unset values compare like the database's defaults: equal
 * to null, 0 and blank text.
 */
public final class MemoryStore {
    private static final Map<String, Map<Object, DynamicObject>> DATA = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private MemoryStore() {
    }

    /** Empties the store and forgets the entity types (for tests). */
    public static synchronized void clear() {
        DATA.clear();
        TYPES.clear();
    }

    /** The type of an entity number (one per JVM), made on first use. */
    public static synchronized MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, EntityTables::type);
    }

    /** Declares an entity type, e.g. a BasedataEntityType or one with declared properties. */
    public static synchronized void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** A new object of an entity: a bill status starts at its default, A (draft). */
    public static DynamicObject newObject(String entity) {
        DynamicObject obj = new DynamicObject(type(entity));
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof BillStatusProp) {
                obj.set(p.getName(), "A");
            }
        }
        return obj;
    }

    // ---- saving and loading ----

    /** Stores a copy of each object under its entity (or the given one) and returns the objects. */
    public static synchronized DynamicObject[] save(String entity, DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            assignIds(obj);
            String name = entity != null ? entity : obj.getDataEntityType().getName();
            if (obj.getDataEntityType() instanceof MainEntityType && !(obj.getDataEntityType() instanceof QueryEntityType)
                    && name.equals(obj.getDataEntityType().getName()) && !EntityTables.declared(name)) {
                TYPES.putIfAbsent(name, (MainEntityType) obj.getDataEntityType());
            }
            obj.getDataEntityState().setFromDatabase(true);
            put(name, copy(obj));
            EntityTables.saved(name, obj);
        }
        return objs;
    }

    /** Keeps the object itself under its entity and id. */
    static synchronized void put(String entity, DynamicObject obj) {
        DATA.computeIfAbsent(EntityTables.base(entity), k -> new LinkedHashMap<>()).put(key(obj.getPkValue()), obj);
    }

    /** The stored objects of an entity by id; another name of a bill (EntityTables.base) has the bill's. */
    private static Map<Object, DynamicObject> objects(String entity) {
        return DATA.getOrDefault(EntityTables.base(entity), Collections.emptyMap());
    }

    private static void assignIds(DynamicObject obj) {
        if (isBlankId(obj.getValues().get("id"))) {
            obj.set("id", ID.genLongId());
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(MemoryStore::assignIds);
            }
        }
    }

    private static boolean isBlankId(Object id) {
        return id == null || id instanceof Number && ((Number) id).longValue() == 0L
                || id instanceof String && (((String) id).isBlank() || "0".equals(id));
    }

    /** An id as the store keys it (a number as a long). */
    public static Object idOf(Object id) {
        return key(id);
    }

    private static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).matches("-?\\d+")) {
            return Long.valueOf((String) id);
        }
        return id instanceof DynamicObject ? key(((DynamicObject) id).getPkValue()) : id;
    }

    /** Removes the objects with those ids; returns how many there were. */
    public static synchronized int delete(String entity, Collection<?> ids) {
        Map<Object, DynamicObject> table = objects(entity);
        int count = 0;
        for (Object id : ids) {
            if (table.remove(key(id)) != null) {
                count++;
            }
        }
        EntityTables.deleted(entity, ids);
        return count;
    }

    /** The stored object itself (not a copy), or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        return id == null ? null : objects(entity).get(key(id));
    }

    /** Copies of the objects with those ids, in that order; unknown ids are left out. */
    public static synchronized List<DynamicObject> load(String entity, Object[] ids) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject obj = find(entity, id);
            if (obj != null) {
                result.add(loaded(entity, obj));
            }
        }
        return result;
    }

    /** Copies of the whole objects matching every filter, sorted by orderBy, at most top (top < 0: all). */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : select(entity, filters)) {
            result.add(loaded(entity, obj));
        }
        result.sort(order(orderBy, null));
        return top >= 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** The stored objects (not copies) matching every filter. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject obj : objects(entity).values()) {
            if (matches(obj, filters, null)) {
                result.add(obj);
            }
        }
        return result;
    }

    /** The entity numbers that hold objects. */
    public static synchronized List<String> entities() {
        return new ArrayList<>(DATA.keySet());
    }

    /**
     * Flat rows: one per object, or one per entry row (per combination) where entry fields are
     * selected. Columns are named as the select items are written ("a.b", or the alias after "as");
     * a reference column holds the referenced id.
     */
    public static synchronized DynamicObjectCollection query(String entity, String select, QFilter[] filters,
            String orderBy, int top) {
        QueryEntityType rowType = new QueryEntityType(entity);
        for (String item : select == null ? new String[0] : select.split(",")) {
            if (!item.isBlank()) {
                String[] parts = item.trim().split("(?i)\\s+as\\s+");
                rowType.getSelectFields().add(new QuerySelectField(parts[0].trim(), parts[parts.length - 1].trim()));
            }
        }
        List<Object[]> hits = new ArrayList<>();
        for (DynamicObject obj : objects(entity).values()) {
            for (Map<String, DynamicObject> bound : bindings(obj, rowType.getSelectFields())) {
                if (matches(obj, filters, bound)) {
                    hits.add(new Object[]{obj, bound});
                }
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            hits.sort((a, b) -> compareBy(orderBy, (DynamicObject) a[0], (DynamicObject) b[0], cast(a[1]), cast(b[1])));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Object[] hit : hits) {
            if (top >= 0 && rows.size() >= top) {
                break;
            }
            DynamicObject row = new DynamicObject(rowType);
            for (QuerySelectField field : rowType.getSelectFields()) {
                Object value = first(values((DynamicObject) hit[0], field.getFieldPath(), cast(hit[1])));
                row.set(field.getAlias(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                        : value instanceof DynamicObjectCollection ? null : value);
            }
            rows.add(row);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, DynamicObject> cast(Object bound) {
        return (Map<String, DynamicObject>) bound;
    }

    /** Every combination of entry rows for the entries that the select fields go through. */
    private static List<Map<String, DynamicObject>> bindings(DynamicObject obj, List<QuerySelectField> fields) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<>());
        List<String> done = new ArrayList<>();
        for (QuerySelectField field : fields) {
            String path = field.getFieldPath();
            int dot = path.indexOf('.');
            String head = dot < 0 ? path : path.substring(0, dot);
            if (dot < 0 || done.contains(head) || obj.getValues().containsKey(path) || !isCollection(obj, head)) {
                continue;
            }
            done.add(head);
            Object value = obj.getValues().get(head);
            List<DynamicObject> rows = value instanceof DynamicObjectCollection
                    ? (DynamicObjectCollection) value : Collections.emptyList();
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> bound : result) {
                for (DynamicObject row : rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                    Map<String, DynamicObject> more = new HashMap<>(bound);
                    more.put(head, row);
                    next.add(more);
                }
            }
            result = next;
        }
        return result;
    }

    private static boolean isCollection(DynamicObject obj, String name) {
        return obj.getValues().get(name) instanceof DynamicObjectCollection
                || obj.getDataEntityType().getProperty(name) instanceof ICollectionProperty;
    }

    // ---- copies and references ----

    /** A copy of a data object: entries are copied row by row, references one level deep. */
    public static DynamicObject copy(DynamicObject src) {
        return copy(src, src.getDataEntityType());
    }

    /** A copy of a stored object, of the entity it is loaded under where that is another name of its bill. */
    private static DynamicObject loaded(String entity, DynamicObject obj) {
        String name = obj.getDataEntityType().getName();
        boolean other = !Objects.equals(entity, name) && Objects.equals(EntityTables.base(entity), EntityTables.base(name));
        return copy(obj, other ? type(entity) : obj.getDataEntityType());
    }

    private static DynamicObject copy(DynamicObject src, DynamicObjectType type) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.getValues().entrySet()) {
            Object value = e.getValue();
            if (value != null && !(value instanceof DynamicObject)
                    && src.getDataEntityType().getProperty(e.getKey()) instanceof BasedataProp) {
                // a reference property given only an id holds, as saved and loaded, the object it names (none for 0)
                value = isBlankId(value) ? null : referenced(src.getDataEntityType(), e.getKey(), value);
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection rowsCopy = value instanceof MulBasedataDynamicObjectCollection
                        ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType(), copy)
                        : new DynamicObjectCollection(rows.getDynamicObjectType(), copy);
                rows.forEach(row -> rowsCopy.add(copy(row)));
                value = rowsCopy;
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                DynamicObject refCopy = new DynamicObject(ref.getDataEntityType());
                refCopy.getValues().putAll(ref.getValues());
                DynamicObject stored = find(ref.getDataEntityType().getName(), ref.getValues().get("id"));
                if (stored != null && stored != ref) {
                    refCopy.getValues().putAll(stored.getValues()); // a reference reads the referenced object as stored now
                }
                value = refCopy;
            }
            copy.getValues().put(e.getKey(), value);
        }
        copy.getDataEntityState().setFromDatabase(src.getDataEntityState().getFromDatabase());
        return copy;
    }

    /** The object that a reference property holding only an id stands for: the stored one (a copy) or one with that id. */
    public static DynamicObject reference(DynamicObjectType type, String property, Object id) {
        DynamicObject ref = referenced(type, property, id);
        return ref.getDataEntityState().getFromDatabase() ? copy(ref) : ref;
    }

    private static DynamicObject referenced(DynamicObjectType type, String property, Object id) {
        IDataEntityProperty prop = type.getProperty(property);
        String entity = prop instanceof BasedataProp ? ((BasedataProp) prop).getBaseEntityId() : null;
        if (entity == null && "fbasedataid".equals(property) && type instanceof EntryType && ((EntryType) type).getParent() != null) {
            IDataEntityProperty mul = ((EntryType) type).getParent().getProperty(type.getName());
            entity = mul instanceof MulBasedataProp ? ((MulBasedataProp) mul).getBaseEntityId() : null;
        }
        DynamicObject stored = entity == null ? null : find(entity, id);
        if (stored != null) {
            return stored;
        }
        DynamicObject ref = new DynamicObject(entity == null ? new DynamicObjectType(null) : type(entity));
        ref.getValues().put("id", id);
        return ref;
    }

    // ---- paths ----

    /** The value at a dotted path (through entries: the first row's). */
    public static Object read(DynamicObject obj, String path) {
        return first(values(obj, path, null));
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** Every value at a dotted path; bound maps an entry name to the row to read it from. */
    public static List<Object> values(DynamicObject obj, String path, Map<String, DynamicObject> bound) {
        List<Object> out = new ArrayList<>();
        collect(obj, path.split("\\."), 0, bound, out);
        return out;
    }

    private static void collect(Object cur, String[] segs, int i, Map<String, DynamicObject> bound, List<Object> out) {
        if (i == segs.length) {
            out.add(cur);
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject obj = (DynamicObject) cur;
        Map<String, Object> vals = obj.getValues();
        String rest = String.join(".", Arrays.asList(segs).subList(i, segs.length));
        if (i + 1 < segs.length && vals.containsKey(rest)) {
            out.add(vals.get(rest));
            return;
        }
        String seg = segs[i];
        if (bound != null && bound.containsKey(seg)) {
            collect(bound.get(seg), segs, i + 1, null, out);
            return;
        }
        Object value = vals.get(seg);
        String entity = obj.getDataEntityType().getName();
        DynamicObject stored = i > 0 && entity != null ? find(entity, vals.get("id")) : null;
        if (stored != null && stored != obj && (!vals.containsKey(seg) || stored.getValues().containsKey(seg))) {
            collect(stored, segs, i, null, out); // a reference reads the referenced object as stored now
            return;
        }
        if (!vals.containsKey(seg)) {
            if (vals.containsKey(seg + "_id")) {
                value = vals.get(seg + "_id");
            } else if (seg.endsWith("_id") && seg.length() > 3) {
                Object ref = vals.get(seg.substring(0, seg.length() - 3));
                value = ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            if (i + 1 == segs.length) {
                out.add(value);
            } else if (rows.isEmpty()) {
                out.add(null);
            } else {
                rows.forEach(row -> collect(row, segs, i + 1, null, out));
            }
            return;
        }
        if (value != null && !(value instanceof DynamicObject) && i + 1 < segs.length) {
            value = referenced(obj.getDataEntityType(), seg, value);
        }
        collect(value, segs, i + 1, null, out);
    }

    // ---- filters ----

    private static boolean matches(DynamicObject obj, QFilter[] filters, Map<String, DynamicObject> bound) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(filter, obj, bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Evaluates a filter with its nests; AND binds tighter than OR, as in SQL. */
    public static boolean test(QFilter filter, DynamicObject obj, Map<String, DynamicObject> bound) {
        boolean any = false;
        boolean current = condition(filter, obj, bound);
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            if ("OR".equalsIgnoreCase(nest.getOp())) {
                any |= current;
                current = test(nest.getFilter(), obj, bound);
            } else {
                current = current && test(nest.getFilter(), obj, bound);
            }
        }
        return any || current;
    }

    private static boolean condition(QFilter filter, DynamicObject obj, Map<String, DynamicObject> bound) {
        String property = filter.getProperty();
        List<Object> values = property.matches("-?\\d+")
                ? Collections.singletonList(Long.valueOf(property)) : values(obj, property, bound);
        for (Object value : values) {
            if (match(norm(value), filter.getCP(), filter.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean match(Object value, String cp, Object arg) {
        int c = cp.startsWith(">") || cp.startsWith("<") && !"<>".equals(cp) ? compare(value, arg) : 0;
        switch (cp) {
            case "=":
                return eq(value, arg);
            case "!=":
            case "<>":
                return !eq(value, arg);
            case "in":
                return in(value, arg);
            case "not in":
                return !in(value, arg);
            case "is null":
                return value == null;
            case "is not null":
                return value != null;
            case "like":
                return like(value, arg);
            case "not like":
                return !like(value, arg);
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0 && c != Integer.MIN_VALUE;
            case "<=":
                return c <= 0 && c != Integer.MIN_VALUE;
            default:
                throw new UnsupportedOperationException("QFilter operator not supported by the stand-in: " + cp);
        }
    }

    static Object norm(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return LocaleString.fromMap((ILocaleString) value).getLocaleValue();
        }
        return value instanceof Character || value instanceof Enum ? value.toString() : value;
    }

    private static boolean in(Object value, Object arg) {
        if (arg instanceof Collection) {
            for (Object item : (Collection<?>) arg) {
                if (eq(value, item)) {
                    return true;
                }
            }
            return false;
        }
        if (arg != null && arg.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(arg); i++) {
                if (eq(value, Array.get(arg, i))) {
                    return true;
                }
            }
            return false;
        }
        return eq(value, arg);
    }

    private static boolean isDefault(Object value) {
        return value == null || value instanceof Number && ((Number) value).doubleValue() == 0
                || value instanceof String && ((String) value).isBlank() || Boolean.FALSE.equals(value);
    }

    static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            // Here null equals 0, false and blank text, and two nulls are equal; in SQL, a
            // comparison with NULL is never true.
            return isDefault(a) && isDefault(b);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        BigDecimal na = decimal(a);
        BigDecimal nb = decimal(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    private static boolean bool(Object value) {
        return value instanceof Boolean ? (Boolean) value
                : value instanceof Number ? ((Number) value).intValue() != 0
                : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static BigDecimal decimal(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        String s = value.toString().trim();
        return s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : null;
    }

    /** Compares a value with an argument; Integer.MIN_VALUE when either is null. */
    private static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return Integer.MIN_VALUE;
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        BigDecimal na = decimal(a);
        BigDecimal nb = decimal(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return Integer.signum(a.toString().compareTo(b.toString()));
    }

    private static boolean like(Object value, Object pattern) {
        if (value == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toString().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value.toString()).matches();
    }

    // ---- order ----

    private static Comparator<DynamicObject> order(String orderBy, Map<String, DynamicObject> bound) {
        return (a, b) -> compareBy(orderBy, a, b, bound, bound);
    }

    private static int compareBy(String orderBy, DynamicObject a, DynamicObject b,
            Map<String, DynamicObject> boundA, Map<String, DynamicObject> boundB) {
        if (orderBy == null || orderBy.isBlank()) {
            return 0;
        }
        for (String term : orderBy.split(",")) {
            String[] parts = term.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            Object va = norm(first(values(a, parts[0], boundA)));
            Object vb = norm(first(values(b, parts[0], boundB)));
            int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : compare(va, vb);
            if (c != 0) {
                return parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? -c : c;
            }
        }
        return 0;
    }
}
