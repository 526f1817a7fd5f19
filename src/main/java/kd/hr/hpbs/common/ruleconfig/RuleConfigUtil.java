/*
 * Converts filter definitions between JSON text and lists of maps through HRJSONUtils, logging any
 * IOException instead of rethrowing it, so callers get null or an empty string back rather than an
 * exception.
 */
package kd.hr.hpbs.common.ruleconfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;

public class RuleConfigUtil {
    private static final Log logger = LogFactory.getLog(RuleConfigUtil.class);

    /**
     * Returns null when the text cannot be parsed, so callers must check for null before using the
     * list.
     */
    public static List<Map<String, List<Object>>> getFilterColumns(String filterJson) {
        List<Map<String, List<Object>>> filterColumns = null;
        try {
            filterColumns = HRJSONUtils.cast(filterJson, List.class, new Class[]{Map.class});
        } catch (IOException e1) {
            logger.error(e1);
        }
        return filterColumns;
    }

    /**
     * Each row's field holds one JSON object, and the objects are gathered in row order into a
     * single JSON array; if a row fails to parse, the loop stops and only the rows read before it
     * are serialized.
     */
    public static String getFilterJson(DynamicObjectCollection objects, String filed) {
        List<Map<String, List<Object>>> filterColumns = new ArrayList<>(objects.size());
        try {
            for (DynamicObject object : objects) {
                String s = object.getString(filed);
                Map<String, List<Object>> cast = HRJSONUtils.cast(s, Map.class);
                filterColumns.add(cast);
            }
        } catch (IOException e) {
            logger.error(e);
        }
        return toJsonString(filterColumns);
    }

    /**
     * Yields an empty string when serialization fails.
     */
    public static String toJsonString(Object object) {
        String result = "";
        try {
            result = HRJSONUtils.toString(object);
        } catch (IOException e) {
            logger.error(e);
        }
        return result;
    }


}
