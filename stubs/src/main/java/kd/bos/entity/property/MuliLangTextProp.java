/* Stand-in for the host platform: a multi-language text field; its value is never null. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {

    @Override
    public Object createDefaultValue() {
        return new OrmLocaleValue(super.createDefaultValue() == null ? "" : super.createDefaultValue().toString());
    }

    @Override
    public Object convert(Object value) {
        if (value instanceof OrmLocaleValue) {
            return value;
        }
        return new OrmLocaleValue(value == null ? "" : (value instanceof LocaleString
                ? ((LocaleString) value).getLocaleValue() : value.toString()));
    }
}
