package kd.hr.hpbs.business.multiview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;

/**
 * 动态档案布局元数据
 * Every page of a scheme gets a container keyed by its lower-cased registration number, where
 * DynFileShowFormUtils shows it: the lowest-seq header page, a titled card per main page and a
 * titled section per side tab. The related-info tab holds one label per related-info row, keyed
 * by the lower-cased registration number. The layout's own panels and titles are keyed "dyn_...".
 * Each related-info label carries the page icon pageIconMap gives for its registration number;
 * on the related page setSelectStyle restyles the labels at run time.
 */
public class DynFileLoadMetaHelper {

    private static final DynFileLoadMetaHelper INSTANCE = new DynFileLoadMetaHelper();

    private static final String SELECTED_COLOR = "#5582F3";

    private static final String DEFAULT_COLOR = "#212121";

    private DynFileLoadMetaHelper() {
    }

    public static DynFileLoadMetaHelper getInstance() {
        return INSTANCE;
    }

    public FlexPanelAp createDynamicPanelAp(Map<String, String> pageIconMap, Long cnfId) {
        String pageConfig = (String) CombiPageCnfCacheService.getInstance().getCnf(cnfId).get("pageconfig");
        Map<String, List<Map<String, Object>>> pageSetMap = SerializationUtils.fromJsonString(pageConfig, Map.class);
        FlexPanelAp root = new HRFlexPanelAp.Builder("dynpanelap").setDirection("column").build();
        Set<String> keys = new HashSet<>();
        List<Map<String, Object>> heads = sorted(pageSetMap.get("headentry"));
        if (!heads.isEmpty()) {
            addPagePanel(root, heads.get(0), keys);
        }
        FlexPanelAp mainArea = new HRFlexPanelAp.Builder("dyn_main").setDirection("column").setGrow(1).build();
        for (Map<String, Object> row : sorted(pageSetMap.get("mainentry"))) {
            addTitled(mainArea, row, keys, null);
        }
        FlexPanelAp sideArea = new HRFlexPanelAp.Builder("dyn_side").setDirection("column").build();
        for (Map<String, Object> row : sorted(pageSetMap.get("tabentry"))) {
            FlexPanelAp relateInfo = "hpbs_associinfo_view".equals(row.get("pagenumber"))
                    ? createRelatePageInfoPanelAp(pageSetMap, pageIconMap) : null;
            addTitled(sideArea, row, keys, relateInfo);
        }
        FlexPanelAp body = new HRFlexPanelAp.Builder("dyn_body").setDirection("row").build();
        body.getItems().add(mainArea);
        body.getItems().add(sideArea);
        root.getItems().add(body);
        return root;
    }

    /** One label per related-info row in seq order, keyed by its lower-cased registration number. */
    public FlexPanelAp createRelatePageInfoPanelAp(Map<String, List<Map<String, Object>>> pageSetMap,
                                                   Map<String, String> pageIconMap) {
        FlexPanelAp panel = new HRFlexPanelAp.Builder("dyn_relateinfo").setDirection("column").build();
        Set<String> keys = new HashSet<>();
        for (Map<String, Object> row : sorted(pageSetMap == null ? null : pageSetMap.get("associinfoentry"))) {
            String key = String.valueOf(row.get("regnumber")).toLowerCase();
            if (keys.add(key)) {
                String icon = pageIconMap == null ? null : pageIconMap.get(String.valueOf(row.get("regnumber")));
                panel.getItems().add(new HRLabelAp.Builder(key).setName(String.valueOf(row.get("pagename")))
                        .setIcon(icon).build());
            }
        }
        return panel;
    }

    /** The labels of the related-info rows the home page passed as the custom param "associinfoentry". */
    public FlexPanelAp createRelatePageInfoPanelAp(FormShowParameter showParameter) {
        Map<String, List<Map<String, Object>>> pageSetMap = new HashMap<>();
        pageSetMap.put("associinfoentry", associRows(showParameter));
        return createRelatePageInfoPanelAp(pageSetMap, (Map<String, String>) showParameter.getCustomParam("pageIcons"));
    }

    /**
     * Shows the label of this registration in the selected colour (with its "<number>_selected"
     * icon when there is one) and the other related-info labels in the default colour.
     */
    public void setSelectStyle(String regNumber, Map<String, String> pageIconMap, IFormView view) {
        for (Map<String, Object> row : associRows(view.getFormShowParameter())) {
            String number = String.valueOf(row.get("regnumber"));
            boolean selected = number.equalsIgnoreCase(regNumber);
            Map<String, Object> style = new HashMap<>();
            style.put("foreColor", selected ? SELECTED_COLOR : DEFAULT_COLOR);
            String icon = pageIconMap == null ? null : pageIconMap.get(selected ? number + "_selected" : number);
            if (icon != null) {
                style.put("icon", icon);
            }
            view.updateControlMetadata(number.toLowerCase(), style);
        }
    }

    private static List<Map<String, Object>> associRows(FormShowParameter showParameter) {
        String associInfo = (String) showParameter.getCustomParam("associinfoentry");
        List<Map<String, Object>> rows = StringUtils.isBlank(associInfo) ? null
                : SerializationUtils.fromJsonString(associInfo, List.class);
        return rows == null ? new ArrayList<>() : rows;
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
        List<Map<String, Object>> sorted = rows == null ? new ArrayList<>() : new ArrayList<>(rows);
        sorted.sort(Comparator.comparingInt(row -> Integer.parseInt(String.valueOf(row.get("seq")))));
        return sorted;
    }

    /** A titled section with the page's container, or with the related-info labels in its place. */
    private static void addTitled(FlexPanelAp area, Map<String, Object> row, Set<String> keys, FlexPanelAp content) {
        String key = String.valueOf(row.get("regnumber")).toLowerCase();
        if (keys.contains(key)) {
            return;
        }
        FlexPanelAp section = new HRFlexPanelAp.Builder("dyn_card_" + key).setDirection("column").build();
        section.getItems().add(new HRLabelAp.Builder("dyn_title_" + key)
                .setName(String.valueOf(row.get("pagename"))).build());
        if (content == null) {
            addPagePanel(section, row, keys);
        } else {
            keys.add(key);
            section.getItems().add(content);
        }
        area.getItems().add(section);
    }

    private static void addPagePanel(FlexPanelAp parent, Map<String, Object> row, Set<String> keys) {
        String key = String.valueOf(row.get("regnumber")).toLowerCase();
        if (keys.add(key)) {
            parent.getItems().add(new HRFlexPanelAp.Builder(key).setGrow(1).build());
        }
    }
}
