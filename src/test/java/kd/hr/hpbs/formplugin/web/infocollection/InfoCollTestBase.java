/*
 * Shared fixture for the upload-form tests. Before any test it starts an HTTP OCR server on a free
 * port and creates a temporary image folder, and it publishes both through the system properties
 * hpbs.ocr.url and hpbs.image.baseUrl. Each test then begins with an empty DataStore. The helpers
 * write PNGs whose iTXt chunks hold the values to recognise, build the collection page, record and
 * upload views nested inside each other, and read stored rows, the refresh flag, dates and file
 * sizes back for assertions.
 */
package kd.hr.hpbs.formplugin.web.infocollection;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import com.sun.net.httpserver.HttpServer;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import standin.ocr.OcrServer;

/** The stand-in OCR server on a loopback port, a file: image folder, PNGs with text chunks, the three views. */
abstract class InfoCollTestBase {

    /**
     * Passed to every upload form as its "person" custom parameter.
     */
    static final Long PERSON = 7L;
    /**
     * The expected loading text and manual-entry message, compared with what the views show.
     */
    static final String LOADING = "小k正在识别...";
    static final String MANUAL = "小K的识别有点不聪明，请手工录入数据";
    static Path images;
    static HttpServer ocr;

    @BeforeAll
    static void startServers() throws IOException {
        // The folder's file: URI becomes the image base URL, so the bare file names returned by
        // image resolve inside it.
        images = Files.createTempDirectory("hpbs-images");
        System.setProperty("hpbs.image.baseUrl", images.toUri().toString());
        // Port 0 lets the server pick a free port, and the real port is read back from its address
        // to build the URL.
        ocr = OcrServer.start(0);
        System.setProperty("hpbs.ocr.url", "http://" + ocr.getAddress().getHostString() + ":" + ocr.getAddress().getPort());
    }

    @AfterAll
    static void stopServers() {
        ocr.stop(0);
        // Clearing both properties keeps test classes that run later from inheriting them.
        System.clearProperty("hpbs.ocr.url");
        System.clearProperty("hpbs.image.baseUrl");
    }

    @BeforeEach
    void clearStore() {
        // With an empty store, stored(...).get(0) and the size checks see only the rows written by
        // the current test.
        DataStore.clear();
    }

    /** Writes a PNG carrying the key/value pairs as iTXt chunks into the image folder; returns its path there. */
    static String image(String file, String... keyValues) throws IOException {
        // A 4x4 RGB image is enough, since only the metadata chunks carry the values.
        BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(picture), null);
        // Without pairs no chunk is added, which gives the blank image used for the error case.
        if (keyValues.length > 0) {
            IIOMetadataNode chunk = new IIOMetadataNode("iTXt");
            // Keys and values alternate, so an odd number of arguments would fail at keyValues[i +
            // 1].
            for (int i = 0; i < keyValues.length; i += 2) {
                IIOMetadataNode entry = new IIOMetadataNode("iTXtEntry");
                entry.setAttribute("keyword", keyValues[i]);
                // The entry is written uncompressed with empty language and translated-keyword
                // attributes.
                entry.setAttribute("compressionFlag", "FALSE");
                entry.setAttribute("compressionMethod", "0");
                entry.setAttribute("languageTag", "");
                entry.setAttribute("translatedKeyword", "");
                entry.setAttribute("text", keyValues[i + 1]);
                chunk.appendChild(entry);
            }
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
            root.appendChild(chunk);
            // The iTXt node is merged into the writer's default metadata under the native PNG
            // metadata format name.
            meta.mergeTree("javax_imageio_png_1.0", root);
        }
        // An existing file with the same name is overwritten, so uploading the same name again
        // writes fresh bytes.
        try (ImageOutputStream out = ImageIO.createImageOutputStream(images.resolve(file).toFile())) {
            writer.setOutput(out);
            writer.write(new IIOImage(picture, null, meta));
        }
        writer.dispose();
        return file;
    }

    /** A stored record of the record form; its pk. */
    static Long record(String recordForm) {
        // Saves an empty record of the given entity and returns its pk as a Long.
        return (Long) DataStore.save(new DynamicObject(EntityMetadataCache.getDataEntityType(recordForm)));
    }

    /** The upload form as the host opens it: under the record form (pk), under the collection page. */
    static FormView open(String formId, String recordForm, Long recordPk) {
        FormShowParameter page = new FormShowParameter();
        page.setFormId("hers_collectpage");
        FormView collection = FormView.show(page);
        BaseShowParameter record = new BaseShowParameter();
        record.setFormId(recordForm);
        record.setPkId(recordPk);
        collection.showForm(record);
        FormView recordView = collection.getShownForms().get(0);
        FormShowParameter upload = new FormShowParameter();
        upload.setFormId(formId);
        // "name" is the person's name that recognised names are compared with, and "pageinfo"
        // names the record form.
        upload.setCustomParam("person", PERSON);
        upload.setCustomParam("pageinfo", recordForm);
        upload.setCustomParam("name", "张三");
        recordView.showForm(upload);
        // Each call builds new views, so the only shown form under the record view is the upload
        // form.
        return recordView.getShownForms().get(0);
    }

    static FormView parent(FormView view) {
        return (FormView) view.getParentView();
    }

    static String refresh(FormView upload) {
        // The refresh flag lives in the collection page's cache, two views above the upload form.
        return parent(upload).getParentView().getService(IPageCache.class).get("refresh");
    }

    static List<DynamicObject> stored(String entity) {
        return DataStore.query(entity, null);
    }

    static Date date(int year, int month, int day) {
        // GregorianCalendar months start at 0, so date(2027, 8, 1) passes 7 and gives local
        // midnight on 1 August.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    static long size(String file) throws IOException {
        return Files.size(images.resolve(file));
    }
}
