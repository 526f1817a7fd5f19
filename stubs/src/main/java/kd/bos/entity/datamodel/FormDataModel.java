/*
 * Stand-in for the host platform: the data model of an opened form. It holds one data object; every entry has a
 * current row (0 at first) that setValue/getValue without a row index, and the rows of its sub-entries, follow.
 */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;
import kd.bos.orm.DataStore;

public class FormDataModel extends AbstractFormDataModel {

    private final MainEntityType type;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private IDataModelChangeListener listener;
    private boolean dataChanged;

    public FormDataModel(MainEntityType type) {
        this.type = type;
    }

    public void setChangeListener(IDataModelChangeListener listener) {
        this.listener = listener;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    /** A new object: default values, and each entry with its metadata's row count. */
    public void createNewData() {
        DynamicObject data = new DynamicObject(type);
        addDefaultRows(data, type);
        setDataEntity(data);
    }

    /** The stored object with this pk. */
    public void load(Object pk) {
        DynamicObject data = DataStore.load(type.getName(), pk);
        if (data == null) {
            throw new KDException("no " + type.getName() + " with id " + pk);
        }
        setDataEntity(data);
    }

    public void setDataEntity(DynamicObject data) {
        this.dataEntity = data;
        currentRows.clear();
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    /** Moves an entry's current row; its sub-entries start again at their first row. */
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
        currentRows.keySet().removeIf(key -> entryKey.equals(type.getOwnerEntry(key)));
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        property(key);
        DynamicObject owner = owner(key, rowIndex);
        return owner == null ? null : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicProperty property = property(key);
        DynamicObject owner = owner(key, rowIndex);
        if (owner == null) {
            return;
        }
        Object newValue = property.convert(value);
        Object oldValue = owner.get(key);
        owner.set(key, newValue);
        dataChanged = true;
        if (listener != null && !same(oldValue, newValue)) {
            String entry = type.getOwnerEntry(key);
            int row = entry == null ? 0 : rowIndex < 0 ? getEntryCurrentRowIndex(entry) : rowIndex;
            // This ChangeData carries no old value, unlike the platform's, where a plug-in reads
            // the value before the change through getOldValue.
            listener.propertyChanged(new PropertyChangedArgs(property,
                    new ChangeData[] {new ChangeData(row, owner, newValue)}));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntryProp entry = entry(entryKey);
        DynamicObject owner = entry.getParentEntryKey() == null ? dataEntity : owner(entryKey, -1);
        return owner == null ? new DynamicObjectCollection(entry.getItemType())
                : owner.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return createNewEntryRow(entryKey, newRow(entry(entryKey)));
    }

    /**
     * Unlike the platform's model, which tells its plug-ins of each added row through afterAddRow,
     * this stub sends no event for an added row.
     */
    @Override
    public int createNewEntryRow(String entryKey, DynamicObject row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(row);
        renumber(rows);
        dataChanged = true;
        return rows.size() - 1;
    }

    /**
     * As with createNewEntryRow, the inserted row raises no afterAddRow event here, unlike the
     * platform.
     */
    @Override
    public void insertEntryRow(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.add(Math.max(0, Math.min(rowIndex, rows.size())), newRow(entry(entryKey)));
        renumber(rows);
        dataChanged = true;
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        renumber(rows);
        if (getEntryCurrentRowIndex(entryKey) >= rows.size()) {
            setEntryCurrentRowIndex(entryKey, Math.max(0, rows.size() - 1));
        }
        dataChanged = true;
        if (listener != null) {
            listener.afterDeleteRow(new AfterDeleteRowEventArgs(entry(entryKey)));
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        setEntryCurrentRowIndex(entryKey, 0);
        dataChanged = true;
    }

    /** The stand-in's entry collections are the model's own rows, so there is nothing to copy back. */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
        dataChanged = true;
    }

    /** Removes the rows of the header's entries whose every field still holds its default or is empty. */
    @Override
    public void forceClearNoDataRow() {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(property.getName());
                rows.removeIf(row -> !hasData(row));
                renumber(rows);
            }
        }
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        EntryProp entry = entry(entryKey);
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Object[] rowValues : values.getRows()) {
            DynamicObject row = newRow(entry);
            for (int i = 0; i < values.getFields().size() && i < rowValues.length; i++) {
                String field = values.getFields().get(i);
                row.set(field, entry.getItemType().getProperty(field).convert(rowValues[i]));
            }
            rows.add(row);
        }
        renumber(rows);
        dataChanged = true;
    }

    private DynamicProperty property(String key) {
        DynamicProperty property = type.findProperty(key);
        if (property == null) {
            throw new KDException(type.getName() + " has no field " + key);
        }
        return property;
    }

    private EntryProp entry(String entryKey) {
        EntryProp entry = type.getEntry(entryKey);
        if (entry == null) {
            throw new KDException(type.getName() + " has no entry " + entryKey);
        }
        return entry;
    }

    /** The object that holds this field or sub-entry: the header, or a row of its entry (the current one at -1). */
    private DynamicObject owner(String key, int rowIndex) {
        String entryKey = type.getOwnerEntry(key);
        if (entryKey == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int row = rowIndex < 0 ? getEntryCurrentRowIndex(entryKey) : rowIndex;
        return row < rows.size() ? rows.get(row) : null;
    }

    private static DynamicObject newRow(EntryProp entry) {
        DynamicObject row = new DynamicObject(entry.getItemType());
        addDefaultRows(row, entry.getItemType());
        return row;
    }

    private static void addDefaultRows(DynamicObject data, DynamicObjectType dataType) {
        for (IDataEntityProperty property : dataType.getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = data.getDynamicObjectCollection(property.getName());
                for (int i = 0; i < ((EntryProp) property).getDefaultRows(); i++) {
                    rows.add(newRow((EntryProp) property));
                }
                renumber(rows);
            }
        }
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    private static boolean hasData(DynamicObject row) {
        for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            Object value = row.get(name);
            if (!"id".equals(name) && !"seq".equals(name) && value != null && !value.toString().isEmpty()
                    && !(value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty())
                    && !same(value, ((DynamicProperty) property).createDefaultValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            return a == b;
        }
        return Objects.equals(a, b);
    }
}
