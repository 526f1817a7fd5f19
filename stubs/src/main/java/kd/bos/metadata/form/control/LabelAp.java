/* Stand-in for the host platform: design-time metadata of a label. */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    protected String width;
    protected int fontSize;
    protected String foreColor;
    protected String icon;

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("type", "label");
        control.put("text", name);
        control.put("width", width);
        control.put("fontSize", fontSize);
        control.put("foreColor", foreColor);
        control.put("icon", icon);
        return control;
    }

    @Override
    public Control buildRuntimeControl() {
        Label label = new Label();
        label.setKey(key);
        label.setText(name);
        return label;
    }
}
