/* Stand-in for the host platform: an entry (a grid of rows); a new object starts with the metadata's row count. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    private DynamicObjectType itemType;
    private int defaultRows;
    private String parentEntryKey;

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public int getDefaultRows() {
        return defaultRows;
    }

    public void setDefaultRows(int defaultRows) {
        this.defaultRows = defaultRows;
    }

    /** The entry whose rows hold this one (a sub-entry), or null for an entry of the header. */
    public String getParentEntryKey() {
        return parentEntryKey;
    }

    public void setParentEntryKey(String parentEntryKey) {
        this.parentEntryKey = parentEntryKey;
    }

    @Override
    public Object createDefaultValue() {
        return new DynamicObjectCollection(itemType);
    }
}
