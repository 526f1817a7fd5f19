/* Stand-in for the host platform: JSON helpers sharing the serialization mapper. */
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.JavaType;

import kd.bos.dataentity.serialization.SerializationUtils;

public class HRJSONUtils {

    public static <T> T cast(String json, Class<T> clazz) throws IOException {
        if (json == null || json.isEmpty()) {
            return null;
        }
        return SerializationUtils.mapper().readValue(json, clazz);
    }

    public static <T> T cast(String json, Class<T> clazz, Class<?>[] elementClasses) throws IOException {
        if (json == null || json.isEmpty()) {
            return null;
        }
        JavaType type = SerializationUtils.mapper().getTypeFactory().constructParametricType(clazz, elementClasses);
        return SerializationUtils.mapper().readValue(json, type);
    }

    public static String toString(Object obj) throws IOException {
        return SerializationUtils.mapper().writeValueAsString(obj);
    }

    public static Long getLongValOfCustomParam(Object param) {
        if (param == null) {
            return null;
        }
        if (param instanceof Number) {
            return ((Number) param).longValue();
        }
        String text = param.toString().trim();
        return text.isEmpty() ? null : Long.valueOf(text);
    }
}
