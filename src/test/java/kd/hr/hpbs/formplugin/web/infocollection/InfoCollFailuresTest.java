/*
 * Runs each failure path once per upload form, driven by the Kind constants. Each constant holds
 * the form id, its picture field, the record entity, the detail entity, the record field that
 * recognition fills and the chunk key that feeds that field. The cases are an image with no
 * content, an OCR address where nothing listens, clearing the picture and then re-uploading it,
 * and an upload form whose parent is the collection page rather than a record. After each case the
 * test checks what was written and stored, and that loading has ended.
 */
package kd.hr.hpbs.formplugin.web.infocollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

/** The failure branches of each of the three upload forms. */
class InfoCollFailuresTest extends InfoCollTestBase {

    /**
     * The constant name prefixes every image file it writes, so the runs for different forms never
     * share a file.
     */
    enum Kind {
        BANKCARD("hpbs_infocollbankcard", "bankurl", "hers_bankcard", "hpbs_bankcarddetail", "number", "cardNo"),
        EDUCATION("hpbs_infocolleducation", "url", "hers_education", "hpbs_educationdetail", "diplomanumber",
                "diplomaId"),
        DEMISSION("hpbs_infocolldemission", "url", "hers_dimission", "hpbs_demissiondetail", "unitname", "company");

        final String form;
        final String picture;
        final String record;
        final String detail;
        final String field;
        /**
         * The chunk key whose value "A-100" recognition should copy into field.
         */
        final String chunk;

        Kind(String form, String picture, String record, String detail, String field, String chunk) {
            this.form = form;
            this.picture = picture;
            this.record = record;
            this.detail = detail;
            this.field = field;
            this.chunk = chunk;
        }

        /**
         * Writes a PNG carrying only this kind's chunk. For example, BANKCARD with "-card.png"
         * writes "BANKCARD-card.png" with cardNo set to A-100.
         */
        String image(String name) throws IOException {
            return InfoCollTestBase.image(this + name, chunk, "A-100");
        }
    }

    @ParameterizedTest
    @EnumSource(Kind.class)
    void errorAnswerClearsThePictureAndAnUnreachableServiceAsksForManualEntry(Kind kind) throws IOException {
        FormView upload = open(kind.form, kind.record, record(kind.record));
        FormView record = parent(upload);

        // This image has no chunks, so recognition returns an error: the picture field is reset to
        // null and the failure reason is shown.
        upload.getModel().setValue(kind.picture, InfoCollTestBase.image(kind + "-blank.png"));
        assertNull(upload.getModel().getValue(kind.picture));
        assertEquals(Arrays.asList("识别失败，原因：图片中没有可识别的内容"), upload.getErrorNotifications());
        assertFalse(record.isLoading());

        // The current address is kept so that it can be restored after the test points the
        // property elsewhere.
        String address = System.getProperty("hpbs.ocr.url");
        // Binding port 0 reserves a free loopback port. Closing the socket at the end of the try
        // leaves an address where nothing listens, so the upload's connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("hpbs.ocr.url", "http://" + closed.getInetAddress().getHostAddress() + ":"
                    + closed.getLocalPort());
        }
        // The finally block restores the real address even when setValue throws, so the later
        // tests still reach the server.
        try {
            upload.getModel().setValue(kind.picture, kind.image("-card.png"));
        } finally {
            System.setProperty("hpbs.ocr.url", address);
        }
        // Index 1 is the second error: the first is the blank-image failure above, and this one
        // asks for manual entry. Nothing is written to the record and no detail is stored.
        assertEquals(MANUAL, upload.getErrorNotifications().get(1));
        assertNull(record.getModel().getValue(kind.field));
        assertTrue(stored(kind.detail).isEmpty());
        assertFalse(record.isLoading());
    }

    @ParameterizedTest
    @EnumSource(Kind.class)
    void clearingRemovesTheDetailAndItsAttachmentAndTheSameImageIsRecognisedAgain(Kind kind) throws IOException {
        FormView upload = open(kind.form, kind.record, record(kind.record));
        FormView record = parent(upload);
        String url = kind.image("-card.png");
        upload.getModel().setValue(kind.picture, url);
        assertEquals("A-100", record.getModel().getValue(kind.field));
        assertEquals(1, stored("bos_attachment").size());

        // Clearing the picture deletes both the detail and its attachment.
        upload.getModel().setValue(kind.picture, null);
        assertTrue(stored(kind.detail).isEmpty());
        assertTrue(stored("bos_attachment").isEmpty());

        // Resetting the field means the value read afterwards must come from a fresh recognition
        // of the same URL, not from the earlier one.
        record.getModel().setValue(kind.field, null);
        upload.getModel().setValue(kind.picture, url);
        assertEquals("A-100", record.getModel().getValue(kind.field));
        assertEquals(1, stored(kind.detail).size());
    }

    @ParameterizedTest
    @EnumSource(Kind.class)
    void failingToWriteIntoTheRecordLeavesTheDetailNotAdopted(Kind kind) throws IOException {
        // The parent view is the collection page with no pk, so writing into a record fails. The
        // detail is still stored, but with usestatus false and pageid 0, and the count still rises
        // to 1.
        FormView upload = open(kind.form, "hers_collectpage", null);
        upload.getModel().setValue(kind.picture, kind.image("-card.png"));
        DynamicObject detail = stored(kind.detail).get(0);
        assertFalse(detail.getBoolean("usestatus"));
        assertEquals(0L, detail.getLong("pageid"));
        assertEquals(1, upload.getModel().getValue("count"));
        assertFalse(parent(upload).isLoading());
    }
}
