/* Stand-in for the host platform: reads form and entity metadata from metadata/<number>.json on the classpath. */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDException;

/**
 * A metadata file: {"name", "pk": "long"|"string", "plugins": [class], "listPlugins": [class], "treeList": bool,
 * "fields": [{"key", "type": a class of kd.bos.entity.property, "name", "alias", "baseEntity", "default",
 * "dbIgnore", "mustInput"}], "entries": [{"key", "rows", "dbIgnore", "fields": [...], "entries": [...]}],
 * "controls": [{"key", "type": a control class's simple name, "text": a label's designed text}]}. Every object has
 * "id" (column fid); every entry row "id" and "seq".
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, EntityMetadataCache::read);
    }

    @SuppressWarnings("unchecked")
    private static MainEntityType read(String number) {
        Map<String, Object> meta;
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + number + ".json")) {
            if (in == null) {
                throw new KDException("no metadata for " + number);
            }
            meta = new ObjectMapper().readValue(in, Map.class);
        } catch (IOException e) {
            throw new KDException("bad metadata for " + number, e);
        }
        MainEntityType type = new MainEntityType(number);
        type.setDisplayName(new LocaleString((String) meta.get("name")));
        type.getPlugins().addAll(EntityMetadataCache.<String>list(meta, "plugins"));
        type.getListPlugins().addAll(EntityMetadataCache.<String>list(meta, "listPlugins"));
        type.getControls().addAll(EntityMetadataCache.<Map<String, Object>>list(meta, "controls"));
        type.setTreeList(Boolean.TRUE.equals(meta.get("treeList")));
        add(type, type, "string".equals(meta.get("pk")) ? new TextProp() : new LongProp(), "id", null);
        type.getProperty("id").setAlias("fid");
        fill(type, type, meta, null);
        return type;
    }

    @SuppressWarnings("unchecked")
    private static void fill(MainEntityType main, DynamicObjectType type, Map<String, Object> meta, String entry) {
        for (Map<String, Object> field : EntityMetadataCache.<Map<String, Object>>list(meta, "fields")) {
            DynamicProperty property;
            try {
                property = (DynamicProperty) Class.forName("kd.bos.entity.property." + field.get("type"))
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new KDException("unknown field type " + field.get("type"), e);
            }
            property.setName((String) field.get("key"));
            if (field.get("name") != null) {
                property.setDisplayName(new LocaleString((String) field.get("name")));
            }
            property.setAlias((String) field.get("alias"));
            property.setDefaultValue(field.get("default"));
            property.setDbIgnore(Boolean.TRUE.equals(field.get("dbIgnore")));
            property.setMustInput(Boolean.TRUE.equals(field.get("mustInput")));
            if (property instanceof BasedataProp) {
                ((BasedataProp) property).setBaseEntityId((String) field.get("baseEntity"));
            } else if (property instanceof MulBasedataProp) {
                ((MulBasedataProp) property).setBaseEntityId((String) field.get("baseEntity"));
            }
            type.getProperties().add(property);
            main.register(property, entry);
        }
        for (Map<String, Object> entryMeta : EntityMetadataCache.<Map<String, Object>>list(meta, "entries")) {
            String key = (String) entryMeta.get("key");
            EntryProp entryProp = new EntryProp();
            entryProp.setName(key);
            entryProp.setParentEntryKey(entry);
            entryProp.setDbIgnore(Boolean.TRUE.equals(entryMeta.get("dbIgnore")));
            entryProp.setDefaultRows(entryMeta.get("rows") == null ? 0 : (Integer) entryMeta.get("rows"));
            DynamicObjectType rowType = new DynamicObjectType(key);
            entryProp.setItemType(rowType);
            type.getProperties().add(entryProp);
            main.register(entryProp, entry);
            add(main, rowType, new LongProp(), "id", key);
            add(main, rowType, new IntegerProp(), "seq", key);
            fill(main, rowType, entryMeta, key);
        }
    }

    private static void add(MainEntityType main, DynamicObjectType type, DynamicProperty property, String name,
            String entry) {
        property.setName(name);
        type.getProperties().add(property);
        if (entry == null) {
            main.register(property, null);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Map<String, Object> meta, String key) {
        Object value = meta.get(key);
        return value == null ? Collections.<T>emptyList() : (List<T>) value;
    }
}
