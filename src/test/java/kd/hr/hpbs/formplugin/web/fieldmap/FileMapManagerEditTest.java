/*
 * Exercises the field-mapping manager form. It holds entity pairs (entryentity), and under each
 * pair the field mappings (subentryentity). seed stores two apps and four entity objects; open
 * saves a manager with two pairs and shows it by primary key. Tests click the pair tree, field
 * panels, buttons, searches and grid cells. They then read back tree texts, the panels drawn into
 * the three flex containers, labels, border styles, notifications and model rows.
 */
package kd.hr.hpbs.formplugin.web.fieldmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

class FileMapManagerEditTest {

    private static final String FORM = "hpbs_filemapmanager";
    /**
     * Pair tree node ids are "source|target" entity numbers.
     */
    private static final String PAIR = "hers_person|hers_personhis";
    /**
     * Border style of a selected field panel; a deselected unmapped panel gets "1px_solid_#e5e5e5"
     * and a deselected mapped one none.
     */
    private static final String GREEN = "1px_solid_#18BC71";

    private DynamicObject person;
    private DynamicObject personhis;

    @BeforeEach
    void seed() {
        DataStore.clear();
        DynamicObject hers = save(newObject("bos_bizapp", "number", "hers"));
        DynamicObject hbss = save(newObject("bos_bizapp", "number", "hbss"));
        person = entityObject("hers_person", "人员", "BaseFormModel", hers);
        personhis = entityObject("hers_personhis", "人员历史", "BillFormModel", hers);
        // hers_personview and hbss_sex are seeded but never show up in the unfiltered entity
        // picker, which lists only hers_person and hers_personhis.
        entityObject("hers_personview", "人员视图", "DynamicFormModel", hers);
        entityObject("hbss_sex", "性别", "BaseFormModel", hbss);
    }

