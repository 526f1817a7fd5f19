package kd.hr.hpbs.business.infocollection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Shared steps of the info-collection forms: the upload hint, reading the uploaded image, recording it as an
 * attachment of the person, and reading dates as printed on a document.
 */
public class InfoCollectionHelper {

    private static final String KEY_TIP = "lbltip";

    /** The hint is shown while the form has no picture. */
    public static void setLabelValue(String url, IFormView view, String text) {
        boolean empty = StringUtils.isBlank(url);
        view.<Label>getControl(KEY_TIP).setText(empty ? text : "");
        view.setVisible(empty, KEY_TIP);
    }

    /**
     * Reads the image at the full URL and returns its Base64; its byte size is left in the page cache under
     * the view's page id followed by "size".
     */
    public static String imageToBase64ByOnline(String imageFullUrl, IPageCache pageCache, IFormView view) {
        byte[] bytes;
        try {
            URLConnection connection = new URL(imageFullUrl).openConnection();
            try (InputStream in = connection.getInputStream()) {
                bytes = OcrClient.readAll(in);
            }
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("无法读取图片", "InfoCollectionHelper_0", "hpbs") + " "
                    + imageFullUrl + "：" + e.getMessage());
        }
        pageCache.put(view.getPageId() + "size", String.valueOf(bytes.length));
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** Records the uploaded image as an attachment of the person's record on the page; returns its id. */
    public static String upload(String pageInfo, Long personId, String size, String url, String title) {
        DynamicObject attachment = new DynamicObject(EntityMetadataCache.getDataEntityType(InfoCollDetails.ATTACHMENT));
        attachment.set("name", title);
        attachment.set("size", StringUtils.isBlank(size) ? 0L : Long.parseLong(size));
        attachment.set("url", url);
        attachment.set("formid", pageInfo);
        attachment.set("interid", personId);
        return String.valueOf(new HRBaseServiceHelper(InfoCollDetails.ATTACHMENT).saveOne(attachment));
    }

    /** A date as printed, e.g. 2019年7月1日, 2019-07-01, 2019/7/1, 2019.7.1, 20190701, 2019年7月; null if none. */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        String date = text.replaceAll("\\s", "").replaceAll("[年月./]", "-").replace("日", "");
        if (date.matches("\\d{8}")) {
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
        }
        if (date.endsWith("-")) {
            date = date.substring(0, date.length() - 1);
        }
        if (!date.matches("\\d{4}-\\d{1,2}(-\\d{1,2})?")) {
            return null;
        }
        String[] parts = date.split("-");
        return date(parts[0], parts[1], parts.length > 2 ? parts[2] : "1");
    }

    /** The first day of the month ("06月") in the year (the first four digits of the text); null if none. */
    public static Date parseDate(String yearText, String monthText) {
        String year = find("\\d{4}", yearText);
        String month = find("\\d{1,2}", monthText);
        return year == null || month == null ? null : date(year, month, "1");
    }

    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group() : null;
    }

    private static Date date(String year, String month, String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
        format.setLenient(false);
        try {
            return format.parse(year + "-" + month + "-" + day);
        } catch (ParseException e) {
            return null;
        }
    }
}
