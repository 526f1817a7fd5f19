/*
 * Checks the diploma upload form beneath a stored education record. Recognised values fill the
 * diploma number, an education level matched to a preset level, the admission and graduation dates
 * derived from the start and end years, the major, the school and the length of schooling as a
 * BigDecimal. It also checks the tip for a different recognised name, the stored detail and the
 * refresh flag. A second diploma whose years text is not digits updates the major while the
 * schooling length still reads 4.
 */
package kd.hr.hpbs.formplugin.web.infocollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

class InfoCollEducationPluginTest extends InfoCollTestBase {

    /**
     * Saves an education level with the given name and preset flag and returns its pk.
     */
    private static Object diploma(String name, boolean preset) {
        DynamicObject level = new DynamicObject(EntityMetadataCache.getDataEntityType("hbss_diploma"));
        level.set("name", new OrmLocaleValue(name));
        level.set("issyspreset", preset);
        return DataStore.save(level);
    }

    @Test
    void recognisedDiplomaFillsTheRecordWithThePresetLevelAndTipsAnotherName() throws IOException {
        // Two levels share a name and only the second is preset, so the pk asserted below shows
        // that the preset one is chosen.
        diploma("本科", false);
        Object bachelor = diploma("本科", true);
        FormView upload = open("hpbs_infocolleducation", "hers_education", record("hers_education"));
        FormView record = parent(upload);

        upload.getModel().setValue("url", image("diploma.png", "education", "本科", "diplomaId", "105611201605000123",
                "years", "4", "discipline", "软件工程", "school", "东南大学", "name", "李四",
                "startYear", "2012", "endYear", "2016年"));
        IDataModel model = record.getModel();
        assertEquals("105611201605000123", model.getValue("diplomanumber"));
        assertEquals(bachelor, ((DynamicObject) model.getValue("education")).getPkValue());
        // The start year "2012" gives 1 June of that year. The end year "2016年" has a trailing
        // year marker and still gives 1 September of that year.
        assertEquals(date(2012, 6, 1), model.getValue("admissiondate"));
        assertEquals(date(2016, 9, 1), model.getValue("gradutiondate"));
        assertEquals("软件工程", model.getValue("major"));
        assertEquals("东南大学", model.getValue("graduateschool"));
        // The years text "4" lands as BigDecimal 4, so the assertion compares with a BigDecimal of
        // the same scale.
        assertEquals(new BigDecimal("4"), model.getValue("schoolsystem"));
        assertEquals(1, upload.getModel().getValue("count"));
        // The attachment name joins a fixed prefix with the recognised education level.
        assertEquals("毕业证-本科.jpg", stored("bos_attachment").get(0).getString("name"));
        assertEquals(Collections.singletonList("图片识别的姓名（李四）与您的姓名不一致，请确保是本人的毕业证，如果识别错误请忽略。"),
                record.getTipNotifications());
        assertTrue(stored("hpbs_educationdetail").get(0).getBoolean("usestatus"));
        assertEquals("true", refresh(upload));

        // This image carries only a years text in Chinese numerals and a new discipline, so it
        // shows which record fields change and which keep their values.
        upload.getModel().setValue("url", image("diploma2.png", "years", "四年", "discipline", "计算机科学"));
        assertEquals("计算机科学", model.getValue("major"));
        assertEquals(new BigDecimal("4"), model.getValue("schoolsystem"));
        assertFalse(record.isLoading());
    }
}
