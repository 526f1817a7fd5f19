/*
 * The three recognition helpers each call recognize with their own kind ("bankcard", "demission",
 * "education"); a missing address and any I/O failure both become a KDBizException with a
 * localized message, so callers handle one exception type. readAll also serves
 * InfoCollectionHelper when it reads an uploaded image.
 */
package kd.hr.hpbs.business.infocollection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;

/**
 * Calls the OCR service, whose address is the setting hpbs.ocr.url: POST {"image": base64} to
 * <address>/<kind>; the answer is a JSON object (errorCode, description, data, ...).
 */
final class OcrClient {

    private OcrClient() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> recognize(String kind, String imageBase64) {
        // Read on every call, so a blank or absent property stops the call before any connection
        // is made.
        String address = System.getProperty("hpbs.ocr.url");
        if (StringUtils.isBlank(address)) {
            throw new KDBizException(ResManager.loadKDString("未设置OCR服务地址（hpbs.ocr.url）", "OcrClient_0", "hpbs"));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address + "/" + kind).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(SerializationUtils.toJsonString(Collections.singletonMap("image", imageBase64))
                        .getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection.getInputStream throws IOException for an error status of 400 or
            // above, so such an answer ends in the KDBizException below instead of being parsed.
            try (InputStream in = connection.getInputStream()) {
                return SerializationUtils.fromJsonString(new String(readAll(in), StandardCharsets.UTF_8), Map.class);
            }
        } catch (IOException e) {
            throw new KDBizException(ResManager.loadKDString("无法连接OCR服务：", "OcrClient_1", "hpbs") + e.getMessage());
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Loops until read returns -1 at end of stream; a read of 0 bytes just continues, and the
        // whole content is held in memory.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
