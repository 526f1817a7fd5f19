/*
 * Builds the home page of a configured combination page and places its sub-pages straight into the
 * form. Every handler rereads the configuration from CombiPageCnfCacheService using the "cnfid"
 * custom parameter, so no state is kept between events. loadCustomControlMetas declares the items
 * of the "dynpanelap" panel, and beforeBindData adds the matching runtime items. onGetControl
 * turns keys that match association entries into Label controls whose clicks reach click.
 * afterBindData then fills the containers with the head, main and tab sub-pages. A label click
 * checks permission and opens "hpbs_dynfilerelatepage" in a new main tab, handing it the
 * association and head entries as JSON custom parameters.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpbs.business.multiview.CombiPageCnfCacheService;
import kd.hr.hpbs.business.multiview.DynFileLoadMetaHelper;
import kd.hr.hpbs.business.multiview.DynFileShowFormUtils;

/**
 * 动态文件子页直接打开模式
 */
public class DynFileLoadHomePagePlugin extends AbstractFormPlugin {

    /**
     * Container key that receives the related-page labels; the metadata step and the bind step
     * must use the same key or the runtime items will not land in the declared panel.
     */
    private static final String PANEL_DYNPANELAP = "dynpanelap";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        // The icon map is passed on unchanged to build the panel metadata.
        Map<String, String> pageIconMap = (Map<String, String>) showParameter.getCustomParam("pageIcons");
        Long cnfId = HRJSONUtils.getLongValOfCustomParam(showParameter.getCustomParam("cnfid"));
        FlexPanelAp dynamicPanelAp = DynFileLoadMetaHelper.getInstance().createDynamicPanelAp(pageIconMap, cnfId);

        Map<String, Object> dynamicPanelMap = new HashMap<>();
        dynamicPanelMap.put("id", PANEL_DYNPANELAP);
        // Only the "items" of the generated panel are taken and registered under the existing
        // panel id.
        dynamicPanelMap.put("items", dynamicPanelAp.createControl().get("items"));
        e.getItems().add(dynamicPanelMap);
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        FormView formView = (FormView) e.getSource();
        Long cnfId = HRJSONUtils.getLongValOfCustomParam(formView.getFormShowParameter().getCustomParam("cnfid"));
        // The cached configuration must contain a "pageconfig" JSON string, deserialized below
        // into lists keyed by entry name.
        Map<String, Object> dynFileAllCnf = CombiPageCnfCacheService.getInstance().getCnf(cnfId);
        String pageSetJson = (String) dynFileAllCnf.get("pageconfig");
        Map<String, List<Map<String, Object>>> pageSetMap = SerializationUtils.fromJsonString(pageSetJson, Map.class);
        List<Map<String, Object>> associList = pageSetMap == null ? null : pageSetMap.get("associinfoentry");
        // With no page config or no association entries, control lookup is left to the default
        // handling.
        if (null == associList || associList.size() == 0) {
            return;
        }
        for (Map<String, Object> associMap : associList) {
            String pageKey = String.valueOf(associMap.get("regnumber"));
            // The requested key is upper-cased before comparison, so only upper-case reg numbers
            // can match: key "abc" matches regnumber "ABC", but regnumber "abc" never matches.
            if (HRStringUtils.equals(pageKey, e.getKey().toUpperCase())) {
                Label relateLabel = new Label();
                relateLabel.setKey(pageKey);
                relateLabel.setView(formView);
                // Registering this plugin as the listener routes the label's click to click()
                // below.
                relateLabel.addClickListener(this);
                e.setControl(relateLabel);
                // The first matching entry supplies the control.
                break;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Label) {
            Label curClickLabel = (Label) evt.getSource();
            String labelName = curClickLabel.getKey();
            // The key is upper-cased again so it compares equal to the stored regnumber in
            // showRelatedPage.
            this.showRelatedPage(labelName.toUpperCase());
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormView formView = (FormView) e.getSource();
        Long cnfId = HRJSONUtils.getLongValOfCustomParam(formView.getFormShowParameter().getCustomParam("cnfid"));
        Map<String, Object> dynFileAllCnf = CombiPageCnfCacheService.getInstance().getCnf(cnfId);
        String pageSetJson = (String) dynFileAllCnf.get("pageconfig");
        Map<String, List<Map<String, Object>>> pageSetMap = SerializationUtils.fromJsonString(pageSetJson, Map.class);
        if (pageSetMap != null && pageSetMap.size() > 0) {
            // Unlike the relate page, the info panel here is built from the parsed page config,
            // with null as the second argument.
            FlexPanelAp headPanelAp = DynFileLoadMetaHelper.getInstance().createRelatePageInfoPanelAp(pageSetMap, null);
            Container relatePanel = formView.getControl(PANEL_DYNPANELAP);
            relatePanel.getItems().addAll(((Container) headPanelAp.buildRuntimeControl()).getItems());
            // Items added at runtime are indexed so the view can look them up by key.
            formView.createControlIndex(relatePanel.getItems());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Sub-pages are placed into their containers only after data binding.
        this.showPageInContainer();
    }

    private void showRelatedPage(String currRegNumber) {
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Long cnfId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("cnfid"));
        Map<String, Object> dynFileAllCnf = CombiPageCnfCacheService.getInstance().getCnf(cnfId);
        String pageSetJson = (String) dynFileAllCnf.get("pageconfig");
        Map<String, List<Map<String, Object>>> pageSetMap = SerializationUtils.fromJsonString(pageSetJson, Map.class);
        List<Map<String, Object>> associList = pageSetMap.get("associinfoentry");
        List<Map<String, Object>> headList = pageSetMap.get("headentry");
        Map<String, Object> currentAssoci = null;
        // The loop does not stop at a match, so with duplicate reg numbers the last entry is used.
        for (Map<String, Object> associMap : associList) {
            String regNumber = String.valueOf(associMap.get("regnumber"));
            if (currRegNumber.equals(regNumber)) {
                currentAssoci = associMap;
            }
        }

        if (null == currentAssoci) {
            return;
        }
        // The check uses the target page number as the entity; without permission an error
        // notification is shown and nothing opens.
        boolean hasPerm = this.hasPerm(String.valueOf(currentAssoci.get("pagenumber")));
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            return;
        }

        String caption = formShowParameter.getCaption();
        FormShowParameter pageFormShowParameter = new FormShowParameter();
        // All custom parameters of this page, including "cnfid" and "pageIcons", are copied before
        // the extra ones are set, so the relate page can read them.
        pageFormShowParameter.setCustomParams(formShowParameter.getCustomParams());
        pageFormShowParameter.setCustomParam("currentRelatePage", String.valueOf(currentAssoci.get("regnumber")));
        pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The lists are passed as JSON strings; DynFileRelatePagePlugin deserializes them with
        // SerializationUtils.fromJsonString.
        pageFormShowParameter.setCustomParam("associinfoentry", SerializationUtils.toJsonString(associList));
        pageFormShowParameter.setCustomParam("headentry", SerializationUtils.toJsonString(headList));
        pageFormShowParameter.setFormId("hpbs_dynfilerelatepage");
        // The home page caption is reused only when it is non-empty; otherwise the new form keeps
        // its own.
        if (!HRStringUtils.isEmpty(caption)) {
            pageFormShowParameter.setCaption(caption);
        }
        view.showForm(pageFormShowParameter);
    }

