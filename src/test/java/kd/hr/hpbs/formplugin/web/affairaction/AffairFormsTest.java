/*
 * Drives the affair strategy and affair action forms through model changes and clicks. An
 * in-memory H2 database supplies which post states belong to which post type, and the DataStore is
 * reseeded before each test with basedata and one strategy for TYPE_A. That strategy carries two
 * pre rows, a labor row, a post row, a rank row and an ERF file row. Each test reads the results
 * back from the model, control captions, filters and visibility.
 */
package kd.hr.hpbs.formplugin.web.affairaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

class AffairFormsTest {

    /**
     * POST_P and POST_Q are post type ids; only POST_P has post states in the H2 tables.
     */
    private static final long POST_P = 1L;
    private static final long POST_Q = 2L;
    /**
     * TYPE_A is given a strategy in seed; TYPE_NONE never is.
     */
    private static final long TYPE_A = 100L;
    private static final long TYPE_NONE = 101L;

    /**
     * Set by seed before every test to the primary key of TYPE_A's strategy.
     */
    private long strategyId;

    @BeforeAll
    static void createPostStateTables() throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the forms can query it later.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:hbss;DB_CLOSE_DELAY=-1");
                Statement statement = connection.createStatement()) {
            statement.execute("create table if not exists t_hbss_poststate (fid bigint)");
            statement.execute("create table if not exists t_hbss_poststate_entry (fid bigint, fbasedataid bigint)");
            // The tables survive between runs in the same JVM, so they are emptied before the rows
            // are inserted again.
            statement.execute("delete from t_hbss_poststate");
            statement.execute("delete from t_hbss_poststate_entry");
            // States 11 and 12 point to post type 1 (POST_P) and state 13 to type 3. No state
            // points to POST_Q (2), which is why its filters come out as "[]".
            statement.execute("insert into t_hbss_poststate values (11), (12), (13)");
            statement.execute("insert into t_hbss_poststate_entry values (11, 1), (12, 1), (13, 3)");
        }
    }

    @BeforeEach
    void seed() {
        // The store is cleared so ids like 11 and 100 can be saved again for each test.
        DataStore.clear();
        basedata("hbss_postype", POST_P, "管理岗");
        basedata("hbss_postype", POST_Q, "技术岗");
        basedata("hbss_poststate", 11L, "在岗");
        basedata("hbss_poststate", 12L, "试岗");
        basedata("hbss_laborreltype", 21L, "全职");
        basedata("hpbs_erfiletype", 31L, "人事档案");
        basedata("hpbs_erfiletype", 32L, "合同档案");
        basedata("hpbs_affairtype", TYPE_A, "调动");
        basedata("hpbs_affairtype", TYPE_NONE, "借调");

        DynamicObject strategy = newObject("hpbs_affairstrategy");
        strategy.set("affairstype", DataStore.load("hpbs_affairtype", TYPE_A));
        // preallowadd false is what makes btnpreadd hidden once TYPE_A is chosen.
        strategy.set("preallowadd", false);
        strategy.set("prepkexplain", "人员维说明");
        strategy.set("laborkexplain", "任职维说明");
        strategy.set("laborexample", "任职维样例");
        DynamicObjectCollection pres = strategy.getDynamicObjectCollection("preentry");
        // Two pre rows: condition "01" holds labor type 21 in strprelabortval, and "04" holds post
        // state 11 in strpreppostsval. Each row leaves the other field empty.
        pres.add(preRow(pres, "01", "strprelabortval", 21L));
        pres.add(preRow(pres, "04", "strpreppostsval", 11L));
        DynamicObject labor = row(strategy, "laborentry");
        labor.set("laborreltoop", "02");
        labor.set("laborreltoopedit", true);
        row(strategy, "postentry").set("mainpost", DataStore.load("hbss_postype", POST_P));
        DynamicObject rank = row(strategy, "rankentry");
        // The two allow flags make the rank combos offer only "01 为空" and "03 终止", as later
        // assertions expect.
        rank.set("priemptyallow", true);
        rank.set("pritermiallow", true);
        rank.set("tiaddallow", true);
        rank.set("opostop", "03");
        DynamicObject erfile = row(strategy, "erfileentry");
        erfile.set("showdisabledcard", true);
        erfile.set("showeffcard", true);
        // Two file types are expected to be shown joined by "/", and POST_P as "原管理岗", in the ERF
        // labels.
        erfile.set("diserfiletype", mulBasedata(erfile, "diserfiletype", "hpbs_erfiletype", 31L, 32L));
        erfile.set("dispostype", mulBasedata(erfile, "dispostype", "hbss_postype", POST_P));
        // DataStore.save returns the primary key, cast to long for later comparisons.
        strategyId = (long) DataStore.save(strategy);
    }

    private static void basedata(String entity, long id, String name) {
        DynamicObject data = newObject(entity);
        data.set("id", id);
        data.set("name", name);
        DataStore.save(data);
    }

    private static DynamicObject newObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    /**
     * Adds a blank row of the entry's own item type and returns the row as held by the collection.
     */
    private static DynamicObject row(DynamicObject parent, String entry) {
        DynamicObjectCollection rows = parent.getDynamicObjectCollection(entry);
        rows.add(new DynamicObject(rows.getDynamicObjectType()));
        return rows.get(rows.size() - 1);
    }

    private static DynamicObject preRow(DynamicObjectCollection pres, String condition, String field, long id) {
        DynamicObject pre = new DynamicObject(pres.getDynamicObjectType());
        pre.set("condition", condition);
        pre.set("allowedit", true);
        // The multi-basedata value is built from ids alone via the property's conversion.
        pre.set(field, mulBasedata(pre, field, null, id));
        return pre;
    }

    private static DynamicObjectCollection mulBasedata(DynamicObject owner, String field, String entity, Long... ids) {
        // The property's convert turns the id array into the collection type the field expects.
        return (DynamicObjectCollection) owner.getDynamicObjectType().getProperty(field).convert(ids);
    }

    private static FormView openNew(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return FormView.show(parameter);
    }

    /**
     * Each row of a multi-basedata collection holds the referenced object under fbasedataid; its
     * primary keys are returned in row order.
     */
    private static List<Object> ids(Object rows) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) rows) {
            ids.add(row.getDynamicObject("fbasedataid").getPkValue());
        }
        return ids;
    }

    private static String text(FormView view, String key) {
        return view.<Label>getControl(key).getText();
    }

    private static List<String> items(FormView view, String key) {
        List<String> items = new ArrayList<>();
        for (ComboItem item : view.<ComboEdit>getControl(key).getComboItems()) {
            // Items are rendered as "value caption", e.g. "01 为空".
            items.add(item.getValue() + " " + item.getCaption());
        }
        return items;
    }

    private static String filters(FormView view, String key) {
        // The filter list's text is compared directly: "[id in (11, 12)]" for a filter, "[]" for
        // none.
        return view.<BasedataEdit>getControl(key).getQFilters().toString();
    }

    /** Jobs 1 and 6: the same post-state behaviour on the strategy and on the action. */
    @Test
    void mainPostTypeFillsAndFiltersPostStates() {
        // Both forms are expected to behave alike, so the same steps run on each.
        for (String formId : new String[] {"hpbs_affairstrategy", "hpbs_affairaction"}) {
            FormView view = openNew(formId);
            IDataModel model = view.getModel();
            model.setValue("mainpost", POST_P);
            // POST_P fills poststate with the states 11 and 12 taken from the H2 entries, and
            // restricts its picker to them.
            assertEquals(Arrays.asList(11L, 12L), ids(model.getValue("poststate")));
            assertEquals("[id in (11, 12)]", filters(view, "poststate"));
            // newpoststate stays unfiltered until newpostype is set.
            assertEquals("[]", filters(view, "newpoststate"));

            model.setValue("newpostype", POST_P);
            assertEquals("[id in (11, 12)]", filters(view, "newpoststate"));

            // Clearing mainpost leaves the poststate filter as it was.
            model.setValue("mainpost", null);
            assertEquals("[id in (11, 12)]", filters(view, "poststate"));

            // Changing newpostype to POST_Q only clears the newpoststate filter; poststate is
            // untouched.
            model.setValue("newpostype", POST_Q);
            assertEquals("[id in (11, 12)]", filters(view, "poststate"));
            assertEquals("[]", filters(view, "newpoststate"));
            // Switching mainpost to POST_Q empties the filter, but the states already chosen are
            // kept.
            model.setValue("mainpost", POST_Q);
            assertEquals("[]", filters(view, "poststate"));
            assertEquals(Arrays.asList(11L, 12L), ids(model.getValue("poststate")));
        }
    }

    @Test
    void choosingAnAffairTypeCopiesItsStrategy() {
        FormView view = openNew("hpbs_affairaction");
        IDataModel model = view.getModel();
        // Choosing TYPE_A looks up its strategy and copies it into the action.
        model.setValue("affairtype", TYPE_A);

        assertEquals(strategyId, ((DynamicObject) model.getValue("affstraid")).getPkValue());
        assertFalse(view.isVisible("btnpreadd"));
        DynamicObjectCollection pres = model.getEntryEntity("preentry");
        // Each copied pre row keeps only the field its condition uses, and its allowedit flag.
        assertEquals(2, pres.size());
        assertEquals(Arrays.asList(21L), ids(pres.get(0).get("strprelabortval")));
        assertTrue(pres.get(0).getDynamicObjectCollection("strpreppostsval").isEmpty());
        assertEquals(Arrays.asList(11L), ids(pres.get(1).get("strpreppostsval")));
        assertTrue(pres.get(1).getBoolean("allowedit"));
        // Single-row entries are read at row index 0.
        assertEquals("02", model.getValue("laborreltoop", 0));
        assertEquals(POST_P, ((DynamicObject) model.getValue("mainpost", 0)).getPkValue());
        assertEquals("03", model.getValue("opostop", 0));
        assertEquals(Arrays.asList("01 为空", "03 终止"), items(view, "oplvop"));
        // The trailing space is part of the expected text for this item.
        assertEquals(Arrays.asList("03 新增 "), items(view, "nprankop"));
        assertEquals("人事档案/合同档案", text(view, "diserfiletype"));
        assertEquals("原管理岗", text(view, "dispostype"));
        // File and post type labels with nothing set read "无".
        assertEquals("无", text(view, "efferfiletype"));
        assertEquals("无", text(view, "effpostype"));
        assertTrue(view.isVisible("diserfileflexp") && view.isVisible("efferfileflexp")
                && view.isVisible("remindflexp"));

        // A type whose strategy allows adding shows the add button again.
        basedata("hpbs_affairtype", 102L, "兼职");
        // A second strategy for a new type with preallowadd true and nothing else set.
        DynamicObject allowing = newObject("hpbs_affairstrategy");
        allowing.set("affairstype", DataStore.load("hpbs_affairtype", 102L));
        allowing.set("preallowadd", true);
        DataStore.save(allowing);
        // Switching type replaces the strategy reference and reapplies button visibility.
        model.setValue("affairtype", 102L);
        assertEquals(allowing.getPkValue(), ((DynamicObject) model.getValue("affstraid")).getPkValue());
        assertTrue(view.isVisible("btnpreadd"));
    }

    @Test
    void affairTypeWithoutStrategyChangesNothing() {
        FormView view = openNew("hpbs_affairaction");
        view.getModel().setValue("affairtype", TYPE_NONE);
        // Without a strategy nothing is copied and the defaults stay: the add button visible and
        // the reminder panel hidden.
        assertNull(view.getModel().getValue("affstraid"));
        assertTrue(view.getModel().getEntryEntity("preentry").isEmpty());
        assertTrue(view.isVisible("btnpreadd"));
        assertFalse(view.isVisible("remindflexp"));
    }

    @Test
    void clickingADimensionShowsItsTexts() {
        FormView view = openNew("hpbs_affairaction");
        view.getModel().setValue("affairtype", TYPE_A);
        // The pre-dimension panel shows the strategy's prepkexplain. The strategy sets no
        // pre-dimension example, so only the explanation panel appears.
        view.<Control>getControl("viewpreinfo").click();
        assertEquals("人员维说明", text(view, "explaintext"));
        assertTrue(view.isVisible("explainflexp"));
        assertFalse(view.isVisible("exampleflexp"));

        // Without the strategy reference the texts come from the page cache the type filled.
        view.getModel().setValue("affstraid", null);
        view.<Control>getControl("laborflexp").click();
        assertEquals("任职维说明", text(view, "explaintext"));
        assertEquals("任职维样例", text(view, "exampletext"));
        assertTrue(view.isVisible("exampleflexp"));
    }

    @Test
    void renamingFillsTheTitleLabelsAndAnEmptyNameLeavesThem() {
        FormView view = openNew("hpbs_affairaction");
        view.getModel().setValue("name", "晋升");
        // An empty name does not overwrite the labels filled by the previous name.
        view.getModel().setValue("name", "");
        for (String key : new String[] {"namelabel", "namelabel1", "namelabel6"}) {
            assertEquals("晋升", text(view, key));
        }
    }

    @Test
    void openingAnExistingActionRestoresItsStrategyView() {
        long actionId = saveAction();
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("hpbs_affairaction");
        parameter.setPkId(actionId);
        FormView view = FormView.show(parameter);

        // Opening a saved action starts with both explanation panels hidden. The other views are
        // rebuilt from the referenced strategy.
        assertFalse(view.isVisible("explainflexp") || view.isVisible("exampleflexp"));
        assertEquals("调动申请", text(view, "namelabel3"));
        assertFalse(view.isVisible("btnpreadd"));
        assertEquals("人事档案/合同档案", text(view, "diserfiletype"));
        assertTrue(view.isVisible("remindflexp"));
        // opostop gets the same two items the rank flags allow, restored from the strategy.
        assertEquals(Arrays.asList("01 为空", "03 终止"), items(view, "opostop"));
    }

    @Test
    void numberLinkOpensTheActionReadOnlyAndOtherLinksOpenByDefault() {
        long actionId = saveAction();
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hpbs_affairaction");
        ListView list = (ListView) FormView.show(parameter);

        // Two links on the same row: number then name, recorded in that order in getShownForms.
        list.clickHyperLink("number", actionId);
        list.clickHyperLink("name", actionId);

        assertEquals(2, list.getShownForms().size());
        FormView opened = list.getShownForms().get(0);
        BillShowParameter shown = (BillShowParameter) opened.getFormShowParameter();
        assertEquals(actionId, shown.getPkId());
        // The number link opens the action read-only in a new main tab; the name link below opens
        // it in edit mode.
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertEquals("调动申请", text(opened, "namelabel"));
        assertEquals(OperationStatus.EDIT, list.getShownForms().get(1).getFormShowParameter().getStatus());
    }

    /**
     * Saves a minimal action, "A001"/"调动申请", that references the seeded strategy, and returns its
     * primary key.
     */
    private long saveAction() {
        DynamicObject action = newObject("hpbs_affairaction");
        action.set("number", "A001");
        action.set("name", "调动申请");
        action.set("affstraid", DataStore.load("hpbs_affairstrategy", strategyId));
        return (long) DataStore.save(action);
    }
}
