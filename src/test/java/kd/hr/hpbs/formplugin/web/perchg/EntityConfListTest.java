/*
 * Tests how operations run from the entity-configuration list affect each configuration's entry in
 * PrimaryKeyMappingCacheUtils, stored under app "hpbs" with the key hpbs_entityconf_<id>. Each
 * test starts from a cleared DataStore holding two saved entity objects. It builds configurations
 * through the edit form and marks their cache entries with STALE. It then opens a list, selects
 * rows and runs one operation on them. A successful delete must reset only the selected rows'
 * entries, while a failed unaudit and a successful enable or submit must leave the entry as it
 * was.
 */
package kd.hr.hpbs.formplugin.web.perchg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.hr.hpbs.common.utils.PrimaryKeyMappingCacheUtils;

class EntityConfListTest {

    private static final String ENTITY = "hpbs_entityconf";
    /**
     * Marker written into every new configuration's cache entry, so that an entry still equal to
     * STALE shows the operation did not touch it.
     */
    private static final Map<String, String> STALE = Collections.singletonMap("stale", "yes");

    private Object person;
    private Object personhis;

    @BeforeEach
    void seed() {
        // Clearing first keeps rows and ids from earlier tests out of the lists and saves of this
        // one.
        DataStore.clear();
        person = entityObject("hers_person");
        personhis = entityObject("hers_personhis");
    }

    /**
     * Saves a bos_entityobject row with this number and returns what DataStore.save gives back,
     * which is then used as the basedata value of the source and target entries.
     */
    private static Object entityObject(String number) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_entityobject"));
        obj.set("number", number);
        return DataStore.save(obj);
    }

    /** Saves a configuration person -> personhis through the edit form, with this status; its cache entry is stale. */
    private Object conf(String number, String status) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(ENTITY);
        FormView edit = FormView.show(parameter);
        IDataModel model = edit.getModel();
        model.setValue("number", number);
        model.setValue("status", status);
        // Each side gets exactly one entry row, and the value is set into the row index that
        // createNewEntryRow returns.
        model.setValue("sourceentity", person, model.createNewEntryRow("sourceentryentity"));
        model.setValue("targetentity", personhis, model.createNewEntryRow("targetentryentity"));
        // Asserting here makes a failed save show up at once, rather than later as a confusing
        // cache assertion.
        assertTrue(edit.invokeOperation("save").isSuccess());
        Object id = model.getValue("id");
        // The marker is written after the save, so the later assertions see only what the list
        // operation does to the entry.
        PrimaryKeyMappingCacheUtils.put("hpbs", ENTITY + "_" + id, STALE);
        return id;
    }

    /**
     * Opens a new list on each call; selectRows decides which records the operation is applied to.
     */
    private static ListView list(Object... selected) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(ENTITY);
        ListView list = (ListView) FormView.show(parameter);
        list.selectRows(selected);
        return list;
    }

    private static Map<?, ?> cached(Object id) {
        return PrimaryKeyMappingCacheUtils.get("hpbs", ENTITY + "_" + id);
    }

    @Test
    void successfulDeleteRefreshesExactlyTheSelectedRows() {
        Object a = conf("a", "C");
        Object b = conf("b", "C");
        // c is saved but never selected, so it checks that rows outside the selection keep their
        // STALE entry.
        Object c = conf("c", "C");
        assertTrue(list(a, b).invokeOperation("delete").isSuccess());
        // A deleted row's entry reads back as an empty map rather than STALE.
        assertEquals(Collections.emptyMap(), cached(a));
        assertEquals(Collections.emptyMap(), cached(b));
        assertEquals(STALE, cached(c));
    }

    @Test
    void failedOperationOrAnotherKeyLeavesTheCache() {
        // In status A this test expects unaudit to be refused, while enable and submit succeed;
        // none of the three may change the entry.
        Object a = conf("a", "A");
        assertFalse(list(a).invokeOperation("unaudit").isSuccess());
        assertTrue(list(a).invokeOperation("enable").isSuccess());
        assertTrue(list(a).invokeOperation("submit").isSuccess());
        assertEquals(STALE, cached(a));
    }
}
