/*
 * Shows one related page of a combination page, with a header info panel and a label strip for
 * switching between related pages. All of its data comes from custom parameters set by the home
 * page: "associinfoentry" and "headentry" as JSON strings, "currentRelatePage" and "pageIcons".
 * The info panel is built twice, once as metadata and once as runtime items under
 * "flexpanelrelateinfo". After binding, the chosen page is shown in "mainpagepanel", its label is
 * styled as selected, and a head form goes into "baseinfopanel". Each label click restyles the
 * labels and shows the clicked page in the same container.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpbs.business.multiview.DynFileLoadMetaHelper;
import kd.hr.hpbs.business.multiview.DynFileShowFormUtils;

/**
 * 组合页面相关信息展示页.
 */
public class DynFileRelatePagePlugin extends AbstractFormPlugin {
    /**
     * Every related page is shown into this one container, so each label click loads its page into
     * the same area.
     */
    private static final String MAINPAGE_PANEL = "mainpagepanel";
    /**
     * Container that receives the person head form.
     */
    private static final String HEAD_PANEL = "baseinfopanel";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter showParameter = (FormShowParameter) e.getSource();
        //加载信息头部页
        FlexPanelAp headPanelAp = DynFileLoadMetaHelper.getInstance().createRelatePageInfoPanelAp(showParameter);
        Map<String, Object> mapHead = new HashMap<>();
        mapHead.put("id", "flexpanelrelateinfo");
        // Only the generated items are registered, under the "flexpanelrelateinfo" id.
        mapHead.put("items", headPanelAp.createControl().get("items"));
        e.getItems().add(mapHead);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormView formView = (FormView) e.getSource();
        // The same info panel is built again from the show parameter at bind time and its runtime
        // items are added and indexed for lookup by key.
        FlexPanelAp headPanelAp = DynFileLoadMetaHelper.getInstance().createRelatePageInfoPanelAp(formView.getFormShowParameter());
        Container relatePanel = this.getView().getControl("flexpanelrelateinfo");
        relatePanel.getItems().addAll(((Container) headPanelAp.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(relatePanel.getItems());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        String regNumber = (String) view.getFormShowParameter().getCustomParam("currentRelatePage");
        Map<String, String> pageIconMap = (Map<String, String>) view.getFormShowParameter().getCustomParam("pageIcons");
        // The page is shown first, then its label is styled as selected, then the head form is
        // placed.
        this.showRelatedPageInContainer(regNumber);
        DynFileLoadMetaHelper.getInstance().setSelectStyle(regNumber, pageIconMap, view);
        this.setPersonHeadPanel();
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);

        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String associInfo = (String) formShowParameter.getCustomParam("associinfoentry");
        // The association list arrives as a JSON string and is parsed again on each call.
        List<Map<String, Object>> associList = SerializationUtils.fromJsonString(associInfo, List.class);
        for (Map<String, Object> associMap : associList) {
            String pageKey = String.valueOf(associMap.get("regnumber"));
            // The requested key is upper-cased before comparison. Every match replaces the
            // control, so with duplicate reg numbers the last entry wins.
            if (HRStringUtils.equals(pageKey, e.getKey().toUpperCase())) {
                Label relateLabel = new Label();
                relateLabel.setKey(pageKey);
                relateLabel.setView(view);
                relateLabel.addClickListener(this);
                e.setControl(relateLabel);
            }

        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Label) {
            Label curClickLabel = (Label) evt.getSource();
            String labelName = curClickLabel.getKey();
            Map<String, String> pageIconMap = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam("pageIcons");
            // The clicked label is styled as selected before its page replaces the one in the main
            // container.
            DynFileLoadMetaHelper.getInstance().setSelectStyle(labelName.toUpperCase(), pageIconMap, this.getView());
            this.showRelatedPageInContainer(labelName.toUpperCase());
        }
    }

