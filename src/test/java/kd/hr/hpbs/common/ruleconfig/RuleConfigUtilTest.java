/*
 * Covers RuleConfigUtil's JSON helpers. getFilterColumns turns a JSON array into column maps or
 * returns null on bad input. getFilterJson joins the JSON of a field across rows. toJsonString
 * turns a serialisation failure into empty text. The row type is built by hand with one text
 * property.
 */
package kd.hr.hpbs.common.ruleconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.TextProp;

class RuleConfigUtilTest {

    @Test
    void filterColumnsParseAJsonArrayAndBadJsonGivesNull() {
        List<Map<String, List<Object>>> columns =
                RuleConfigUtil.getFilterColumns("[{\"name\":[\"a\",\"b\"]},{\"age\":[1]}]");
        assertEquals(Arrays.asList("a", "b"), columns.get(0).get("name"));
        assertEquals(Collections.singletonList(1), columns.get(1).get("age"));
        // Truncated JSON gives null instead of an exception.
        assertNull(RuleConfigUtil.getFilterColumns("[{\"name\":"));
    }

    @Test
    void filterJsonJoinsTheRowsBeforeABadOne() {
        DynamicObjectType rowType = new DynamicObjectType("rulerow");
        TextProp condition = new TextProp();
        condition.setName("rulecondition");
        rowType.getProperties().add(condition);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        // The third row is not JSON, and the expected result keeps only the first two rows, so
        // joining stops at the first bad row and "{c}" is dropped too.
        for (String json : new String[] {"{\"a\":[1]}", "{\"b\":[2]}", "not json", "{\"c\":[3]}"}) {
            DynamicObject row = new DynamicObject(rowType);
            row.set("rulecondition", json);
            rows.add(row);
        }
        // Rows are joined into one array with commas and no spaces.
        assertEquals("[{\"a\":[1]},{\"b\":[2]}]", RuleConfigUtil.getFilterJson(rows, "rulecondition"));
    }

    @Test
    void unserialisableObjectGivesEmptyText() {
        // The anonymous object's getter throws when read during serialisation, and the expected
        // result is "" rather than a propagated exception.
        assertEquals("", RuleConfigUtil.toJsonString(new Object() {
            public String getValue() {
                throw new IllegalStateException("cannot be read");
            }
        }));
    }
}
