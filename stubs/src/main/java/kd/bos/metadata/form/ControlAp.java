/* Stand-in for the host platform: design-time metadata of a control. */
package kd.bos.metadata.form;

import java.util.Map;

import kd.bos.form.control.Control;

public abstract class ControlAp {

    protected String key;
    protected String name;

    public String getKey() {
        return key;
    }

    /** The client-side description of the control. */
    public abstract Map<String, Object> createControl();

    /** The runtime control this metadata stands for. */
    public abstract Control buildRuntimeControl();
}
