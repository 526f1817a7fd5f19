/* Stand-in for the host platform: a query filter (property, operator, value) chained with AND/OR, evaluated on objects. */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    /** Chained filters, applied left to right: each entry is {"AND"|"OR", QFilter}. */
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter other) {
        chain.add(new Object[] {"AND", other});
        return this;
    }

    public QFilter or(QFilter other) {
        chain.add(new Object[] {"OR", other});
        return this;
    }

    /** Whether the object satisfies this filter and its chain, grouped left to right. */
    public boolean test(DynamicObject obj) {
        boolean result = testOwn(obj);
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).test(obj);
            result = "AND".equals(link[0]) ? result && next : result || next;
        }
        return result;
    }

    @Override
    public String toString() {
        String text = property + " " + cp.trim() + " " + format(value);
        for (int i = 0; i < chain.size(); i++) {
            if (i > 0) {
                text = "(" + text + ")";
            }
            text = text + " " + chain.get(i)[0] + " (" + chain.get(i)[1] + ")";
        }
        return text;
    }

    private boolean testOwn(DynamicObject obj) {
        String op = cp == null ? "" : cp.trim().toLowerCase();
        List<Object> reached = new ArrayList<>();
        collect(obj, property.split("\\."), 0, reached);
        boolean negated = "!=".equals(op) || "not in".equals(op);
        for (Object actual : reached) {
            if (matches(op, actual)) {
                return !negated;
            }
        }
        return negated;
    }

    /** Whether one reached value satisfies the operator (for != and not in: whether it equals / is in). */
    private boolean matches(String op, Object actual) {
        if ("=".equals(op) || "!=".equals(op)) {
            return same(actual, value);
        }
        if ("in".equals(op) || "not in".equals(op)) {
            for (Object candidate : asList(value)) {
                if (same(actual, candidate)) {
                    return true;
                }
            }
            return false;
        }
        if ("like".equals(op)) {
            return actual != null && value != null && likePattern(String.valueOf(plain(value)))
                    .matcher(String.valueOf(actual)).matches();
        }
        if (">".equals(op) || ">=".equals(op) || "<".equals(op) || "<=".equals(op)) {
            Integer order = order(actual, plain(value));
            if (order == null) {
                return false;
            }
            return ">".equals(op) ? order > 0 : ">=".equals(op) ? order >= 0 : "<".equals(op) ? order < 0 : order <= 0;
        }
        // This stub rejects every operator except the nine compared above. The platform's QCP
        // defines more operators, such as is null.
        throw new IllegalArgumentException("Unsupported filter operator: " + cp);
    }

    /** Reads the dotted path; collections along the way fan out to their rows. */
    private static void collect(Object current, String[] path, int index, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, index, out);
            }
            return;
        }
        if (index == path.length) {
            out.add(plain(current));
            return;
        }
        String segment = path[index];
        if (current instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) current;
            if (!object.containsProperty(segment) && object.containsProperty("fbasedataid")) {
                collect(object.get("fbasedataid"), path, index, out);
            } else {
                collect(object.get(segment), path, index + 1, out);
            }
        } else if ("id".equals(segment) && current != null) {
            collect(current, path, index + 1, out);
        } else {
            out.add(null);
        }
    }

    /** The comparable form of a value: a referenced object's pk, a locale text's text. */
    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) v;
            if (!object.containsProperty("id") && object.containsProperty("fbasedataid")) {
                return plain(object.get("fbasedataid"));
            }
            return object.getPkValue();
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) != null && truth(a).equals(truth(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y) == 0;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static Boolean truth(Object v) {
        String s = String.valueOf(v).trim();
        if ("1".equals(s) || "true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("0".equals(s) || "false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
        }
        return null;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number || v instanceof String) {
            try {
                return new BigDecimal(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Sign of a compared to b, or null when either is null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer order(Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Pattern likePattern(String pattern) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%' || c == '_') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '%' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static List<Object> asList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            return Collections.singletonList(v);
        }
        return list;
    }

    private static String format(Object v) {
        if (v instanceof Collection || (v != null && v.getClass().isArray())) {
            StringBuilder text = new StringBuilder("(");
            for (Object item : asList(v)) {
                text.append(text.length() > 1 ? ", " : "").append(format(item));
            }
            return text.append(")").toString();
        }
        Object p = plain(v);
        if (p == null || p instanceof Number || p instanceof Boolean) {
            return String.valueOf(p);
        }
        return "'" + p + "'";
    }
}
