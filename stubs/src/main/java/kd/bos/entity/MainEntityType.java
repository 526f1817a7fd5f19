/* Stand-in for the host platform: an entity's (and its form's) metadata, read from metadata/<number>.json. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {

    private LocaleString displayName;
    private final List<String> plugins = new ArrayList<>();
    private final List<String> listPlugins = new ArrayList<>();
    private final List<Map<String, Object>> controls = new ArrayList<>();
    private boolean treeList;
    /** Every field and entry of the form by key: header fields, entries, entry and sub-entry fields. */
    private final Map<String, DynamicProperty> allProperties = new HashMap<>();
    /** The entry that holds a field or sub-entry (absent for the header's own properties). */
    private final Map<String, String> ownerEntries = new HashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The form plug-ins' class names. */
    public List<String> getPlugins() {
        return plugins;
    }

    /** The list plug-ins' class names. */
    public List<String> getListPlugins() {
        return listPlugins;
    }

    /** Controls other than fields and entries: {key, type, ...}. */
    public List<Map<String, Object>> getControls() {
        return controls;
    }

    public boolean isTreeList() {
        return treeList;
    }

    public void setTreeList(boolean treeList) {
        this.treeList = treeList;
    }

    public void register(DynamicProperty property, String ownerEntry) {
        allProperties.put(property.getName(), property);
        if (ownerEntry != null) {
            ownerEntries.put(property.getName(), ownerEntry);
        }
    }

    /** A field or entry anywhere in the form, or null. */
    public DynamicProperty findProperty(String key) {
        return allProperties.get(key);
    }

    /** The key of the entry holding this field or sub-entry; null for the header. */
    public String getOwnerEntry(String key) {
        return ownerEntries.get(key);
    }

    public EntryProp getEntry(String key) {
        DynamicProperty property = allProperties.get(key);
        return property instanceof EntryProp ? (EntryProp) property : null;
    }
}
