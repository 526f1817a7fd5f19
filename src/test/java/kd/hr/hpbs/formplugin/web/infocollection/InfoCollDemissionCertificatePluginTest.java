/*
 * Checks the resignation certificate upload form beneath a stored dimission record. The recognised
 * department, dates in two formats, position and company fill the record. The quit reason is
 * matched against the stored quit reasons, and a recognised name that differs from the name passed
 * to the form yields one tip notification. A certificate with an empty leave reason updates the
 * company but leaves a cleared reason empty.
 */
package kd.hr.hpbs.formplugin.web.infocollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

class InfoCollDemissionCertificatePluginTest extends InfoCollTestBase {

    /**
     * Saves a preset quit reason with the given name and a string enable flag ("0" or "1") and
     * returns its pk.
     */
    private static Object reason(String name, String enable) {
        DynamicObject reason = new DynamicObject(EntityMetadataCache.getDataEntityType("hpbs_quitreason"));
        reason.set("name", new OrmLocaleValue(name));
        reason.set("issyspreset", true);
        reason.set("enable", enable);
        return DataStore.save(reason);
    }

    @Test
    void recognisedCertificateFillsTheRecordWithTheQuitReasonAndTipsAnotherName() throws IOException {
        // Both reasons share a name but only the second is enabled, so the match asserted below
        // must pass over the disabled one.
        reason("个人发展原因", "0");
        Object personal = reason("个人发展原因", "1");
        FormView upload = open("hpbs_infocolldemission", "hers_dimission", record("hers_dimission"));
        FormView record = parent(upload);

        // The recognised leave reason is shorter than the stored reason name, so the lookup does
        // not need an exact name match.
        upload.getModel().setValue("url", image("leave.png", "leaveReason", "个人发展", "company", "星河科技有限公司",
                "position", "工程师", "department", "研发部", "userName", "李四",
                "entryDate", "2019年7月1日", "leaveDate", "2023-03-31"));
        IDataModel model = record.getModel();
        assertEquals("研发部", model.getValue("department"));
        // The entry date is written with Chinese year/month/day markers and the leave date is in
        // ISO form, and both parse to the same kind of date.
        assertEquals(date(2019, 7, 1), model.getValue("startdate"));
        assertEquals(date(2023, 3, 31), model.getValue("enddate"));
        assertEquals("工程师", model.getValue("position"));
        assertEquals("星河科技有限公司", model.getValue("unitname"));
        assertEquals(personal, ((DynamicObject) model.getValue("dimissionreason")).getPkValue());
        assertEquals(1, upload.getModel().getValue("count"));
        // The attachment name joins a fixed prefix with the recognised company.
        assertEquals("离职证明-星河科技有限公司.jpg", stored("bos_attachment").get(0).getString("name"));
        // open passes a different name to the form than the one recognised here, so exactly one
        // tip is raised and it embeds the recognised name.
        assertEquals(Collections.singletonList("图片识别的姓名（李四）与您的姓名不一致，请确保是本人的离职证明，如果识别错误请忽略。"),
                record.getTipNotifications());
        assertFalse(record.isLoading());
        assertEquals(LOADING, record.getLoadingText().getLocaleValue());

        // The reason is cleared first so that the null read afterwards shows that an empty
        // recognised reason selects nothing.
        model.setValue("dimissionreason", null);
        upload.getModel().setValue("url", image("leave2.png", "leaveReason", "", "company", "云帆科技有限公司"));
        assertEquals("云帆科技有限公司", model.getValue("unitname"));
        assertNull(model.getValue("dimissionreason"));
    }
}
