/*
 * Refreshes the app-cache entries that hold which source and target entity numbers an entity
 * configuration lists. updateCnf loads each given id with just the status, enable flag and the two
 * entries' entity numbers. getEntityNumbers flattens one entry into a list of numbers. Every id
 * given is written back, so a configuration that is missing, not audited or disabled replaces
 * whatever was cached with an empty map.
 */
package kd.hr.hpbs.business.perchg.config.entityconf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpbs.common.perchg.PersonnelChangeConstants;
import kd.hr.hpbs.common.utils.PrimaryKeyMappingCacheUtils;

/**
 * 异动实体配置缓存服务
 * The cached configuration of an hpbs_entityconf record lives in the hpbs app cache under
 * "hpbs_entityconf_" + id: {"sourceentity": [entity numbers], "targetentity": [entity numbers]}
 * while the record is audited and enabled, an empty map otherwise.
 */
public class EntityConfService {

    /**
     * Cache keys are this prefix followed by the configuration id as text, e.g. id 42 gives prefix
     * + "42".
     */
    private static final String CACHE_KEY_PREFIX = PersonnelChangeConstants.PAGE_PCHGENTITYCONF + "_";

    private static final EntityConfService INSTANCE = new EntityConfService();

    private EntityConfService() {
    }

    public static EntityConfService getInstance() {
        return INSTANCE;
    }

    /**
     * 按存储的记录刷新这些配置的缓存
     *
     * @param entityConfIds 实体配置主键
     */
    public void updateCnf(Object[] entityConfIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PersonnelChangeConstants.PAGE_PCHGENTITYCONF);
        for (Object entityConfId : entityConfIds) {
            // The nested paths make queryOne load the number of each referenced source and target
            // entity, which is all getEntityNumbers reads.
            DynamicObject entityConf = helper.queryOne("id,status,enable,sourceentryentity.sourceentity.number,"
                    + "targetentryentity.targetentity.number", entityConfId);
            Map<String, List<String>> cnf = new HashMap<>();
            // A null result (an id with no record) falls through to the empty map just like an
            // unaudited ("C" required) or disabled ("1" required) record.
            if (null != entityConf && "C".equals(entityConf.getString("status"))
                    && "1".equals(entityConf.getString("enable"))) {
                cnf.put(PersonnelChangeConstants.FIELD_SOURCEENTITY, getEntityNumbers(entityConf,
                        PersonnelChangeConstants.ENTRYENTITY_SOURCE, PersonnelChangeConstants.FIELD_SOURCEENTITY));
                cnf.put(PersonnelChangeConstants.FIELD_TARGETENTITY, getEntityNumbers(entityConf,
                        PersonnelChangeConstants.ENTRYENTITY_TARGET, PersonnelChangeConstants.FIELD_TARGETENTITY));
            }
            // The put runs for every id, so a configuration that was disabled or unaudited since
            // the last refresh has its old lists overwritten with an empty map.
            PrimaryKeyMappingCacheUtils.put(PersonnelChangeConstants.APP_KEY, CACHE_KEY_PREFIX + entityConfId, cnf);
        }
    }

    private List<String> getEntityNumbers(DynamicObject entityConf, String entryKey, String entityKey) {
        List<String> numbers = new ArrayList<>();
        // An entry with no rows yields an empty list, not a missing key. Rows whose entity
        // reference is empty are skipped, so the list can be shorter than the entry.
        for (DynamicObject row : entityConf.getDynamicObjectCollection(entryKey)) {
            DynamicObject entity = row.getDynamicObject(entityKey);
            if (null != entity) {
                numbers.add(entity.getString("number"));
            }
        }
        return numbers;
    }
}