    private void showRelatedPageInContainer(String relatedNumber) {
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String associInfo = (String) formShowParameter.getCustomParam("associinfoentry");
        List<Map<String, Object>> associList = SerializationUtils.fromJsonString(associInfo, List.class);
        Map<String, Object> currentAssoci = null;
        // The loop does not break, so the last entry with the reg number wins; an unknown number
        // returns without showing anything.
        for (Map<String, Object> associMap : associList) {
            String regNumber = String.valueOf(associMap.get("regnumber"));
            if (relatedNumber.equals(regNumber)) {
                currentAssoci = associMap;
            }
        }

        if (null == currentAssoci) {
            return;
        }
        // 按页面类型打开：pagetype 1 单据，2 列表，3 动态表单，4 卡片列表
        String pageType = String.valueOf(currentAssoci.get("pagetype"));
        String pageNumber = String.valueOf(currentAssoci.get("pagenumber"));
        // A page type outside "1" to "4" falls through every branch and shows nothing.
        if ("1".equals(pageType)) {
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setFormId(pageNumber);
            baseShowParameter.setCustomParams(formShowParameter.getCustomParams());
            baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            final Object specialInfo = currentAssoci.get("specialinfo");
            final String condition = specialInfo == null ? null : String.valueOf(specialInfo);

            Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
            // With a condition, filters and ordering are derived from it and at most one primary
            // key is fetched; the first row is opened in view mode. If no row matches, no record
            // or status is set. Without a condition the form opens in add-new mode.
            if (!StringUtils.isBlank(condition)) {
                QFilter[] qFilters = DynFileShowFormUtils.getQFilters(condition, pageNumber, customParams);
                String orderBy = DynFileShowFormUtils.getOrderBy(condition);
                List<Object> list = QueryServiceHelper.queryPrimaryKeys(pageNumber, qFilters, orderBy, 1);
                if (list.size() > 0) {
                    Long pkId = (Long) list.get(0);
                    baseShowParameter.setPkId(pkId);
                    baseShowParameter.setBillStatus(BillOperationStatus.VIEW);
                    baseShowParameter.setStatus(OperationStatus.VIEW);
                }
            } else {
                baseShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
                baseShowParameter.setStatus(OperationStatus.ADDNEW);
            }
            baseShowParameter.getOpenStyle().setTargetKey(MAINPAGE_PANEL);
            view.showForm(baseShowParameter);
        } else if ("2".equals(pageType)) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            listShowParameter.getOpenStyle().setTargetKey(MAINPAGE_PANEL);
            // Lists open through the shared "hr_list" form, with the configured page number as the
            // bill form id and lookup mode off.
            listShowParameter.setFormId("hr_list");
            listShowParameter.setBillFormId(pageNumber);
            listShowParameter.setLookUp(false);
            listShowParameter.setCustomParam("type", "list");
            listShowParameter.setCustomParams(formShowParameter.getCustomParams());

            view.showForm(listShowParameter);
        } else if ("4".equals(pageType)) {
            ListShowParameter cardShowParameter = new ListShowParameter();
            cardShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            cardShowParameter.getOpenStyle().setTargetKey(MAINPAGE_PANEL);
            // Card lists use the same setup as lists but open through the "hbp_cardviewtpl" form.
            cardShowParameter.setFormId("hbp_cardviewtpl");
            cardShowParameter.setBillFormId(pageNumber);
            cardShowParameter.setLookUp(false);
            cardShowParameter.setCustomParam("type", "list");
            cardShowParameter.setCustomParams(formShowParameter.getCustomParams());

            view.showForm(cardShowParameter);
        } else if ("3".equals(pageType)) {
            FormShowParameter dyFormShowParameter = new FormShowParameter();
            dyFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            dyFormShowParameter.getOpenStyle().setTargetKey(MAINPAGE_PANEL);
            dyFormShowParameter.setFormId(pageNumber);
            dyFormShowParameter.setCustomParams(formShowParameter.getCustomParams());

            view.showForm(dyFormShowParameter);

        }
    }

    private void setPersonHeadPanel() {
        IFormView view = this.getView();
        String headInfoJson = (String) view.getFormShowParameter().getCustomParam("headentry");
        // With no head entries, no head form is shown.
        if (StringUtils.isBlank(headInfoJson)) {
            return;
        }
        List<Map<String, Object>> headList = SerializationUtils.fromJsonString(headInfoJson, List.class);
        // With one head row that row is used. With several, rows are sorted by integer "seq" and
        // the second one is taken, e.g. seq 1, 2, 3 gives the seq 2 row, while the home page shows
        // the seq 1 row.
        if (headList.size() == 1) {
            Map<String, Object> headInfo = headList.get(0);
            String pageNumber = String.valueOf(headInfo.get("pagenumber"));
            DynFileShowFormUtils.showForm(HEAD_PANEL, pageNumber, view);
        } else if (headList.size() > 1) {
            List<Map<String, Object>> sortRowList = headList.stream()
                    .sorted(Comparator.comparingInt(map -> Integer.parseInt(String.valueOf(map.get("seq")))))
                    .collect(Collectors.toList());
            Map<String, Object> headInfo = sortRowList.get(1);
            String pageNumber = String.valueOf(headInfo.get("pagenumber"));
            DynFileShowFormUtils.showForm(HEAD_PANEL, pageNumber, view);
        }

    }

}
