/* Stand-in for the host platform: a long integer field (also the long primary key). */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {

    @Override
    public Object createDefaultValue() {
        return convert(super.createDefaultValue() == null ? 0L : super.createDefaultValue());
    }

    @Override
    public Object convert(Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return new BigDecimal(value.toString().trim()).longValue();
    }
}
