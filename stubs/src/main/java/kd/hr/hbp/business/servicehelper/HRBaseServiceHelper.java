/* Stand-in for the host platform: reads (whole objects, any select list), saves and deletes one entity's objects in the in-memory store. */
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

    /** Stores the object (a new one gets its id); returns the pk. */
    public Object saveOne(DynamicObject obj) {
        return DataStore.save(obj);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject obj : DataStore.query(entityName, filters)) {
            DataStore.delete(entityName, obj.getPkValue());
        }
    }

    private DynamicObject first(QFilter[] filters) {
        List<DynamicObject> found = DataStore.query(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
