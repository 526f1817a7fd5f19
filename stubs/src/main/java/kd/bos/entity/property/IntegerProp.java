/* Stand-in for the host platform: an integer field. */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IntegerProp extends DynamicProperty {

    @Override
    public Object createDefaultValue() {
        return convert(super.createDefaultValue() == null ? 0 : super.createDefaultValue());
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return new BigDecimal(value.toString().trim()).intValue();
    }
}
