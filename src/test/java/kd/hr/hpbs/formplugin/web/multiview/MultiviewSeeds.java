package kd.hr.hpbs.formplugin.web.multiview;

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

    static final long GROUP = 1250L;
    static final long OTHER_GROUP = 1260L;

    private MultiviewSeeds() {
    }

    /** Saves an object of the entity; values are set as a person sets them (basedata by id). */
    static Long save(String entity, Object... nameValues) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObject obj = new DynamicObject(type);
        for (int i = 0; i < nameValues.length; i += 2) {
            String name = (String) nameValues[i];
            obj.set(name, type.getProperty(name).convert(nameValues[i + 1]));
        }
        Object pk = DataStore.save(obj);
        return pk instanceof Long ? (Long) pk : null;
    }

    /** Forms, groups, frame hpbs_fileframe (group 1250) and an HR unit; returns the frame registration id. */
    static Long seedHost() {
        DataStore.clear();
        save("bos_formmeta", "id", "hpbs_dynfilehomepage", "number", "hpbs_dynfilehomepage");
        save("bos_formmeta", "id", "hpbs_fileframe", "number", "hpbs_fileframe", "parentid", "hpbs_dynfilehomepage");
        for (String form : new String[] {"hers_person", "hers_depemp", "hpbs_associinfo_view"}) {
            save("bos_formmeta", "id", form, "number", form);
        }
        save("hpbs_pagebelong", "id", GROUP, "number", "01", "name", "发文类别");
        save("hpbs_pagebelong", "id", OTHER_GROUP, "number", "02", "name", "外派类别");
        save("hpbs_hrbu", "number", "BU01", "name", "人事一部");
        return save("hpbs_dynfileframereg", "number", "FRAME", "pageinfo", "hpbs_fileframe", "group", GROUP);
    }

    static Long reg(String number, String location, String pageType, String page, long group, String special) {
        return save("hpbs_combipagereg", "number", number, "name", number + "名", "viewlocation", location,
                "pagetype", pageType, "pageinfo", page, "group", group, "specialinfo", special);
    }

    static Long hrbu() {
        return (Long) DataStore.query("hpbs_hrbu", null).get(0).getPkValue();
    }

    static FormView open(String formId, Object pk, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        if (pk != null) {
            parameter = new BaseShowParameter();
            ((BaseShowParameter) parameter).setPkId(pk);
        }
        parameter.setFormId(formId);
        parameter.setStatus(status);
        return FormView.show(parameter);
    }

    static Map<?, ?> map(Object json) {
        return SerializationUtils.fromJsonString((String) json, Map.class);
    }

    static List<?> list(Object json) {
        return SerializationUtils.fromJsonString((String) json, List.class);
    }

    /** The values of these keys of a JSON row, or the texts of these fields of a data object. */
    static List<Object> values(Object row, String... keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            values.add(row instanceof DynamicObject ? ((DynamicObject) row).getString(key) : ((Map<?, ?>) row).get(key));
        }
        return values;
    }

    static FormView last(FormView view) {
        List<FormView> shown = view.getShownForms();
        return shown.get(shown.size() - 1);
    }
}
