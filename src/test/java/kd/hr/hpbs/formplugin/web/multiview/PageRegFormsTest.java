/*
 * Tests the page registration form hpbs_combipagereg and its filter and sort dialogs, the delete
 * operation on the registration list, and the frame registration form. Each test starts from
 * seedHost. Registrations are built through newReg or reg. dialog clicks a button and returns the
 * newest shown form. special reads the stored specialinfo back from the DataStore. That
 * specialinfo is JSON whose hpbs_combipagefilter value is itself a JSON string holding the
 * normalfilter and customparamfilter strings, so assertions parse it layer by layer with map and
 * list.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.GROUP;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.last;
import static kd.hr.hpbs.formplugin.web.multiview.MultiviewSeeds.list;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

class PageRegFormsTest {

    @BeforeEach
    void seed() {
        MultiviewSeeds.seedHost();
    }

    /**
     * Fills the fields the condition panel depends on; with viewlocation "2" the panel is shown,
     * and a later test shows that "3" hides it.
     */
    private static FormView newReg(String number) {
        FormView view = open("hpbs_combipagereg", null, OperationStatus.ADDNEW);
        view.getModel().setValue("number", number);
        view.getModel().setValue("pageinfo", "hers_depemp");
        view.getModel().setValue("group", GROUP);
        view.getModel().setValue("pagetype", "1");
        view.getModel().setValue("viewlocation", "2");
        return view;
    }

    private static FormView dialog(FormView reg, String button) {
        // Each dialog opens as a child form, so the newest shown form is the dialog.
        reg.<Button>getControl(button).click();
        return last(reg);
    }

    private static String special(FormView view) {
        // Reads the stored record, so the view must have been saved and have an id.
        return DataStore.load("hpbs_combipagereg", view.getModel().getValue("id")).getString("specialinfo");
    }

    @Test
    void registerAPageWithFilterAndSortSavesThemAsSpecialInfo() {
        FormView view = open("hpbs_combipagereg", null, OperationStatus.ADDNEW);
        // With no page info, the panel stays hidden and the condition button only reports an
        // error, without opening a dialog.
        assertFalse(view.isVisible("conditionpanel"));
        view.<Button>getControl("btncondition").click();
        assertEquals(Collections.singletonList("请先选择页面信息"), view.getErrorNotifications());
        assertTrue(view.getShownForms().isEmpty());

        view = newReg("REG01");
        assertTrue(view.isVisible("conditionpanel"));
        // The filter dialog opens modally in ADDNEW, with its grid bound to the registered page's
        // entity.
        FormView filter = dialog(view, "btncondition");
        assertEquals(Arrays.asList("hpbs_combipagefilter", ShowType.Modal, OperationStatus.ADDNEW, "hers_depemp"),
                Arrays.asList(filter.getFormShowParameter().getFormId(), filter.getFormShowParameter()
                        .getOpenStyle().getShowType(), filter.getStatus(),
                        filter.<FilterGrid>getControl("filtergridap").getEntityNumber()));
        // One grid row, company equal to ACME, plus one custom-param entry whose value is person.
        FilterCondition condition = new FilterCondition();
        Map<String, Object> row = new HashMap<>();
        row.put("fieldName", "company");
        row.put("value", "ACME");
        condition.getFilterRow().add(row);
        filter.<FilterGrid>getControl("filtergridap").SetValue(condition);
        filter.getModel().createNewEntryRow("entryentity");
        filter.getModel().setValue("conditionvalue", "person");
        filter.<Button>getControl("btnsave").click();
        assertTrue(filter.isClosed());

        FormView sort = dialog(view, "btnsort");
        // Importing sort fields opens a multi-select picker whose tree holds both the id and
        // person.name nodes.
        sort.<Toolbar>getControl("advcontoolbarap").itemClick("btnsortfieldimport");
        FormView picker = last(sort);
        assertEquals("true", picker.getFormShowParameter().getCustomParam("ismulti"));
        TreeNode tree = SerializationUtils.fromJsonString(
                (String) picker.getFormShowParameter().getCustomParam("treenodes"), TreeNode.class);
        assertNotNull(tree.getTreeNode("id", 1));
        assertNotNull(tree.getTreeNode("person.name", 2));
        // Returning two fields adds two sort rows; row index 1, startdate, is then switched to
        // desc.
        picker.returnDataToParent("person.name,startdate");
        picker.close();
        sort.getModel().setValue("sorttype", "desc", 1);
        sort.<Button>getControl("btnsave").click();

        // Saving the registration writes both dialog results into specialinfo.
        assertTrue(view.invokeOperation("save").isSuccess());
        Map<?, ?> savedFilter = map(map(special(view)).get("hpbs_combipagefilter"));
        FilterCondition saved = SerializationUtils.fromJsonString((String) savedFilter.get("normalfilter"),
                FilterCondition.class);
        assertEquals("ACME", saved.getFilterRow().get(0).get("value"));
        assertEquals("person", values(list(savedFilter.get("customparamfilter")).get(0), "conditionvalue").get(0));
        String[] keys = {"sortfieldalias", "sortfieldname", "sorttype", "seq"};
        // person.name is expected to be saved with alias name and an empty field name, and
        // startdate with its caption; the first row keeps the default asc, and seq follows the
        // order in which the fields were picked.
        assertEquals(Arrays.asList(Arrays.asList("name", "", "asc", 1), Arrays.asList("startdate", "开始日期", "desc", 2)),
                Arrays.asList(values(list(map(special(view)).get("hpbs_combipagesort")).get(0), keys),
                        values(list(map(special(view)).get("hpbs_combipagesort")).get(1), keys)));
    }

    @Test
    void dialogsReopenWithTheSavedConditionsAndAreLockedInViewMode() {
        // normalfilter and customparamfilter are nested as escaped strings; the sort rows are
        // stored out of order, with seq given once as a number and once as a string.
        String filterJson = "{\"normalfilter\":\"{\\\"filterRow\\\":[{\\\"value\\\":\\\"X\\\"}]}\","
                + "\"customparamfilter\":\"[{\\\"conditionfield\\\":\\\"a\\\"},{\\\"conditionfield\\\":\\\"b\\\"}]\"}";
        Map<String, String> special = new HashMap<>();
        special.put("hpbs_combipagefilter", filterJson);
        special.put("hpbs_combipagesort",
                "[{\"sortfieldalias\":\"b\",\"seq\":2},{\"sortfieldalias\":\"a\",\"seq\":\"1\"}]");
        Long id = reg("REG01", "2", "1", "hers_depemp", GROUP, SerializationUtils.toJsonString(special));

        // In EDIT mode, the dialog gets the stored filter string unchanged and refills the grid
        // and entry rows; the sort rows come back ordered by seq despite the mixed types.
        FormView view = open("hpbs_combipagereg", id, OperationStatus.EDIT);
        FormView filter = dialog(view, "btncondition");
        assertEquals(filterJson, filter.getFormShowParameter().getCustomParam("hpbs_combipagefilter"));
        assertEquals(OperationStatus.EDIT, filter.getStatus());
        assertEquals("X", filter.<FilterGrid>getControl("filtergridap").getFilterGridState()
                .getFilterCondition().getFilterRow().get(0).get("value"));
        assertEquals("a", filter.getModel().getValue("conditionfield", 0));
        assertEquals("b", filter.getModel().getValue("conditionfield", 1));
        assertTrue(filter.isVisible("advcontoolbarap"));
        FormView sort = dialog(view, "btnsort");
        assertEquals("a", sort.getModel().getValue("sortfieldalias", 0));
        assertEquals("b", sort.getModel().getValue("sortfieldalias", 1));
        assertTrue(sort.isVisible("advcontoolbarap"));

        // Giving the stored record status B makes the dialogs read-only: view status, controls
        // disabled, toolbar hidden.
        DynamicObject submitted = DataStore.load("hpbs_combipagereg", id);
        submitted.set("status", "B");
        DataStore.save(submitted);
        view = open("hpbs_combipagereg", id, OperationStatus.EDIT);
        filter = dialog(view, "btncondition");
        assertEquals(OperationStatus.VIEW, filter.getStatus());
        assertFalse(filter.isEnable("filtergridap") || filter.isEnable("entryentity"));
        assertFalse(filter.isVisible("advcontoolbarap"));
        assertFalse(dialog(view, "btnsort").isVisible("advcontoolbarap"));
        // a stored record opened as new is read-only too
        assertEquals(OperationStatus.VIEW, dialog(open("hpbs_combipagereg", id, OperationStatus.ADDNEW),
                "btnsort").getStatus());
    }

    @Test
    void changingTheLocationHidesThePanelAndDropsWhatTheDialogsReturned() {
        FormView view = newReg("REG01");
        // Saving an untouched filter dialog returns empty strings, while closing the sort dialog
        // returns nothing, so it reopens with no sort param.
        dialog(view, "btncondition").<Button>getControl("btnsave").click();
        dialog(view, "btnsort").close();
        assertNull(dialog(view, "btnsort").getFormShowParameter().getCustomParam("hpbs_combipagesort"));
        Map<?, ?> returned = map(dialog(view, "btncondition").getFormShowParameter()
                .getCustomParam("hpbs_combipagefilter"));
        assertEquals(Arrays.asList("", ""), values(returned, "normalfilter", "customparamfilter"));

        // Switching to location 3 hides the panel and discards both dialog results, so the save
        // stores no specialinfo.
        view.getModel().setValue("viewlocation", "3");
        assertFalse(view.isVisible("conditionpanel"));
        assertNull(dialog(view, "btncondition").getFormShowParameter().getCustomParam("hpbs_combipagefilter"));
        assertTrue(view.invokeOperation("save").isSuccess());
        assertNull(special(view));
    }

    @Test
    void aNumberTakenInUpperOrLowerCaseByAnotherRecordCancelsTheSave() {
        // ABC already exists, and abc is expected to count as the same number.
        Long other = reg("ABC", "2", "1", "hers_depemp", GROUP, null);
        FormView view = newReg("abc");
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals(Collections.singletonList("编码不能重复（包含大小写）"), view.getErrorNotifications());
        // The rejected save stores nothing, so only the first record remains.
        assertEquals(1, DataStore.query("hpbs_combipagereg", null).size());

        FormView same = open("hpbs_combipagereg", other, OperationStatus.EDIT);
        // Saving the record that owns the number is not treated as a duplicate.
        assertTrue(same.invokeOperation("save").isSuccess());
        assertTrue(same.getErrorNotifications().isEmpty());
    }

    @Test
    void deleteOpOnTheRegistrationListRunsDelete() {
        Long id = reg("REG01", "2", "1", "hers_depemp", GROUP, null);
        Long kept = reg("REG02", "2", "1", "hers_depemp", GROUP, null);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hpbs_combipagereg");
        ListView list = (ListView) FormView.show(parameter);
        // Only the selected row is deleted; the other registration must survive.
        list.selectRows(id);
        assertTrue(list.invokeOperation("deleteop").isSuccess());
        assertNull(DataStore.load("hpbs_combipagereg", id));
        assertNotNull(DataStore.load("hpbs_combipagereg", kept));
    }

    @Test
    void frameRegistrationNeedsAPageInheritingDirectlyFromTheHomeFrame() {
        FormView view = open("hpbs_dynfileframereg", null, OperationStatus.ADDNEW);
        // A registration with no page info saves, but hers_person and hpbs_subframe are each
        // rejected with the same message.
        assertTrue(view.invokeOperation("save").isSuccess());
        for (String page : new String[] {"hers_person", "hpbs_subframe"}) {
            view.getModel().setValue("pageinfo", page);
            assertFalse(view.invokeOperation("save").isSuccess());
        }
        // Error notifications accumulate on the view, one for each failed save.
        assertEquals(Collections.nCopies(2, "档案框架页面需要继承动态档案主框架页面"), view.getErrorNotifications());
        view.getModel().setValue("pageinfo", "hpbs_fileframe");
        assertTrue(view.invokeOperation("save").isSuccess());
        // pageinfo is basedata, so its id field holds the form number.
        assertEquals("hpbs_fileframe", DataStore.load("hpbs_dynfileframereg", view.getModel().getValue("id"))
                .getString("pageinfo.id"));
    }
}
