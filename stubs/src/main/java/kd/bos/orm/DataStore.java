/* Stand-in for the host platform: the one in-memory store of saved objects, by entity number and pk. */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

/**
 * Saved objects live only in this class's static maps inside one running JVM, and they are lost
 * when the JVM ends or clear is called. The platform instead keeps saved objects in its database.
 */
public final class DataStore {

    private static final long FIRST_ID = 100000L;
    private static final AtomicLong NEXT_ID = new AtomicLong(FIRST_ID);
    /** Entity number -> (String.valueOf(pk) -> stored copy), in save order. */
    private static final Map<String, Map<String, DynamicObject>> ENTITIES = new HashMap<>();

    private DataStore() {
    }

    /** Stores a copy of the object (assigning missing long ids and entry ids, renumbering seq); returns the pk. */
    public static synchronized Object save(DynamicObject obj) {
        String entity = obj.getDynamicObjectType().getName();
        Object pk = obj.getPkValue();
        if (isEmptyId(pk)) {
            if (!(obj.getDynamicObjectType().getProperties().get("id") instanceof LongProp)) {
                throw new KDException("Cannot save " + entity + ": the primary key is empty.");
            }
            pk = NEXT_ID.getAndIncrement();
            obj.set("id", pk);
        }
        fillEntries(obj);
        Map<String, DynamicObject> rows = ENTITIES.get(entity);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            ENTITIES.put(entity, rows);
        }
        rows.put(String.valueOf(pk), copy(obj, true));
        return pk;
    }

    /** A copy of the stored object with its basedata references re-read, or null. */
    public static synchronized DynamicObject load(String entityNumber, Object pk) {
        DynamicObject stored = find(entityNumber, pk);
        return stored == null ? null : refreshed(stored);
    }

    /** Copies (as load) of the stored objects of the entity matching every non-null filter, in save order. */
    public static synchronized List<DynamicObject> query(String entityNumber, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        Map<String, DynamicObject> rows = ENTITIES.get(entityNumber);
        if (rows == null) {
            return result;
        }
        for (DynamicObject stored : rows.values()) {
            DynamicObject candidate = refreshed(stored);
            boolean ok = true;
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null && !filter.test(candidate)) {
                        ok = false;
                        break;
                    }
                }
            }
            if (ok) {
                result.add(candidate);
            }
        }
        return result;
    }

    public static synchronized boolean delete(String entityNumber, Object pk) {
        Map<String, DynamicObject> rows = ENTITIES.get(entityNumber);
        return rows != null && rows.remove(String.valueOf(pk)) != null;
    }

    /** Empties the store and restarts the id counter (for tests). */
    public static synchronized void clear() {
        ENTITIES.clear();
        NEXT_ID.set(FIRST_ID);
    }

    private static DynamicObject find(String entityNumber, Object pk) {
        Map<String, DynamicObject> rows = ENTITIES.get(entityNumber);
        return rows == null || pk == null ? null : rows.get(String.valueOf(pk));
    }

    private static boolean isEmptyId(Object pk) {
        return pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L);
    }

    /** Gives entry rows (and sub-entry rows) missing ids an id, and numbers their seq 1..n. */
    private static void fillEntries(DynamicObject obj) {
        for (IDataEntityProperty property : obj.getDynamicObjectType().getProperties()) {
            Object value = obj.get(property.getName());
            if (!(property instanceof EntryProp) || !(value instanceof DynamicObjectCollection)) {
                continue;
            }
            int seq = 1;
            for (DynamicObject row : (DynamicObjectCollection) value) {
                if (row.containsProperty("id") && isEmptyId(row.getPkValue())) {
                    row.set("id", NEXT_ID.getAndIncrement());
                }
                if (row.containsProperty("seq")) {
                    row.set("seq", seq);
                }
                seq++;
                fillEntries(row);
            }
        }
    }

    /** A deep copy; when storing, properties not kept in the database keep their default value. */
    private static DynamicObject copy(DynamicObject source, boolean storing) {
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
            if (storing && ((DynamicProperty) property).isDbIgnore()) {
                continue;
            }
            Object value = source.get(property.getName());
            if ((property instanceof EntryProp || property instanceof MulBasedataProp)
                    && value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType());
                for (DynamicObject row : rows) {
                    copied.add(copy(row, storing));
                }
                value = copied;
            } else if (value instanceof OrmLocaleValue) {
                value = new OrmLocaleValue(((OrmLocaleValue) value).getLocaleValue());
            } else if (value instanceof LocaleString) {
                value = new LocaleString(((LocaleString) value).getLocaleValue());
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            target.set(property.getName(), value);
        }
        return target;
    }

    private static DynamicObject refreshed(DynamicObject stored) {
        DynamicObject copy = copy(stored, false);
        refreshReferences(copy);
        return copy;
    }

    /** Re-reads basedata references (also in entry rows and multi-basedata rows) from the store by pk. */
    private static void refreshReferences(DynamicObject obj) {
        for (IDataEntityProperty property : obj.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            Object value = obj.get(name);
            if (property instanceof BasedataProp && value instanceof DynamicObject) {
                DynamicObject current = find(((BasedataProp) property).getBaseEntityId(),
                        ((DynamicObject) value).getPkValue());
                if (current != null) {
                    obj.set(name, copy(current, false));
                }
            } else if ((property instanceof EntryProp || property instanceof MulBasedataProp)
                    && value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    refreshReferences(row);
                }
            }
        }
    }
}
