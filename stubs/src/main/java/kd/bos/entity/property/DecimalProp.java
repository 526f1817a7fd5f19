/* Stand-in for the host platform: a decimal field. */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {

    @Override
    public Object createDefaultValue() {
        return convert(super.createDefaultValue() == null ? 0 : super.createDefaultValue());
    }

    @Override
    public Object convert(Object value) {
        return value == null || value.toString().trim().isEmpty() ? null : new BigDecimal(value.toString().trim());
    }
}
