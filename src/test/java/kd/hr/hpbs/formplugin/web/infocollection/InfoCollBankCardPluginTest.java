/*
 * Checks the bank card upload form opened beneath a stored bank card record. Setting its picture
 * field to a PNG whose text chunks hold the recognised values must fill the card number and expiry
 * date of the parent record, raise the recognition count and hide the tip label. Recognition must
 * also leave exactly one detail row and one attachment in the store. Later uploads replace those
 * rows rather than adding to them, and an image already uploaded is recognised again when it comes
 * back.
 */
package kd.hr.hpbs.formplugin.web.infocollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;

class InfoCollBankCardPluginTest extends InfoCollTestBase {

    @Test
    void recognisedCardFillsTheRecordAndKeepsADetailWithItsAttachment() throws IOException {
        // The record's pk links the upload view to the record, and it comes back later as the
        // detail's pageid.
        Long pk = record("hers_bankcard");
        FormView upload = open("hpbs_infocollbankcard", "hers_bankcard", pk);
        FormView record = parent(upload);
        // Before any upload the tip label is visible and carries the supported-format text.
        assertEquals("您可上传银行卡照片，智能识别，省时省力，快来试试吧！（支持PNG、JPG、JPEG）",
                upload.<Label>getControl("lbltip").getText());
        assertTrue(upload.isVisible("lbltip"));

        // image writes card1.png into the image folder with cardNo and validDate chunks, and
        // setting bankurl starts recognition. The month/year "08/2027" lands as the first day of
        // that month.
        upload.getModel().setValue("bankurl", image("card1.png", "cardNo", "6222020200001234", "validDate", "08/2027"));
        assertEquals("6222020200001234", record.getModel().getValue("number"));
        assertEquals(date(2027, 8, 1), record.getModel().getValue("expirationdate"));
        assertEquals(1, upload.getModel().getValue("count"));
        assertFalse(upload.isVisible("lbltip"));
        // The loading text was set during recognition, and loading has already ended by the time
        // setValue returns.
        assertEquals(LOADING, record.getLoadingText().getLocaleValue());
        assertFalse(record.isLoading());
        // refresh reads the collection page's page cache two views up, and "true" means that page
        // was flagged for refresh.
        assertEquals("true", refresh(upload));
        DynamicObject detail = stored("hpbs_bankcarddetail").get(0);
        assertEquals(pk, detail.get("pageid"));
        assertTrue(detail.getBoolean("usestatus"));
        DynamicObject attachment = stored("bos_attachment").get(0);
        // The attachment gets a fixed .jpg name although the upload is a PNG, and its size equals
        // the bytes of the file on disk.
        assertEquals("银行卡.jpg", attachment.getString("name"));
        assertEquals(size("card1.png"), attachment.getLong("size"));
        // The detail's appendix holds the attachment id, which is what ties the two stored rows
        // together.
        assertEquals(detail.getString("appendix"), attachment.getString("id"));

        // A second card raises the count to 2 and overwrites the number, while the store still
        // holds one detail and one attachment.
        upload.getModel().setValue("bankurl", image("card2.png", "cardNo", "6222020200005678", "validDate", "09/2028"));
        assertEquals(2, upload.getModel().getValue("count"));
        assertEquals("6222020200005678", record.getModel().getValue("number"));
        assertEquals(1, stored("hpbs_bankcarddetail").size());
        assertEquals(1, stored("bos_attachment").size());

        // Uploading the first image again is still recognised: the count reaches 3 and the first
        // number returns.
        upload.getModel().setValue("bankurl", image("card1.png", "cardNo", "6222020200001234", "validDate", "08/2027"));
        assertEquals(3, upload.getModel().getValue("count"));
        assertEquals("6222020200001234", record.getModel().getValue("number"));
    }
}
