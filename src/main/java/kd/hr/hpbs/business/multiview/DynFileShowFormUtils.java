/*
 * Opens forms inside a container control of the current view and builds the query for them from a
 * registration's specialinfo. Every show method passes its parameter through inContainer, which
 * copies the view's custom params and lower-cases the target key. showBaseForm uses getQFilters
 * and getOrderBy to pick one record to view; both read their part of the condition JSON through
 * part, which yields null for a blank condition or a missing key.
 */
package kd.hr.hpbs.business.multiview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 动态档案页面展示工具
 * Shows a page in a container of the view (the container key is the lower-cased target key), with
 * the view's custom params, and reads a registration's specialinfo: {"hpbs_combipagefilter":
 * "{normalfilter, customparamfilter}", "hpbs_combipagesort": "[sort rows]"}.
 */
public final class DynFileShowFormUtils {

    private DynFileShowFormUtils() {
    }

    public static void showForm(String targetKey, String formId, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        view.showForm(inContainer(parameter, targetKey, view));
    }

    /**
     * A base form: with a condition, the first record it matches (in its order) read-only, or no
     * record when none matches; without a condition, a new record.
     */
    public static void showBaseForm(String targetKey, String formId, IFormView view, String condition) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        // A blank condition opens an empty new record, so the page starts in add mode instead of
        // showing stored data.
        if (StringUtils.isBlank(condition)) {
            parameter.setBillStatus(BillOperationStatus.ADDNEW);
            parameter.setStatus(OperationStatus.ADDNEW);
        } else {
            Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
            // Fetches at most one primary key under the condition's filters and order; the view's
            // custom params feed the custom-param filter rows.
            List<Object> pks = QueryServiceHelper.queryPrimaryKeys(formId,
                    getQFilters(condition, formId, customParams), getOrderBy(condition), 1);
            if (!pks.isEmpty()) {
                parameter.setPkId(pks.get(0));
                parameter.setBillStatus(BillOperationStatus.VIEW);
                parameter.setStatus(OperationStatus.VIEW);
            }
        }
        view.showForm(inContainer(parameter, targetKey, view));
    }

    public static void showList(String targetKey, String billFormId, IFormView view) {
        showList(targetKey, "hr_list", billFormId, view);
    }

    public static void showListCard(String targetKey, String billFormId, IFormView view) {
        showList(targetKey, "hbp_cardviewtpl", billFormId, view);
    }

    /**
     * The normal filter on the page's entity and the custom-param rows: a row compares its field
     * with the custom param its value names, joined to the rows before it by its logic ("or",
     * else "and").
     */
    public static QFilter[] getQFilters(String condition, String pageNumber, Map<String, Object> customParams) {
        List<QFilter> filters = new ArrayList<>();
        String filterJson = part(condition, "hpbs_combipagefilter");
        Map<String, Object> filterMap = StringUtils.isBlank(filterJson) ? null
                : SerializationUtils.fromJsonString(filterJson, Map.class);
        // Without a filter part no filters at all are returned, so a non-blank condition holding
        // only a sort makes showBaseForm view the first record of the whole entity in that order.
        if (filterMap == null) {
            return new QFilter[0];
        }
        String normalFilter = (String) filterMap.get("normalfilter");
        if (!StringUtils.isBlank(normalFilter)) {
            FilterCondition filterCondition = SerializationUtils.fromJsonString(normalFilter, FilterCondition.class);
            // The normal filter is built against the metadata of pageNumber, which showBaseForm
            // passes as the form id, so its field names must belong to that entity.
            QFilter filter = new FilterBuilder(EntityMetadataCache.getDataEntityType(pageNumber), filterCondition)
                    .getQFilter();
            if (filter != null) {
                filters.add(filter);
            }
        }
        String customFilter = (String) filterMap.get("customparamfilter");
        List<Map<String, Object>> rows = StringUtils.isBlank(customFilter) ? new ArrayList<>()
                : SerializationUtils.fromJsonString(customFilter, List.class);
        QFilter joined = null;
        for (Map<String, Object> row : rows) {
            String field = (String) row.get("conditionfield");
            if (StringUtils.isBlank(field)) {
                continue;
            }
            // The row's value names a custom param, not a literal: conditionvalue "personid" with
            // custom param personid=42 and a blank conditiontype gives field = 42; a missing param
            // compares with null.
            Object value = customParams.get(row.get("conditionvalue"));
            String type = (String) row.get("conditiontype");
            QFilter filter = new QFilter(field, StringUtils.isBlank(type) ? "=" : type, value);
            // The first usable row starts the chain and its conditionlogic is not read; each later
            // row is added to that first filter with or when its logic is "or" in any case,
            // otherwise with and.
            if (joined == null) {
                joined = filter;
            } else if ("or".equalsIgnoreCase((String) row.get("conditionlogic"))) {
                joined.or(filter);
            } else {
                joined.and(filter);
            }
        }
        // The combined custom filter becomes its own array element after the normal filter; with
        // no usable rows only the normal filter, or nothing, is returned.
        if (joined != null) {
            filters.add(joined);
        }
        return filters.toArray(new QFilter[0]);
    }

    /** "field asc|desc, ..." from the sort rows in seq order; null without rows. */
    public static String getOrderBy(String condition) {
        String sortJson = part(condition, "hpbs_combipagesort");
        if (StringUtils.isBlank(sortJson)) {
            return null;
        }
        List<Map<String, Object>> rows = SerializationUtils.fromJsonString(sortJson, List.class);
        // Sorts the parsed list in place; a seq that is missing or not a number makes parseInt
        // throw NumberFormatException.
        rows.sort(Comparator.comparingInt(row -> Integer.parseInt(String.valueOf(row.get("seq")))));
        List<String> orders = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            String alias = (String) row.get("sortfieldalias");
            if (!StringUtils.isBlank(alias)) {
                // Anything other than "desc" in any case sorts ascending; rows (seq 2, name, desc)
                // and (seq 1, number, blank) give "number asc,name desc".
                orders.add(alias + ("desc".equalsIgnoreCase((String) row.get("sorttype")) ? " desc" : " asc"));
            }
        }
        return orders.isEmpty() ? null : String.join(",", orders);
    }

    private static void showList(String targetKey, String formId, String billFormId, IFormView view) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(billFormId);
        parameter.setLookUp(false);
        // type is set after inContainer has put the view's custom params on the parameter, so
        // those params do not replace it.
        inContainer(parameter, targetKey, view).setCustomParam("type", "list");
        view.showForm(parameter);
    }

    private static FormShowParameter inContainer(FormShowParameter parameter, String targetKey, IFormView view) {
        parameter.setCustomParams(view.getFormShowParameter().getCustomParams());
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Lower-casing matches the container keys DynFileLoadMetaHelper builds from lower-cased
        // registration numbers, so a registration number in any case finds its container.
        parameter.getOpenStyle().setTargetKey(targetKey.toLowerCase());
        return parameter;
    }

    private static String part(String condition, String key) {
        Map<String, Object> conditionMap = StringUtils.isBlank(condition) ? null
                : SerializationUtils.fromJsonString(condition, Map.class);
        // Each part is itself a JSON string that its caller parses again; a value under the key
        // that is not a string fails this cast.
        return conditionMap == null ? null : (String) conditionMap.get(key);
    }
}
