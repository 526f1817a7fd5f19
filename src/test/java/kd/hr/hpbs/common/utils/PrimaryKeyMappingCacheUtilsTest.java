/*
 * Checks that an entry put with a timeout of 1 is readable at once and gone after a 1100 ms sleep.
 */
package kd.hr.hpbs.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class PrimaryKeyMappingCacheUtilsTest {

    @Test
    void timeoutExpiresTheEntry() throws InterruptedException {
        PrimaryKeyMappingCacheUtils.put("hpbs", "short", Collections.singletonMap("a", "b"), 1);
        assertEquals(Collections.singletonMap("a", "b"), PrimaryKeyMappingCacheUtils.get("hpbs", "short"));
        // The extra 100 ms past one second leaves margin for the expiry to take effect.
        Thread.sleep(1100);
        assertNull(PrimaryKeyMappingCacheUtils.get("hpbs", "short"));
    }
}
