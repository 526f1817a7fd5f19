/*
 * Holds field keys for a source-to-target mapping form: the source and target entities, a table
 * entry list and a field entry list, target and source field pairs, and a query primary key for
 * each side.
 */
package kd.hr.hpbs.common.fieldmap.constanst;

public class FileMapManagerConstants {

    public final static String FIELD_KEY_SOURCE_ENTITY = "sourceentity";
    public final static String FIELD_KEY_TARGET_ENTITY = "targetentity";
    //分录实体
    public final static String FIELD_KEY_TABLE_ENTITY = "entryentity";
    //字段分录实体
    public final static String FIELD_KEY_FIELD_ENTITY = "subentryentity";
    //目标字段
    public final static String FIELD_KEY_TARGETFIELD = "targetfield";
    //源字段
    public final static String FIELD_KEY_SOURCEFIELD = "sourcefield";

    //源表-查询主键
    public final static String FIELD_KEY_SOURCEPRIKEY = "sourceprikey";
    //目标表-查询主键
    public final static String FIELD_KEY_TARGETPRIKEY = "targetprikey";

}
