/*
 * Tests the combined-page scheme form and its list. A scheme is composed by picking registrations
 * from lookup lists, which open only after a page belonging is chosen and offer only that group's
 * registrations for the area being picked. Saving writes the head, main, tab, related-info and
 * scope entries as pageconfig JSON while the stored entry collections stay empty, and opening a
 * scheme rebuilds the entries from that JSON in seq order, dropping unknown regids. Save checks
 * run in a fixed order. The per-scheme entry in the "hpbs" AppCache is filled on save, refreshed
 * on disable and unaudit, and removed on delete.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.GROUP;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.OTHER_GROUP;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.last;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.map;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.open;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.reg;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.save;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;
import kd.hr.hpbs.business.multiview.CombiPageCnfCacheService;

class CombiPageConfigTest {

    private static final String SCHEME = "hpbs_combipageconfig";

    /**
     * The pks of the registrations seeded before each test, used to pick rows and check what each
     * lookup list offers.
     */
    private Long frame;
    private Long head;
    private Long main1;
    private Long main2;
    private Long tab;
    private Long assoc;
    private Long relate;

    @BeforeEach
    void seed() {
        // The second argument of reg sets which list offers the registration: 1 for head, 2 for
        // main, 3 for side tab, 4 for related info. The third argument is the page type read back
        // below.
        frame = MultiviewSeeds.seedHost();
        head = reg("HEAD1", "1", "3", "hers_person", GROUP, null);
        // MAIN1's special-info JSON comes back unchanged in the cached configuration.
        main1 = reg("MAIN1", "2", "1", "hers_person", GROUP, "{\"hpbs_combipagesort\":\"[]\"}");
        main2 = reg("MAIN2", "2", "2", "hers_depemp", GROUP, null);
        // MAINX fits the main list but belongs to the other group, so it must not appear among the
        // main choices.
        reg("MAINX", "2", "2", "hers_depemp", OTHER_GROUP, null);
        tab = reg("TAB1", "3", "4", "hers_depemp", GROUP, null);
        assoc = reg("ASSOC", "3", "3", "hpbs_associinfo_view", GROUP, null);
        relate = reg("REL1", "4", "1", "hers_depemp", GROUP, null);
    }

    /** Clicks a toolbar item (or a header F7 when toolbar is null) and returns the registration list it opened. */
    private static ListView regList(FormView view, String toolbar, String item) {
        if (toolbar == null) {
            view.<BasedataEdit>getControl(item).click();
        } else {
            view.<Toolbar>getControl(toolbar).itemClick(item);
        }
        // last returns the most recently shown child form, which is the list just opened.
        return (ListView) last(view);
    }

    private static List<Object> pks(List<DynamicObject> rows) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : rows) {
            pks.add(row.getPkValue());
        }
        return pks;
    }

    /**
     * Returns one field per row in entry order, so the assertions that use it also check the order
     * of the rows.
     */
    private static List<String> column(FormView view, String entry, String field) {
        List<String> values = new ArrayList<>();
        for (DynamicObject row : view.getModel().getEntryEntity(entry)) {
            values.add(row.getString(field));
        }
        return values;
    }

    /** A new scheme of group 1250 with header, two main cards, the side tabs (with related info) and a scope row. */
    private FormView composed() {
        // The dates given to the scope row are millisecond instants, with the start before the end
        // so that the row passes the date check.
        FormView view = open(SCHEME, null, OperationStatus.ADDNEW);
        view.getModel().setValue("number", "S1");
        view.getModel().setValue("name", "方案一");
        view.getModel().setValue("pagebelong", new Object[] {GROUP});
        view.getModel().setValue("dynfileframe", frame);
        regList(view, null, "homehead_pagenumber").lookUp(head);
        regList(view, "maintoolbar", "mainnew").lookUp(main1, main2);
        regList(view, "tabtoolbar", "tabnew").lookUp(tab, assoc);
        regList(view, "associinfotoolbar", "associinfonew").lookUp(relate);
        view.getModel().createNewEntryRow("applicationentry");
        view.getModel().setValue("scopehrbu", MultiviewSeeds.HRBU);
        view.getModel().setValue("scopestartdate", new Date(1000000000000L));
        view.getModel().setValue("scopeenddate", new Date(2000000000000L));
        return view;
    }

    private static Map<?, ?> cached(Object id) {
        // Reads the scheme's cache entry, keyed by the scheme id, and returns null when nothing is
        // cached.
        return AppCache.get("hpbs").get("hpbs_combipageconfig_" + id, Map.class);
    }

    @Test
    void composeASchemeFromTheRegistrationLists() {
        // With no page belonging set, each of the three pickers gives the same error and opens
        // nothing.
        FormView view = open(SCHEME, null, OperationStatus.ADDNEW);
        view.<Toolbar>getControl("maintoolbar").itemClick("mainnew");
        view.<BasedataEdit>getControl("homehead_pagenumber").click();
        view.<BasedataEdit>getControl("dynfileframe").click();
        assertEquals(Collections.nCopies(3, "请先选择页面归属"), view.getErrorNotifications());
        assertTrue(view.getShownForms().isEmpty());
        assertFalse(view.isVisible("relateheadpanel"));

        view.getModel().setValue("pagebelong", new Object[] {GROUP});
        ListView mainList = regList(view, "maintoolbar", "mainnew");
        ListShowParameter parameter = (ListShowParameter) mainList.getFormShowParameter();
        assertEquals(Arrays.asList("hpbs_combipagereg", true, true, "主页卡片列表"), Arrays.asList(
                parameter.getBillFormId(), parameter.isLookUp(), parameter.isMultiSelect(), parameter.getCaption()));
        assertEquals(Arrays.asList(main1, main2), pks(mainList.getRows()));
        mainList.lookUp(main1, main2);
        // Picking MAIN2 a second time adds no row, so the entry still holds the two distinct
        // registrations.
        regList(view, "maintoolbar", "mainnew").lookUp(main2);
        assertEquals(Arrays.asList("MAIN1", "MAIN2"), column(view, "mainentry", "main_regnumber"));

        ListView headList = regList(view, null, "homehead_pagenumber");
        // The head picker is single-select and offers only the head registration.
        assertFalse(((ListShowParameter) headList.getFormShowParameter()).isMultiSelect());
        assertEquals(Collections.singletonList(head), pks(headList.getRows()));
        headList.lookUp(head);
        assertEquals(Arrays.asList("hers_person", "HEAD1", "3", String.valueOf(head)), values(view.getModel()
                .getDataEntity(), "homehead_pagenumber", "homehead_regnumber", "homehead_pagetype", "homehead_regid"));

        // After the side tabs, including ASSOC, are picked, the related panels appear, the related
        // head defaults to HEAD1 and its page name becomes required.
        regList(view, "tabtoolbar", "tabnew").lookUp(tab, assoc);
        assertTrue(view.isVisible("relateheadpanel") && view.isVisible("relateinfopanel"));
        assertEquals("HEAD1", view.getModel().getValue("relatehead_regnumber"));
        assertTrue(view.<FieldEdit>getControl("relatehead_pagename").isMustInput());
        // The related-info list offers only the registration in area 4.
        assertEquals(Collections.singletonList(relate),
                pks(regList(view, "associinfotoolbar", "associinfonew").getRows()));

        view.<BasedataEdit>getControl("dynfileframe").click();
        assertEquals(Collections.singletonList(frame), pks(((ListView) last(view)).getRows()));

        // A start date after the end date gives the date error, the fourth error so far after the
        // three picker errors.
        view.getModel().createNewEntryRow("applicationentry");
        view.getModel().setValue("scopestartdate", new Date(2000000000000L));
        view.getModel().setValue("scopeenddate", new Date(1000000000000L));
        assertEquals("适用范围开始日期不能晚于结束日期", view.getErrorNotifications().get(3));
        // Choosing no scope limit hides the condition panel and empties the application entry, and
        // unticking it shows the panel again.
        view.getModel().setValue("isnolimitscope", true);
        assertFalse(view.isVisible("scopeadvconap"));
        assertEquals(0, view.getModel().getEntryRowCount("applicationentry"));
        view.getModel().setValue("isnolimitscope", false);
        assertTrue(view.isVisible("scopeadvconap"));
    }

    @Test
    void saveStoresPageConfigRebuildsTheEntriesOnceAndRefreshesTheCache() {
        FormView view = composed();
        Long head2 = reg("HEAD2", "1", "3", "hers_depemp", GROUP, null);
        // HEAD2, picked as the related head, is stored as the second head row after the home head.
        regList(view, null, "relatehead_pagenumber").lookUp(head2);
        assertTrue(view.invokeOperation("save").isSuccess());
        Object id = view.getModel().getValue("id");
        DynamicObject stored = DataStore.load(SCHEME, id);
        Map<?, ?> config = map(stored.getString("pageconfig"));
        assertEquals(Arrays.asList(String.valueOf(head), String.valueOf(head2)),
                Arrays.asList(values(((List<?>) config.get("headentry")).get(0), "regid").get(0),
                        values(((List<?>) config.get("headentry")).get(1), "regid").get(0)));
        // A stored main row keeps only pagename, seq and regid. Here seq is 2 because MAIN2 was
        // the second row.
        Map<?, ?> mainRow = (Map<?, ?>) ((List<?>) config.get("mainentry")).get(1);
        assertEquals(Arrays.asList("MAIN2名", 2, String.valueOf(main2)), values(mainRow, "pagename", "seq", "regid"));
        assertEquals(3, mainRow.size());
        assertEquals(MultiviewSeeds.HRBU, ((Number) values(((List<?>) config.get("applicationentry")).get(0),
                "scopehrbu").get(0)).longValue());
        // The stored entity's main entry is empty, because the entries are kept only inside
        // pageconfig.
        assertTrue(stored.getDynamicObjectCollection("mainentry").isEmpty());

        // After the save the view rebuilds its entries exactly once, with no duplicated rows.
        assertEquals(Arrays.asList("MAIN1", "MAIN2"), column(view, "mainentry", "main_regnumber"));
        assertEquals(Arrays.asList("TAB1", "ASSOC"), column(view, "tabentry", "tab_regnumber"));
        assertEquals(1, view.getModel().getEntryRowCount("applicationentry"));
        assertEquals("HEAD2", view.getModel().getValue("relatehead_regnumber"));
        // Reopening the scheme in view mode restores the related head from the JSON.
        assertEquals("HEAD2", open(SCHEME, id, OperationStatus.VIEW).getModel().getValue("relatehead_regnumber"));
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertTrue(view.isVisible("bar_modify") && view.isVisible("bar_submit"));
        assertFalse(view.isVisible("bar_audit") || view.isVisible("bar_disable"));
        assertNotNull(cached(id));

        // getCnf returns the frame registration's number and adds the registration fields,
        // including the special info, to each stored main row. The page belonging "1250" is GROUP.
        Map<String, Object> cnf = CombiPageCnfCacheService.getInstance().getCnf((Long) id);
        assertEquals("hpbs_fileframe", cnf.get("dynfileframe"));
        assertEquals(Arrays.asList("MAIN1", "hers_person", "1", "1250", "{\"hpbs_combipagesort\":\"[]\"}"),
                values(((List<?>) map(cnf.get("pageconfig")).get("mainentry")).get(0), "regnumber", "pagenumber",
                        "pagetype", "pagebelong", "specialinfo"));

        // Submitting keeps the two main rows and swaps the toolbar buttons from modify/submit to
        // audit/disable.
        assertTrue(view.invokeOperation("submit").isSuccess());
        assertEquals(2, view.getModel().getEntryRowCount("mainentry"));
        assertFalse(view.isVisible("bar_modify") || view.isVisible("bar_submit"));
        assertTrue(view.isVisible("bar_audit") && view.isVisible("bar_disable"));

        // The registration's page type is changed in the store after the save, and the config
        // cached after disable shows the new type.
        DynamicObject changed = DataStore.load("hpbs_combipagereg", main1);
        changed.set("pagetype", "3");
        DataStore.save(changed);
        assertTrue(view.invokeOperation("disable").isSuccess());
        assertTrue(((String) cached(id).get("pageconfig")).contains("\"pagetype\":\"3\""));
    }

    @Test
    void aRefusedSubmitLeavesTheFormForCorrecting() {
        assertTrue(composed().invokeOperation("save").isSuccess());
        Object id = DataStore.query(SCHEME, null).get(0).getPkValue();
        String stored = DataStore.load(SCHEME, id).getString("pageconfig");
        FormView view = open(SCHEME, id, OperationStatus.EDIT);
        // Argument 0 is the row index. Both edits stay in the view while the submit is refused.
        view.getModel().setValue("main_pagename", "改名", 0);
        view.getModel().setValue("homehead_pagenumber", null);

        // With the home head cleared the submit fails with a required-field error. The stored
        // pageconfig is unchanged, the renamed row is kept, the head entry is empty and the form
        // stays in edit mode.
        assertFalse(view.invokeOperation("submit").isSuccess());
        assertEquals(Collections.singletonList("请填写“首页页眉卡片”。"), view.getErrorNotifications());
        assertEquals(stored, DataStore.load(SCHEME, id).getString("pageconfig"));
        assertEquals(Arrays.asList("改名", "MAIN2名"), column(view, "mainentry", "main_pagename"));
        assertEquals(0, view.getModel().getEntryRowCount("headentry"));
        assertEquals(OperationStatus.EDIT, view.getStatus());
    }

    private static void assertRefused(FormView view, String message) {
        // Counting the errors first lets the check require exactly one new message per refused
        // save.
        int before = view.getErrorNotifications().size();
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals(Collections.singletonList(message),
                view.getErrorNotifications().subList(before, view.getErrorNotifications().size()));
        assertTrue(DataStore.query(SCHEME, null).isEmpty());
    }

    @Test
    void saveChecksRunInOrderAndEachCancelsTheSave() {
        // Every fault is introduced at once, so each save reports only the first remaining check.
        // Fixing the faults one by one shows the order: dates, business unit, main names, tab
        // names, related-info names, frame group, empty main entry.
        FormView view = composed();
        IDataModel model = view.getModel();
        model.setValue("scopeenddate", new Date(900000000000L));
        model.setValue("scopehrbu", null);
        model.setValue("main_pagename", "", 1);
        model.setValue("tab_pagename", "", 0);
        model.setValue("associinfo_pagename", "", 0);
        // save returns the pk of a new frame registration in the other group, so the frame no
        // longer matches the page belonging.
        model.setValue("dynfileframe", save("hpbs_dynfileframereg", "number", "F2", "group", OTHER_GROUP));

        assertRefused(view, "适用范围开始日期不能晚于结束日期");
        model.setValue("scopeenddate", new Date(2000000000000L));
        assertRefused(view, "适用范围'人事业务单元'不能为空");
        model.setValue("scopehrbu", MultiviewSeeds.HRBU);
        assertRefused(view, "主页卡片'信息卡片名称'不能为空");
        model.setValue("main_pagename", "卡片", 1);
        assertRefused(view, "侧边栏页签'信息卡片名称'不能为空");
        model.setValue("tab_pagename", "页签", 0);
        assertRefused(view, "关联信息项'信息卡片名称'不能为空");
        model.setValue("associinfo_pagename", "关联", 0);
        assertRefused(view, "页面归属与档案框架不匹配");
        model.setValue("dynfileframe", frame);
        model.deleteEntryData("mainentry");
        assertRefused(view, "主页卡片单据体不能为空");
    }

    @Test
    void openASavedSchemeRebuildsItFromPageConfigAndDropsRemovedRegistrations() {
        // The hand-written config lists its rows out of seq order and includes the unknown regids
        // 998 and 999. Its start date has a time part and its end date does not.
        String config = "{\"headentry\":[{\"pagename\":\"R\",\"seq\":2,\"regid\":\"998\"},"
                + "{\"pagename\":\"H\",\"seq\":1,\"regid\":\"" + head + "\"}],"
                + "\"mainentry\":[{\"pagename\":\"B\",\"seq\":2,\"regid\":\"" + main2 + "\"},"
                + "{\"pagename\":\"gone\",\"seq\":3,\"regid\":\"999\"},{\"pagename\":\"A\",\"seq\":1,\"regid\":\""
                + main1 + "\"}],\"tabentry\":[{\"pagename\":\"T\",\"seq\":1,\"regid\":\"" + tab + "\"}],"
                + "\"associinfoentry\":[{\"pagename\":\"X\",\"seq\":1,\"regid\":\"" + relate + "\"}],"
                + "\"applicationentry\":[{\"scopehrbu\":" + MultiviewSeeds.HRBU
                + ",\"scopestartdate\":\"2020-01-01 00:00:00\",\"scopeenddate\":\"2021-01-01\","
                + "\"scopeenable\":\"1\"}]}";
        Long id = save(SCHEME, "number", "S1", "name", "方案一", "pageconfig", config, "dynfileframe", frame);
        FormView view = open(SCHEME, id, OperationStatus.EDIT);
        // The main rows come back sorted by seq, A then B, and the row with regid 999 is gone.
        assertEquals(Arrays.asList("A", "B"), column(view, "mainentry", "main_pagename"));
        assertEquals(Arrays.asList("hers_person", "hers_depemp"), column(view, "mainentry", "main_pagenumber"));
        assertEquals(Collections.singletonList("TAB1"), column(view, "tabentry", "tab_regnumber"));
        // The home head takes its page name "H" from the JSON and its registration number from the
        // live registration.
        assertEquals(Arrays.asList("H", "HEAD1"), values(view.getModel().getDataEntity(), "homehead_pagename",
                "homehead_regnumber"));
        assertEquals(Collections.singletonList(MultiviewSeeds.HRBU.toString()),
                column(view, "applicationentry", "scopehrbu"));
        // The seq-2 head row points at the unknown regid 998, so no related head is set. With only
        // TAB1 among the tabs, the related-info rows are gone and both related panels are hidden.
        assertNull(view.getModel().getValue("relatehead_regnumber"));
        assertEquals(0, view.getModel().getEntryRowCount("associinfoentry"));
        assertFalse(view.isVisible("relateheadpanel") || view.isVisible("relateinfopanel"));

        view.<Toolbar>getControl("tbmain").itemClick("preview");
        // The form's preview passes the id as the Long pk, while the list preview below passes it
        // as a string.
        assertEquals(id, last(view).getFormShowParameter().getCustomParam("id"));
        assertEquals("hpbs_dynfilehomepreview", last(view).getFormShowParameter().getFormId());
    }

    @Test
    void schemeListPreviewsOpensAndRefreshesTheCacheAfterDeleteDisableAndUnaudit() {
        Long first = save(SCHEME, "number", "S1", "name", "方案一", "status", "C");
        Long second = save(SCHEME, "number", "S2", "name", "方案二");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(SCHEME);
        ListView list = (ListView) FormView.show(parameter);
        list.<Toolbar>getControl("toolbar").itemClick("preview");
        // Preview with no selected row opens nothing and gives no error.
        assertTrue(list.getShownForms().isEmpty() && list.getErrorNotifications().isEmpty());
        list.selectRows(first, second);
        list.<Toolbar>getControl("toolbar").itemClick("preview");
        assertEquals(Collections.singletonList("只能选择一条预览"), list.getErrorNotifications());
        list.selectRows(first);
        list.<Toolbar>getControl("toolbar").itemClick("preview");
        assertEquals(String.valueOf(first), last(list).getFormShowParameter().getCustomParam("id"));

        // A double-click opens the second scheme and the number hyperlink opens the first in view
        // mode. Together with the earlier preview that makes three shown forms.
        list.doubleClickRow(second);
        list.clickHyperLink("number", first);
        List<FormView> shown = list.getShownForms();
        assertEquals(Arrays.asList(3, "多视图方案-方案二", "多视图方案-方案一", OperationStatus.VIEW), Arrays.asList(shown.size(),
                shown.get(1).getFormShowParameter().getCaption(), shown.get(2).getFormShowParameter().getCaption(),
                shown.get(2).getStatus()));

        // Both configs are loaded into the cache first, so the checks below show the entries being
        // refreshed or removed.
        CombiPageCnfCacheService.getInstance().getCnf(first);
        CombiPageCnfCacheService.getInstance().getCnf(second);
        DynamicObject changed = DataStore.load(SCHEME, first);
        changed.set("pageconfig", "{\"mainentry\":[]}");
        DataStore.save(changed);
        list.selectRows(first);
        assertTrue(list.invokeOperation("unaudit").isSuccess());
        // After unaudit the cache entry holds the config just written to the store.
        assertEquals("{\"mainentry\":[]}", cached(first).get("pageconfig"));
        list.selectRows(second);
        assertTrue(list.invokeOperation("delete").isSuccess());
        assertNull(cached(second));
        // For the deleted scheme getCnf returns an empty "{}" pageconfig and caches nothing.
        assertEquals("{}", CombiPageCnfCacheService.getInstance().getCnf(second).get("pageconfig"));
        assertNull(cached(second));
    }
}
