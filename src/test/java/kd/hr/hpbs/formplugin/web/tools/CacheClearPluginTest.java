/*
 * Checks the cache-clear tool form. With an app id and a cache key filled in, clicking btn_clear
 * must remove only that key from that app's HRAppCache. Other keys in the same app, and the same
 * key in another app, must stay. The form must show exactly one message naming the key and the
 * app.
 */
package kd.hr.hpbs.formplugin.web.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.common.cache.HRAppCache;

class CacheClearPluginTest {

    @Test
    void clearRemovesOnlyTheNamedKeyOfThatApp() {
        HRAppCache.get("hpbs").put("k1", Collections.singletonMap("a", "1"));
        HRAppCache.get("hpbs").put("k2", Collections.singletonMap("b", "2"));
        // The same key k1 is seeded under "hers" as well, to prove that clearing works per app.
        HRAppCache.get("hers").put("k1", Collections.singletonMap("c", "3"));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hpbs_cacheclear");
        FormView view = FormView.show(parameter);

        view.getModel().setValue("appid", "hpbs");
        view.getModel().setValue("cachekey", "k1");
        view.<Button>getControl("btn_clear").click();

        assertNull(HRAppCache.get("hpbs").get("k1", Object.class));
        assertNotNull(HRAppCache.get("hpbs").get("k2", Object.class));
        assertNotNull(HRAppCache.get("hers").get("k1", Object.class));
        // The message text must match exactly, including the " \n " between the key and the app.
        assertEquals(Collections.singletonList("cleared cache:k1 \n from app:hpbs"), view.getMessages());
    }
}
