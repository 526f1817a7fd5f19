/* Stand-in for the host platform: queries over the in-memory store. */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    /** The pks of the matching objects, ordered by "field [asc|desc], ..." (else save order), at most top when top > 0. */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> found = DataStore.query(entityName, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Collections.sort(found, comparator(orderBy));
        }
        List<Object> pks = new ArrayList<>();
        for (DynamicObject obj : found) {
            if (top > 0 && pks.size() >= top) {
                break;
            }
            pks.add(obj.getPkValue());
        }
        return pks;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        final List<String> fields = new ArrayList<>();
        final List<Boolean> descending = new ArrayList<>();
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            fields.add(words[0]);
            descending.add(words.length > 1 && "desc".equalsIgnoreCase(words[1]));
        }
        return new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject a, DynamicObject b) {
                for (int i = 0; i < fields.size(); i++) {
                    int order = compareValues(plain(a.get(fields.get(i))), plain(b.get(fields.get(i))));
                    if (order != 0) {
                        return descending.get(i) ? -order : order;
                    }
                }
                return 0;
            }
        };
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof LocaleString ? value.toString() : value;
    }

    /** Nulls first, numbers numerically, dates by time, otherwise by text. */
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
