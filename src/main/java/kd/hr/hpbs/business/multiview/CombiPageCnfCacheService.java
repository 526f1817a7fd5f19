package kd.hr.hpbs.business.multiview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 多视图方案缓存服务
 * A scheme is kept in the app cache of "hpbs" (so the cache-clear tool can remove it) as
 * {"pageconfig": <JSON>, "dynfileframe": <frame form number>}. Its page rows are the stored rows
 * (pagename, seq, regid) joined to their registration: regnumber, pagenumber, pagetype, pagebelong
 * and specialinfo. Rows whose registration no longer exists are dropped.
 */
public class CombiPageCnfCacheService {

    private static final CombiPageCnfCacheService INSTANCE = new CombiPageCnfCacheService();

    private static final String APP_KEY = "hpbs";

    private static final String KEY_PREFIX = "hpbs_combipageconfig_";

    private static final String SCOPE_ENTRY = "applicationentry";

    private CombiPageCnfCacheService() {
    }

    public static CombiPageCnfCacheService getInstance() {
        return INSTANCE;
    }

    /**
     * The cached scheme, read from the database on a miss. An unknown id gives an empty config
     * ("{}") and is not cached.
     */
    public Map<String, Object> getCnf(Long cnfId) {
        IAppCache cache = AppCache.get(APP_KEY);
        Map<String, Object> cnf = cnfId == null ? null : cache.get(KEY_PREFIX + cnfId, Map.class);
        if (cnf != null) {
            return cnf;
        }
        DynamicObject scheme = loadScheme(cnfId);
        cnf = buildCnf(scheme);
        if (scheme != null) {
            cache.put(KEY_PREFIX + cnfId, cnf);
        }
        return cnf;
    }

    /**
     * Rebuilds the cache entry of a scheme from the database; a scheme that no longer exists
     * leaves the cache.
     */
    public void updateCnf(long cnfId) {
        IAppCache cache = AppCache.get(APP_KEY);
        DynamicObject scheme = loadScheme(cnfId);
        if (scheme == null) {
            cache.remove(KEY_PREFIX + cnfId);
        } else {
            cache.put(KEY_PREFIX + cnfId, buildCnf(scheme));
        }
    }

    public void updateCnf(Object[] cnfIds) {
        if (cnfIds == null) {
            return;
        }
        for (Object cnfId : cnfIds) {
            updateCnf(Long.parseLong(String.valueOf(cnfId)));
        }
    }

    /**
     * The registrations of every page row of the config (scope rows have none), by the registration
     * id as a string: pagenumber, pagebelong, regnumber, pagetype and specialinfo.
     */
    public Map<String, Map<String, String>> getPageRegRel(Map<String, List<Map<String, Object>>> pageConfigMap) {
        Map<String, Map<String, String>> pageRegRel = new HashMap<>();
        List<Long> regIds = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : pageConfigMap.entrySet()) {
            if (SCOPE_ENTRY.equals(entry.getKey())) {
                continue;
            }
            for (Map<String, Object> row : entry.getValue()) {
                regIds.add(Long.valueOf(String.valueOf(row.get("regid"))));
            }
        }
        if (regIds.isEmpty()) {
            return pageRegRel;
        }
        DynamicObject[] regs = new HRBaseServiceHelper("hpbs_combipagereg")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", regIds)});
        for (DynamicObject reg : regs) {
            Map<String, String> regInfo = new HashMap<>();
            DynamicObject pageInfo = reg.getDynamicObject("pageinfo");
            DynamicObject group = reg.getDynamicObject("group");
            regInfo.put("pagenumber", pageInfo == null ? null : pageInfo.getString("id"));
            regInfo.put("pagebelong", group == null ? null : String.valueOf(group.getLong("id")));
            regInfo.put("regnumber", reg.getString("number"));
            regInfo.put("pagetype", reg.getString("pagetype"));
            String specialInfo = reg.getString("specialinfo");
            regInfo.put("specialinfo", StringUtils.isEmpty(specialInfo) ? null : specialInfo);
            pageRegRel.put(String.valueOf(reg.getLong("id")), regInfo);
        }
        return pageRegRel;
    }

    private DynamicObject loadScheme(Long cnfId) {
        if (cnfId == null || cnfId == 0L) {
            return null;
        }
        return new HRBaseServiceHelper("hpbs_combipageconfig").queryOne("id,pageconfig,dynfileframe", cnfId);
    }

    private Map<String, Object> buildCnf(DynamicObject scheme) {
        Map<String, Object> cnf = new HashMap<>();
        String pageConfig = scheme == null ? null : scheme.getString("pageconfig");
        Map<String, List<Map<String, Object>>> pageConfigMap = StringUtils.isEmpty(pageConfig)
                ? new LinkedHashMap<>() : SerializationUtils.fromJsonString(pageConfig, Map.class);
        Map<String, Map<String, String>> pageRegRel = getPageRegRel(pageConfigMap);
        Map<String, List<Map<String, Object>>> joined = new LinkedHashMap<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : pageConfigMap.entrySet()) {
            if (SCOPE_ENTRY.equals(entry.getKey())) {
                joined.put(entry.getKey(), entry.getValue());
                continue;
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : entry.getValue()) {
                Map<String, String> regInfo = pageRegRel.get(String.valueOf(row.get("regid")));
                if (regInfo != null) {
                    Map<String, Object> joinedRow = new LinkedHashMap<>(row);
                    joinedRow.putAll(regInfo);
                    rows.add(joinedRow);
                }
            }
            joined.put(entry.getKey(), rows);
        }
        cnf.put("pageconfig", SerializationUtils.toJsonString(joined));
        cnf.put("dynfileframe", scheme == null ? null : scheme.getString("dynfileframe.pageinfo.id"));
        return cnf;
    }
}