    private boolean hasPerm(String entityName) {
        // The current user id comes from the request context as a string and is parsed to a long.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return HRPermissionServiceHelper.hasPerm(userId, entityName, "47150e89000000ac");
    }

    /**
     * 将多视图子页放到动态文件主页中
     */
    private void showPageInContainer() {
        IFormView view = this.getView();
        Long cnfId = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("cnfid"));
        Map<String, Object> dynFileAllCnf = CombiPageCnfCacheService.getInstance().getCnf(cnfId);
        String pageSetJson = (String) dynFileAllCnf.get("pageconfig");
        Map<String, List<Map<String, Object>>> pageSetMap = SerializationUtils.fromJsonString(pageSetJson, Map.class);
        // Sub-pages are inserted in a fixed order: head, main entries, then tab entries; each
        // missing or empty list is skipped.
        if (pageSetMap != null && pageSetMap.size() > 0) {
            List<Map<String, Object>> headList = pageSetMap.get("headentry");
            this.insertHeadPanel(headList);
            List<Map<String, Object>> mainPageList = pageSetMap.get("mainentry");
            this.insertMainPagePanel(mainPageList);
            List<Map<String, Object>> tabPageList = pageSetMap.get("tabentry");
            this.insertTabPagePanel(tabPageList);
        }
    }

    private void insertTabPagePanel(List<Map<String, Object>> tabPageList) {
        if (tabPageList == null || tabPageList.size() == 0) {
            return;
        }
        for (Map<String, Object> tabInfo : tabPageList) {
            String pageNumber = String.valueOf(tabInfo.get("pagenumber"));
            // Tab entries whose page number is "hpbs_associinfo_view" are not placed.
            if ("hpbs_associinfo_view".equals(pageNumber)) {
                continue;
            }
            this.insertPanel(tabInfo);
        }
    }

    private void insertMainPagePanel(List<Map<String, Object>> mainPageList) {
        if (mainPageList == null || mainPageList.size() == 0) {
            return;
        }
        for (Map<String, Object> entityInfo : mainPageList) {
            this.insertPanel(entityInfo);
        }
    }

    private void insertHeadPanel(List<Map<String, Object>> headList) {
        if (headList == null || headList.size() == 0) {
            return;
        }
        // Head rows are sorted by "seq" parsed as an integer, so a non-numeric seq throws
        // NumberFormatException.
        List<Map<String, Object>> sortRowList = headList.stream()
                .sorted(Comparator.comparingInt(map -> Integer.parseInt(String.valueOf(map.get("seq"))))).collect(Collectors.toList());
        // Only the lowest-seq head row is shown: for seq values 3, 1, 2 the row with seq 1 is
        // taken.
        Map<String, Object> entityInfo = sortRowList.get(0);
        this.insertPanel(entityInfo);
    }

    private void insertPanel(Map<String, Object> entityInfo) {
        IFormView view = this.getView();
        String pageType = String.valueOf(entityInfo.get("pagetype"));
        String pageKey = String.valueOf(entityInfo.get("regnumber"));
        String pageNumber = String.valueOf(entityInfo.get("pagenumber"));
        // Page types: "1" opens a base form with the optional "specialinfo" condition, "2" a list,
        // "3" a form and "4" a card list; any other type places nothing. The regnumber is passed
        // as the first argument.
        switch (pageType) {
            case "1":
                Object condition = entityInfo.get("specialinfo");
                DynFileShowFormUtils.showBaseForm(pageKey, pageNumber, view, condition == null ? null : String.valueOf(condition));
                break;
            case "3":
                DynFileShowFormUtils.showForm(pageKey, pageNumber, view);
                break;
            case "2":
                DynFileShowFormUtils.showList(pageKey, pageNumber, view);
                break;
            case "4":
                DynFileShowFormUtils.showListCard(pageKey, pageNumber, view);
                break;
            default:
                break;
        }
    }
}
