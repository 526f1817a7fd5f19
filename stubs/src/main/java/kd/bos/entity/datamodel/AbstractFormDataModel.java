/* Stand-in for the host platform: the base of form data models. */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    /** Appends one entry row per row of the setter, its columns in addField order. */
    public abstract void batchCreateNewEntryRow(String entryKey, TableValueSetter values);
}
