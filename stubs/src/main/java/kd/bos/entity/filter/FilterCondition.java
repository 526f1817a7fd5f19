/* Stand-in for the host platform: a filter made of filter rows. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCondition {

    private List<Map<String, Object>> filterRow;

    public List<Map<String, Object>> getFilterRow() {
        if (filterRow == null) {
            filterRow = new ArrayList<>();
        }
        return filterRow;
    }

    public void setFilterRow(List<Map<String, Object>> filterRow) {
        this.filterRow = filterRow;
    }
}
