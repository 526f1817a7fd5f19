/*
 * Stand-in for the host platform: turns a filter condition into a query filter on an entity. Each filter row is
 * {"fieldName", "compareType" (a QFilter operator, "=" when absent), "value"}; the rows are joined with AND.
 */
package kd.bos.entity.filter;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final MainEntityType entityType;
    private final FilterCondition filterCondition;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    /** The filter of the condition's rows, or null when it has none. */
    public QFilter getQFilter() {
        QFilter result = null;
        for (Map<String, Object> row : filterCondition.getFilterRow()) {
            String fieldName = (String) row.get("fieldName");
            if (fieldName == null || entityType.findProperty(fieldName.split("\\.")[0]) == null) {
                throw new KDException(entityType.getName() + " has no field " + fieldName);
            }
            Object compareType = row.get("compareType");
            QFilter filter = new QFilter(fieldName, compareType == null ? "=" : (String) compareType, row.get("value"));
            result = result == null ? filter : result.and(filter);
        }
        return result;
    }
}
