/* Stand-in for the host platform: turns a stored image path into a full URL. */
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

    public static String getImageFullUrl(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            return url;
        }
        String base = System.getProperty("hpbs.image.baseUrl", "http://localhost/images");
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int start = 0;
        while (start < url.length() && url.charAt(start) == '/') {
            start++;
        }
        return base + "/" + url.substring(start);
    }
}
