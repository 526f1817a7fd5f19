/*
 * Fixtures shared by the multiview tests. seedHost resets the in-memory DataStore and loads the
 * base records from a classpath JSON file. save writes one entity from alternating name and value
 * arguments, and reg and open wrap save and FormView.show for registrations and forms. map, list,
 * values and last are small readers used by assertions. seedHost has to run first in each test
 * because it wipes everything saved before it.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

/** Seeds of the multi-view tests: forms, page-belong groups 1250/1260, a frame, an HR unit, registrations. */
final class MultiviewSeeds {

    /**
     * Page-belong group of the frame and of every registration the tests create.
     */
    static final long GROUP = 1250L;
    static final long OTHER_GROUP = 1260L;
    static final Long HRBU = 1001L;

    private MultiviewSeeds() {
    }

    /** Saves an object of the entity; values are set as a person sets them (basedata by id). */
    static Long save(String entity, Object... nameValues) {
        // Each value passes through its property's convert, so a basedata field such as group can
        // be given as a plain id.
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObject obj = new DynamicObject(type);
        for (int i = 0; i < nameValues.length; i += 2) {
            String name = (String) nameValues[i];
            obj.set(name, type.getProperty(name).convert(nameValues[i + 1]));
        }
        Object pk = DataStore.save(obj);
        // The store's key is returned only when it is a Long; any other key type gives null.
        return pk instanceof Long ? (Long) pk : null;
    }

    /** The stand-in's records (forms, groups 1250/1260, HR unit 1001) and frame hpbs_fileframe of group 1250. */
    @SuppressWarnings("unchecked")
    static Long seedHost() {
        // Clearing first gives every test the same starting records.
        DataStore.clear();
        Map<String, Object> data;
        try (InputStream in = MultiviewSeeds.class.getResourceAsStream("/data/multiview.json")) {
            data = SerializationUtils.mapper().readValue(in, Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The top-level "//" entry is dropped so the JSON file can carry a note that is not read
        // as an entity.
        data.remove("//");
        for (Map.Entry<String, Object> entity : data.entrySet()) {
            // Every other top-level key is an entity name mapped to a list of rows, and each row's
            // fields become name and value pairs for save.
            for (Map<String, Object> row : (List<Map<String, Object>>) entity.getValue()) {
                List<Object> nameValues = new ArrayList<>();
                for (Map.Entry<String, Object> value : row.entrySet()) {
                    nameValues.add(value.getKey());
                    nameValues.add(value.getValue());
                }
                save(entity.getKey(), nameValues.toArray());
            }
        }
        // Registers page hpbs_fileframe as the frame in GROUP; the returned id links schemes to
        // it.
        return save("hpbs_dynfileframereg", "number", "FRAME", "pageinfo", "hpbs_fileframe", "group", GROUP);
    }

    static Long reg(String number, String location, String pageType, String page, long group, String special) {
        // The name is the number plus 名; location, page type and special info are stored as given,
        // and a null special leaves specialinfo empty.
        return save("hpbs_combipagereg", "number", number, "name", number + "名", "viewlocation", location,
                "pagetype", pageType, "pageinfo", page, "group", group, "specialinfo", special);
    }

    static FormView open(String formId, Object pk, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        // With a pk, a BaseShowParameter is used so the form loads that record; without one, a
        // plain parameter opens the form in the given status.
        if (pk != null) {
            parameter = new BaseShowParameter();
            ((BaseShowParameter) parameter).setPkId(pk);
        }
        parameter.setFormId(formId);
        parameter.setStatus(status);
        return FormView.show(parameter);
    }

    static Map<?, ?> map(Object json) {
        // The argument must be a JSON String; other types fail the cast.
        return SerializationUtils.fromJsonString((String) json, Map.class);
    }

    static List<?> list(Object json) {
        return SerializationUtils.fromJsonString((String) json, List.class);
    }

    /** The values of these keys of a JSON row, or the texts of these fields of a data object. */
    static List<Object> values(Object row, String... keys) {
        // DynamicObject fields are read as strings through getString, while map rows return their
        // raw values, so numbers parsed from JSON stay numbers.
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            values.add(row instanceof DynamicObject ? ((DynamicObject) row).getString(key)
                    : ((Map<?, ?>) row).get(key));
        }
        return values;
    }

    static FormView last(FormView view) {
        List<FormView> shown = view.getShownForms();
        // The most recently shown child form; an empty list throws.
        return shown.get(shown.size() - 1);
    }
}
