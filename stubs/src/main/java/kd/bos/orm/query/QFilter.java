// Stand-in for the platform class kd.bos.orm.query.QFilter: only the members this project calls.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A condition "property operator value" with and/or-joined nested filters. and/or add to this
 * filter and return it. The stand-in store evaluates it in memory (kd.bos.host.MemoryStore).
 */
public class QFilter implements Serializable {
    public static final String equals = "=";

    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public static QFilter like(String property, String value) {
        return new QFilter(property, "like", value);
    }

    private static final Pattern TERM = Pattern.compile(
            "\\s*([\\w.]+)\\s*(<>|!=|>=|<=|=|>|<|not\\s+like\\b|like\\b)\\s*('(?:[^']|'')*'|\\?|[-\\w.]+)\\s*(?:(and|or)\\b|$)",
            Pattern.CASE_INSENSITIVE);

    /** A filter from an expression of "property op value" terms joined by and/or; "?" takes the next parameter. */
    public static QFilter of(String expression, Object... params) {
        Matcher m = TERM.matcher(expression);
        QFilter result = null;
        String join = null;
        int next = 0;
        int pos = 0;
        while (pos < expression.length() && m.find(pos) && m.start() == pos) {
            String raw = m.group(3);
            Object val;
            if ("?".equals(raw)) {
                val = params[next++];
            } else if (raw.startsWith("'")) {
                val = raw.substring(1, raw.length() - 1).replace("''", "'");
            } else {
                val = raw.matches("-?\\d+") ? (Object) Long.valueOf(raw) : raw;
            }
            QFilter term = new QFilter(m.group(1), m.group(2).replaceAll("\\s+", " "), val);
            result = result == null ? term : "or".equalsIgnoreCase(join) ? result.or(term) : result.and(term);
            join = m.group(4);
            pos = m.end();
        }
        if (result == null || pos < expression.trim().length() && !expression.substring(pos).isBlank()) {
            throw new IllegalArgumentException("unsupported filter expression: " + expression);
        }
        return result;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
        }
        return copy;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The nested filters; with includeChild, those nested in them too. */
    public List<QFilterNest> getNests(boolean includeChild) {
        if (!includeChild) {
            return nests;
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.getFilter().getNests(true));
        }
        return all;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp);
        if (!cp.endsWith("null")) {
            sb.append(' ').append(format(value));
        }
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    private static String format(Object value) {
        if (value != null && (value instanceof Collection || value.getClass().isArray())) {
            StringJoiner joiner = new StringJoiner(",", "(", ")");
            if (value instanceof Collection) {
                ((Collection<?>) value).forEach(v -> joiner.add(format(v)));
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    joiner.add(format(Array.get(value, i)));
                }
            }
            return joiner.toString();
        }
        return value instanceof String ? "'" + value + "'" : String.valueOf(value);
    }

    /** A filter joined to another by "AND" or "OR". */
    public static class QFilterNest implements Serializable {
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
