/* Stand-in for the host platform: reads one entity's objects from the in-memory store (whole objects, any select list). */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(filters);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return DataStore.load(entityName, pk);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        List<DynamicObject> found = DataStore.query(entityName, filters);
        return found.toArray(new DynamicObject[0]);
    }

    /** The objects with these pks, in the given order; missing ones are skipped. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> found = new ArrayList<>();
        if (pks != null) {
            for (Object pk : pks) {
                DynamicObject obj = DataStore.load(entityName, pk);
                if (obj != null) {
                    found.add(obj);
                }
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public boolean isExists(QFilter[] filters) {
        return first(filters) != null;
    }

    private DynamicObject first(QFilter[] filters) {
        List<DynamicObject> found = DataStore.query(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
