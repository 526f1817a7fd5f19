/*
 * Form tool that, when btn_clear is clicked, removes the entry named by the cachekey field from
 * the app cache chosen by the appid field, then shows what was cleared.
 */
package kd.hr.hpbs.formplugin.web.tools;

import java.util.EventObject;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CacheClearPlugin extends AbstractFormPlugin implements ClickListener {

  // button keys
  private static final String BTN_CLEAR = "btn_clear";

  @Override
  public void registerListener(EventObject evt) {
    super.registerListener(evt);

    this.addClickListeners(BTN_CLEAR);
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    String key = ((Control) evt.getSource()).getKey();
    // Both fields are read on every click, before the control key is checked, so they must hold
    // values.
    String appId = getModel().getValue("appid").toString();
    String cacheKey = getModel().getValue("cachekey").toString();
    switch (key) {
      case BTN_CLEAR:
        IAppCache iAppCache = AppCache.get(appId);
        iAppCache.remove(cacheKey);
        this.getView().showMessage("cleared cache:" + cacheKey + " \n from app:" + appId);
        break;
      // Clicks from any other control do nothing.
      default:
        break;
    }
  }
}
