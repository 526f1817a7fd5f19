/*
 * Verifies what updateCnf leaves in the app cache for stored entity configurations. conf saves a
 * configuration with a given status, enable flag and target entity rows, and cached reads the
 * entry under the "hpbs_entityconf_" + id key.
 */
package kd.hr.hpbs.business.perchg.config.entityconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;
import kd.hr.hpbs.common.utils.PrimaryKeyMappingCacheUtils;

class EntityConfServiceTest {

    private static Object conf(String status, String enable, String... targets) {
        MainEntityType type = EntityMetadataCache.getDataEntityType("hpbs_entityconf");
        DynamicObject conf = new DynamicObject(type);
        conf.set("status", status);
        conf.set("enable", enable);
        for (String number : targets) {
            // Each target number becomes a saved bos_entityobject that is reloaded and set as one
            // row's targetentity, so the service reads the number through the reference.
            DynamicObject entity = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_entityobject"));
            entity.set("number", number);
            DynamicObject row = new DynamicObject(type.getEntry("targetentryentity").getItemType());
            row.set("targetentity", DataStore.load("bos_entityobject", DataStore.save(entity)));
            conf.getDynamicObjectCollection("targetentryentity").add(row);
        }
        return DataStore.save(conf);
    }

    private static Map<?, ?> cached(Object id) {
        return PrimaryKeyMappingCacheUtils.get("hpbs", "hpbs_entityconf_" + id);
    }

    @Test
    void onlyAnAuditedEnabledConfigurationKeepsItsEntityNumbers() {
        // Clearing the store first keeps records from other tests from being found by id.
        DataStore.clear();
        Object valid = conf("C", "1", "hers_person", "hers_personhis");
        Object disabled = conf("C", "0", "hers_person");
        Object saved = conf("A", "1", "hers_person");
        // 42L is expected to match no saved record, which exercises the null branch.
        EntityConfService.getInstance().updateCnf(new Object[] {valid, disabled, saved, 42L});

        Map<String, Object> expected = new HashMap<>();
        // The configuration has no source rows, so the key is present with an empty list.
        expected.put("sourceentity", Collections.emptyList());
        expected.put("targetentity", Arrays.asList("hers_person", "hers_personhis"));
        assertEquals(expected, cached(valid));
        assertEquals(Collections.emptyMap(), cached(disabled));
        assertEquals(Collections.emptyMap(), cached(saved));
        assertEquals(Collections.emptyMap(), cached(42L));
        // 43L was never passed to updateCnf, so nothing is cached; this tells "written as empty"
        // apart from "never written".
        assertNull(cached(43L));
    }
}
