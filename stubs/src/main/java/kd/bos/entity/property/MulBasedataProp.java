/* Stand-in for the host platform: a multi-basedata field; its rows hold the referenced object under fbasedataid. */
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    private DynamicObjectType itemType;
    private BasedataProp basedataProp;

    /** Row layout: index 0 pkid, index 1 fbasedataid (the referenced object), fbasedataid_id. */
    public void setBaseEntityId(String baseEntityId) {
        itemType = new DynamicObjectType(getName());
        LongProp pkid = new LongProp();
        pkid.setName("pkid");
        basedataProp = new BasedataProp();
        basedataProp.setName("fbasedataid");
        basedataProp.setBaseEntityId(baseEntityId);
        LongProp refId = new LongProp();
        refId.setName("fbasedataid_id");
        itemType.getProperties().addAll(Arrays.asList(pkid, basedataProp, refId));
    }

    public String getBaseEntityId() {
        return basedataProp.getBaseEntityId();
    }

    @Override
    public Object createDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }

    @Override
    public Object convert(Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
        if (value instanceof DynamicObjectCollection
                && ((DynamicObjectCollection) value).getDynamicObjectType() == itemType) {
            rows.addAll((DynamicObjectCollection) value);
            return rows;
        }
        Collection<?> ids = value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof Collection ? (Collection<?>) value : null;
        if (ids == null) {
            return rows;
        }
        for (Object id : ids) {
            if (id instanceof DynamicObject && ((DynamicObject) id).containsProperty("fbasedataid")) {
                id = ((DynamicObject) id).get("fbasedataid");
            }
            DynamicObject target = (DynamicObject) basedataProp.convert(id);
            if (target != null) {
                DynamicObject row = new DynamicObject(itemType);
                row.set("fbasedataid", target);
                row.set("fbasedataid_id", target.getPkValue());
                rows.add(row);
            }
        }
        return rows;
    }
}