    private static DynamicObject newObject(String entity, String field, Object value) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        obj.set(field, value);
        return obj;
    }

    private static DynamicObject save(DynamicObject obj) {
        // Saves and reloads, so callers hold the stored copy with its primary key.
        return DataStore.load(obj.getDynamicObjectType().getName(), DataStore.save(obj));
    }

    private static DynamicObject entityObject(String number, String name, String modelType, DynamicObject app) {
        DynamicObject obj = newObject("bos_entityobject", "number", number);
        obj.set("name", name);
        obj.set("modeltype", modelType);
        obj.set("bizappid", app);
        // dentityid is set to the primary key returned by a first save, so the entity object
        // refers to its own record before being saved again and reloaded.
        obj.set("dentityid", DataStore.save(obj));
        return save(obj);
    }

    /** A manager with the pairs person -> personhis (birthday -> bsed) and personhis -> person (name, number). */
    private FormView open(DynamicObject entityConf) {
        // Most tests pass null, so no entity configuration restricts the pickers.
        DynamicObject manager = newObject(FORM, "entityconf", entityConf);
        DynamicObject pair = addRow(manager, "entryentity", "sourceentity", person, "targetentity", personhis);
        addRow(pair, "subentryentity", "sourcefield", "birthday", "targetfield", "bsed");
        pair = addRow(manager, "entryentity", "sourceentity", personhis, "targetentity", person);
        addRow(pair, "subentryentity", "sourcefield", "name", "targetfield", "name");
        addRow(pair, "subentryentity", "sourcefield", "number", "targetfield", "number");
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(FORM);
        // The manager is saved first and the form opened by its primary key.
        parameter.setPkId(DataStore.save(manager));
        return FormView.show(parameter);
    }

    /**
     * values alternate field name and value and must have an even length; the new row is appended
     * to the owner's entry and returned.
     */
    private static DynamicObject addRow(DynamicObject owner, String entry, Object... values) {
        EntryProp entryProp = (EntryProp) owner.getDynamicObjectType().getProperty(entry);
        DynamicObject row = new DynamicObject(entryProp.getItemType());
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        owner.getDynamicObjectCollection(entry).add(row);
        return row;
    }

    private FormView openPair(String pair) {
        FormView view = open(null);
        // treeNodeClick takes the parent id then the node id; pair nodes hang under "root".
        view.<TreeView>getControl("pairtree").treeNodeClick("root", pair);
        return view;
    }

    @SuppressWarnings("unchecked")
    private static List<String> shown(FormView view, String container) {
        List<String> keys = new ArrayList<>();
        // The ids of the drawn child panels, in drawing order.
        for (Map<String, Object> item : (List<Map<String, Object>>) view.getControlMetadata(container).get("items")) {
            keys.add((String) item.get("id"));
        }
        return keys;
    }

    private static List<String> tree(FormView view) {
        TreeNode root = view.<TreeView>getControl("pairtree").getRoots().get(0);
        // The root caption comes first, then each pair as "id=caption".
        List<String> texts = new ArrayList<>(Collections.singletonList(root.getText()));
        for (TreeNode child : root.getChildren()) {
            texts.add(child.getId() + "=" + child.getText());
        }
        return texts;
    }

    private static String text(FormView view, String label) {
        return view.<Label>getControl(label).getText();
    }

    private static void click(FormView view, String... keys) {
        for (String key : keys) {
            view.<Control>getControl(key).click();
        }
    }

    @Test
    void openShowsThePairTreeAndEmptyLists() {
        FormView view = open(null);
        // The root counts all mapping rows, 1 + 2 = 3. Each pair node shows its target entity's
        // name and its own mapping count.
        assertEquals(Arrays.asList("全部(3)", PAIR + "=人员历史(1)", "hers_personhis|hers_person=人员(2)"), tree(view));
        assertTrue(view.<TreeView>getControl("pairtree").getTreeState().getSelectedNodeId().isEmpty());
        for (String container : Arrays.asList("flex_sourcefields", "flex_targetfields", "flex_mappedfields")) {
            assertEquals(Collections.emptyList(), shown(view, container));
        }
    }

    @Test
    void pickingAPairDrawsItsUnmappedAndMappedFields() {
        FormView view = openPair(PAIR);
        // Selecting a pair also makes its entry row the current one.
        assertEquals(0, ((FormDataModel) view.getModel()).getEntryCurrentRowIndex("entryentity"));
        // Source panels are hers_person's fields minus mapped birthday (4). Target panels are
        // hers_personhis's fields minus mapped bsed (6). Ids are "flex_fieldum" + side + field.
        assertEquals(Arrays.asList("flex_fieldumsourceid", "flex_fieldumsourcenumber", "flex_fieldumsourcename",
                "flex_fieldumsourceisforeign"), shown(view, "flex_sourcefields"));
        assertEquals(Arrays.asList("flex_fieldumtargetid", "flex_fieldumtargetnumber", "flex_fieldumtargetname",
                "flex_fieldumtargetbirthday", "flex_fieldumtargetisforeign", "flex_fieldumtargetperson"),
                shown(view, "flex_targetfields"));
        // Mapped panels are named "flex_fieldmm" + source field + "_" + target field.
        assertEquals(Collections.singletonList("flex_fieldmmbirthday_bsed"), shown(view, "flex_mappedfields"));
        assertEquals("源字段(4)", text(view, "lbl_soucehead"));
        assertEquals("目标字段(6)", text(view, "lbl_targethead"));
        // Each field panel carries four labels (tn, fn, ft, ext); for number: the entity name,
        // field name "工号", type "文本" and "扩".
        assertEquals(Arrays.asList("人员", "工号", "文本", "扩"), Arrays.asList(text(view, "lbl_tnsourcenumber"),
                text(view, "lbl_fnsourcenumber"), text(view, "lbl_ftsourcenumber"), text(view, "lbl_extsourcenumber")));
        assertEquals(Arrays.asList("人员", "人员历史"), Arrays.asList(text(view, "lbl_tnsourcebirthday"),
                text(view, "lbl_tntargetbsed")));

        Map<String, Object> drawn = view.getControlMetadata("flex_sourcefields");
        // Clicking the root node must not redraw: the same metadata instance is kept.
        view.<TreeView>getControl("pairtree").treeNodeClick("", "root");
        assertSame(drawn, view.getControlMetadata("flex_sourcefields"));
    }

    @Test
    void mappingTwoFieldsAddsARowAndRedraws() {
        FormView view = openPair(PAIR);
        click(view, "flex_fieldumsourcename");
        assertEquals(GREEN, view.getControlMetadata("flex_fieldumsourcename").get("borderTop"));
        // A second source click moves the selection: the first panel goes grey and the new one
        // green, while a target click is kept separately.
        click(view, "flex_fieldumsourcenumber", "flex_fieldumtargetnumber");
        assertEquals("1px_solid_#e5e5e5", view.getControlMetadata("flex_fieldumsourcename").get("borderTop"));
        assertEquals(GREEN, view.getControlMetadata("flex_fieldumsourcenumber").get("borderTop"));
        assertEquals(GREEN, view.getControlMetadata("flex_fieldumtargetnumber").get("borderTop"));

        // Mapping adds row 1 to the selected pair's subentry. Both fields leave the unmapped lists
        // (4→3, 6→5) and every tree count rises by one.
        click(view, "btn_map");
        assertEquals("number", view.getModel().getValue("sourcefield", 1));
        assertEquals("number", view.getModel().getValue("targetfield", 1));
        assertEquals(Arrays.asList("flex_fieldmmbirthday_bsed", "flex_fieldmmnumber_number"),
                shown(view, "flex_mappedfields"));
        assertEquals("源字段(3)", text(view, "lbl_soucehead"));
        assertEquals("目标字段(5)", text(view, "lbl_targethead"));
        assertFalse(shown(view, "flex_targetfields").contains("flex_fieldumtargetnumber"));
        assertEquals(Arrays.asList("全部(4)", PAIR + "=人员历史(2)", "hers_personhis|hers_person=人员(2)"), tree(view));
        assertTrue(view.getErrorNotifications().isEmpty());
    }

    @Test
    void mappingOrUnmappingIsRefusedWithoutFieldsOfOneTypeOrAPair() {
        FormView view = open(null);
        // With no pair selected, unmap and map each give an error notification and no
        // confirmation.
        click(view, "btn_unmap", "btn_map");
        assertNull(view.getConfirmMessage());
        view.<TreeView>getControl("pairtree").treeNodeClick("root", PAIR);
        // First map has only a source field chosen and gets the same prompt. The second tries name
        // with birthday, which differ in field type and get the type message.
        click(view, "flex_fieldumsourcename", "btn_map", "flex_fieldumsourcename", "flex_fieldumtargetbirthday",
                "btn_map");
        assertEquals(Arrays.asList("请先选择需要解除关联的字段", "请先选择需要关联的字段", "请先选择需要关联的字段",
                "字段类型不同，请重新选择字段！"), view.getErrorNotifications());
        // No mapping was added: the selected pair still has its one row and the total stays 3.
        assertEquals(1, view.getModel().getEntryRowCount("subentryentity"));
        assertEquals("全部(3)", tree(view).get(0));
    }

    @Test
    void unmappingDeletesTheSelectedPairsAfterConfirmation() {
        FormView view = openPair("hers_personhis|hers_person");
        // Clicking number twice deselects it, so only name is removed; a deselected mapped panel
        // has no borderTop.
        click(view, "flex_fieldmmname_name", "flex_fieldmmnumber_number", "flex_fieldmmnumber_number");
        assertEquals(GREEN, view.getControlMetadata("flex_fieldmmname_name").get("borderTop"));
        assertNull(view.getControlMetadata("flex_fieldmmnumber_number").get("borderTop"));
        click(view, "btn_unmap");
        assertEquals("确认解除关联？", view.getConfirmMessage());
        // Only after "Yes" is the row deleted and name drawn back into both unmapped lists; all
        // counts drop by one.
        view.answerConfirm("Yes");

        assertEquals(1, view.getModel().getEntryRowCount("subentryentity"));
        assertEquals("number", view.getModel().getValue("sourcefield", 0));
        assertEquals(Collections.singletonList("flex_fieldmmnumber_number"), shown(view, "flex_mappedfields"));
        assertTrue(shown(view, "flex_sourcefields").contains("flex_fieldumsourcename"));
        assertTrue(shown(view, "flex_targetfields").contains("flex_fieldumtargetname"));
        assertEquals(Arrays.asList("全部(2)", PAIR + "=人员历史(1)", "hers_personhis|hers_person=人员(1)"), tree(view));
    }

    @Test
    void searchRedrawsOnlyItsOwnList() {
        FormView view = openPair(PAIR);
        Map<String, Object> targets = view.getControlMetadata("flex_targetfields");
        // Source search matches display names ("姓" hits 姓名) and redraws only the source list; the
        // target list keeps its instance.
        view.<Search>getControl("search_source").enter("姓");
        assertEquals(Collections.singletonList("flex_fieldumsourcename"), shown(view, "flex_sourcefields"));
        assertEquals("源字段(1)", text(view, "lbl_soucehead"));
        assertSame(targets, view.getControlMetadata("flex_targetfields"));

        // Target search matches the field key "person". Mapped search matches the target's name
        // 生效日期 via "生效". "工号" finds nothing because number is not mapped in this pair.
        view.<Search>getControl("search_target").enter("person");
        assertEquals(Collections.singletonList("flex_fieldumtargetperson"), shown(view, "flex_targetfields"));
        view.<Search>getControl("search_mapped").enter("生效");
        assertEquals(Collections.singletonList("flex_fieldmmbirthday_bsed"), shown(view, "flex_mappedfields"));
        view.<Search>getControl("search_mapped").enter("工号");
        assertEquals(Collections.emptyList(), shown(view, "flex_mappedfields"));
    }

    @Test
    void entityPickersFollowTheEntityConfiguration() {
        DynamicObject conf = newObject("hpbs_entityconf", "number", "conf");
        addRow(conf, "sourceentryentity", "sourceentity", person);
        addRow(conf, "targetentryentity", "targetentity", personhis);
        // The configuration restricts sources to hers_person and targets to hers_personhis.
        FormView view = open(save(conf));
        view.<BasedataEdit>getControl("sourceentity").click();
        view.<BasedataEdit>getControl("targetentity").click();
        // After the configuration is cleared, the source picker lists both entities.
        view.getModel().setValue("entityconf", null);
        view.<BasedataEdit>getControl("sourceentity").click();
        List<List<String>> picked = new ArrayList<>();
        // Each picker click opens one list, collected in click order.
        for (FormView list : view.getShownForms()) {
            List<String> numbers = new ArrayList<>();
            ((ListView) list).getRows().forEach(row -> numbers.add(row.getString("number")));
            picked.add(numbers);
        }
        assertEquals(Arrays.asList(Collections.singletonList("hers_person"),
                Collections.singletonList("hers_personhis"), Arrays.asList("hers_person", "hers_personhis")), picked);
    }

    @Test
    void primaryKeyCellsListTheRowEntityFieldsOnce() {
        FormView view = open(null);
        EntryGrid grid = view.getControl("entryentity");
        // Row 1's source is hers_personhis, so the combo lists its seven fields as "key(display
        // name)". The id field shows its key twice.
        grid.cellClick(1, "sourceprikey");
        List<ComboItem> items = view.<MulComboEdit>getControl("sourceprikey").getComboItems();
        List<String> captions = new ArrayList<>();
        items.forEach(item -> captions.add(item.getValue() + "=" + item.getCaption().getLocaleValue()));
        assertEquals(Arrays.asList("id=id(id)", "number=number(工号)", "name=name(姓名)", "birthday=birthday(出生日期)",
                "bsed=bsed(生效日期)", "isforeign=isforeign(是否外籍)", "person=person(人员)"), captions);
        assertEquals("sourceprikey", grid.getFocusField());
        assertEquals(1, ((FormDataModel) view.getModel()).getEntryCurrentRowIndex("entryentity"));

        grid.cellClick(1, "sourceprikey");
        // Clicking the same row again reuses the item list instance; another row's entity
        // (hers_person, 5 fields) gives a new list.
        assertSame(items, view.<MulComboEdit>getControl("sourceprikey").getComboItems());
        grid.cellClick(0, "sourceprikey");
        assertNotSame(items, view.<MulComboEdit>getControl("sourceprikey").getComboItems());
        assertEquals(5, view.<MulComboEdit>getControl("sourceprikey").getComboItems().size());
    }

    @Test
    void changingOrDeletingPairsRebuildsTheTree() {
        FormView view = openPair(PAIR);
        // Row 1's target becomes hers_personhis, so its tree node id and caption change while the
        // selected pair's lists stay as drawn.
        view.getModel().setValue("targetentity", personhis.getPkValue(), 1);
        assertEquals(Arrays.asList("全部(3)", PAIR + "=人员历史(1)", "hers_personhis|hers_personhis=人员历史(2)"),
                tree(view));
        assertEquals(4, shown(view, "flex_sourcefields").size());

        // Changing the selected pair's target clears its unmapped source and mapped lists.
        view.getModel().setValue("targetentity", person.getPkValue(), 0);
        assertEquals(Collections.emptyList(), shown(view, "flex_sourcefields"));
        assertEquals(Collections.emptyList(), shown(view, "flex_mappedfields"));

        // Deleting row 1 leaves one pair, now hers_person|hers_person, with its single birthday
        // mapping.
        view.getModel().deleteEntryRows("entryentity", new int[] {1});
        assertEquals(Arrays.asList("全部(1)", "hers_person|hers_person=人员(1)"), tree(view));
    }
}
