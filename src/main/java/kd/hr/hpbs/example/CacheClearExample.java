package kd.hr.hpbs.example;

import java.util.Collections;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.common.cache.HRAppCache;

/**
 * The start: plays the host's part for the cache-clear tool. It puts a key into an app's cache, opens the tool
 * through the stand-in host, fills both fields, clicks btn_clear and prints what the tool shows.
 */
public class CacheClearExample {

    public static void main(String[] args) {
        String appId = args.length > 0 ? args[0] : "hpbs";
        String cacheKey = args.length > 1 ? args[1] : "hpbs_combipageconfig_1";
        HRAppCache.get(appId).put(cacheKey, Collections.singletonMap("cached", "value"));

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hpbs_cacheclear");
        FormView view = FormView.show(parameter);
        view.getModel().setValue("appid", appId);
        view.getModel().setValue("cachekey", cacheKey);
        view.<Button>getControl("btn_clear").click();

        System.out.println(view.getMessages().get(view.getMessages().size() - 1));
        System.out.println("still cached: " + (HRAppCache.get(appId).get(cacheKey, Object.class) != null));
    }
}
