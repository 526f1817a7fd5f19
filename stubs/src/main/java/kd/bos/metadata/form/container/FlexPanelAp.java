/* Stand-in for the host platform: design-time metadata of a flex panel holding other controls. */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();
    private final Map<String, Object> style = new LinkedHashMap<>();

    public List<ControlAp> getItems() {
        return items;
    }

    /** The panel's layout and look settings by name, e.g. "direction", "backColor", "clickable". */
    public Map<String, Object> getStyle() {
        return style;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("type", "flexpanel");
        control.putAll(style);
        List<Map<String, Object>> children = new ArrayList<>();
        for (ControlAp item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }

    @Override
    public Control buildRuntimeControl() {
        Container container = new Container();
        container.setKey(key);
        for (ControlAp item : items) {
            container.getItems().add(item.buildRuntimeControl());
        }
        return container;
    }
}
