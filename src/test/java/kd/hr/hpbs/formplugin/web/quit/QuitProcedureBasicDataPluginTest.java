/*
 * Tests the quit-procedure form and the quit-reason list. open saves a procedure with an HTML
 * guide and a status, then shows it by its pk, and stored reloads it from DataStore to see what
 * operations actually wrote. The tests expect status A to leave the rich text editor enabled and
 * status B to disable it. Save and submit must copy the editor text into proceguide, while
 * unsubmit keeps the stored guide. A successful submit or unsubmit must record one view refresh,
 * and a failed submit in status C must change neither the status nor the refreshes.
 */
package kd.hr.hpbs.formplugin.web.quit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.control.RichTextEditor;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

class QuitProcedureBasicDataPluginTest {

    private static final String ENTITY = "hpbs_quitprocedure";

    @BeforeEach
    void clearStore() {
        DataStore.clear();
    }

    /**
     * The record is stored first and then opened by its pk, so the form edits an existing row
     * instead of a new one.
     */
    private static FormView open(String guide, String status) {
        DynamicObject procedure = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY));
        procedure.set("proceguide", guide);
        procedure.set("status", status);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(ENTITY);
        parameter.setPkId(DataStore.save(procedure));
        return FormView.show(parameter);
    }

    private static DynamicObject stored(FormView view) {
        // Reads the record by the view's id, so the assertions check persisted values and not the
        // editor's text.
        return DataStore.load(ENTITY, view.getModel().getValue("id"));
    }

    @Test
    void editedGuideIsSavedAndSubmittedThenTheViewRefreshes() {
        FormView view = open("<p>old</p>", "A");
        RichTextEditor editor = view.getControl("richtexteditorap");
        assertEquals("<p>old</p>", editor.getText());
        assertTrue(view.isEnable("richtexteditorap"));

        editor.setText("<p>saved</p>");
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals("<p>saved</p>", stored(view).getString("proceguide"));
        // Save alone must record no refresh; only submit and unsubmit do.
        assertTrue(view.getUpdatedViews().isEmpty());

        editor.setText("<p>submitted</p>");
        assertTrue(view.invokeOperation("submit").isSuccess());
        assertEquals("<p>submitted</p>", stored(view).getString("proceguide"));
        assertEquals("B", stored(view).getString("status"));
        // Exactly one refresh entry, an empty string, is expected after submit; the status is now
        // B, so the editor must then be locked.
        assertEquals(Collections.singletonList(""), view.getUpdatedViews());
        assertFalse(view.isEnable("richtexteditorap"));
    }

    @Test
    void submittedRecordLocksTheEditorAndUnsubmitKeepsTheStoredGuide() {
        FormView view = open("<p>kept</p>", "B");
        RichTextEditor editor = view.getControl("richtexteditorap");
        assertFalse(view.isEnable("richtexteditorap"));

        // This text is set while the editor is locked; the assertion below shows that unsubmit
        // does not write it to the record.
        editor.setText("<p>not copied</p>");
        assertTrue(view.invokeOperation("unsubmit").isSuccess());
        assertEquals("<p>kept</p>", stored(view).getString("proceguide"));
        assertEquals("A", stored(view).getString("status"));
        assertEquals(Collections.singletonList(""), view.getUpdatedViews());
        assertTrue(view.isEnable("richtexteditorap"));
    }

    @Test
    void failedSubmitDoesNotRefresh() {
        // Status C is the case where this test expects submit to be refused.
        FormView view = open("<p>guide</p>", "C");
        assertFalse(view.invokeOperation("submit").isSuccess());
        assertEquals("C", stored(view).getString("status"));
        assertTrue(view.getUpdatedViews().isEmpty());
    }

    @Test
    void groupTreeListHidesTheTreeButtonPanel() {
        // A list of hpbs_quitreason must open with its tree button panel hidden.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hpbs_quitreason");
        FormView list = FormView.show(parameter);
        assertFalse(list.isVisible("flexpanel_treebtn"));
    }
}
