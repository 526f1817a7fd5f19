/*
 * Previews a combination page configuration whose id arrives as the id custom param. While control
 * metadata loads, DynFileLoadMetaHelper builds the dynamic panel for that configuration, and its
 * items are supplied under dynpanelap. After binding, the cached configuration's pageconfig JSON
 * is read and its head entries are ordered by seq. The first entry's regnumber page is shown
 * through DynFileShowFormUtils with hpbs_dynfilefakehead, and the frame's group name is set as
 * pagebelong.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hpbs.business.multiview.CombiPageCnfCacheService;
import kd.hr.hpbs.business.multiview.DynFileLoadMetaHelper;
import kd.hr.hpbs.business.multiview.DynFileShowFormUtils;

/*
 * 动态档案预览界面插件
 */
public class DynFileHomePreview extends AbstractFormPlugin {

    private static final String PANEL_DYNPANELAP = "dynpanelap";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        // 获取动态档案方案id
        Long cnfId = HRJSONUtils.getLongValOfCustomParam(showParameter.getCustomParam("id"));

        //获取动态档案主框架的元数据
        FlexPanelAp dynamicPanelAp = DynFileLoadMetaHelper.getInstance().createDynamicPanelAp(null, cnfId);
        //map包装，获取动态拼装的flexpanelAp
        Map<String, Object> dynamicPanelMap = new HashMap<>();
        // Only the items of the generated panel are taken, keyed to the dynpanelap control of this
        // form.
        dynamicPanelMap.put("id", PANEL_DYNPANELAP);
        dynamicPanelMap.put("items", dynamicPanelAp.createControl().get("items"));

        e.getItems().add(dynamicPanelMap);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 获取配置方案，展现页面
        showPageInContainer();
    }

    /**
     * 功能描述: 获取配置方案该档案的元数据编号，根据编号显示该界面。
     */
    private void showPageInContainer() {
        IFormView view = getView();
        // 方案id
        Long cnfId = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("id"));
        // 缓存查询
        Map<String, Object> dynFileAllCnf = CombiPageCnfCacheService.getInstance().getCnf(cnfId);
        // JSON解析
        String pageSetJson = (String) dynFileAllCnf.get("pageconfig");
        Map<String, List<Map<String, Object>>> pageSetMap = SerializationUtils.fromJsonString(pageSetJson, Map.class);
        // An empty configuration or missing head entries returns without showing any page.
        if (pageSetMap == null || pageSetMap.size() <= 0) {
            return;
        }
        List<Map<String, Object>> headList = pageSetMap.get("headentry");
        if (headList == null || headList.size() == 0) {
            return;
        }
        // seq must parse as an int. For seq values 3, 1 and 2 the order becomes 1, 2, 3, and only
        // the entry with seq 1 is shown.
        List<Map<String, Object>> sortRowList = headList.stream().sorted(Comparator.comparingInt(map -> Integer.parseInt(String.valueOf(map.get("seq"))))).collect(Collectors.toList());
        Map<String, Object> entityInfo = sortRowList.get(0);
        String pageKey = String.valueOf(entityInfo.get("regnumber"));
        // 把档案归属展示出来
        String dynFileFrame = (String) dynFileAllCnf.get("dynfileframe");
        HRBaseServiceHelper frameHelper = new HRBaseServiceHelper("hpbs_dynfileframereg");
        DynamicObject[] frameDyArr = frameHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("pageinfo", "=",
                dynFileFrame)});
        // pagebelong is set only when a frame registration matches the configuration's
        // dynfileframe, and it is set before showForm runs; with several matches the first
        // returned is used.
        if (frameDyArr.length != 0) {
            view.getFormShowParameter().setCustomParam("pagebelong", frameDyArr[0].getDynamicObject("group").getString("name"));
        }
        // show form
        DynFileShowFormUtils.showForm(pageKey, "hpbs_dynfilefakehead", view);
    }
}
