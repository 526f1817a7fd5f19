/*
 * Keeps a person's diploma recognitions in hpbs_educationdetail through the shared InfoCollDetails
 * steps: newest-record lookup, removal together with the attachment, and newDetail, which records
 * the recognised map as JSON with the matched education and saves it.
 */
package kd.hr.hpbs.business.infocollection;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

/** The diploma recognitions of a person (entity hpbs_educationdetail). */
public class InfoCollEducationHelper {

    private static final String ENTITY = "hpbs_educationdetail";

    public static DynamicObject queryByPerson(Long personId, String pageInfo, Long pageId) {
        return InfoCollDetails.query(ENTITY, personId, pageInfo, pageId);
    }

    public static void removeByPerson(Long personId, String pageInfo, String appendix, Long pageId) {
        InfoCollDetails.remove(ENTITY, personId, pageInfo, appendix, pageId);
    }

    /** Stores the recognised map as JSON with the matched education id and returns the saved record. */
    public static DynamicObject newDetail(Long personId, String pageInfo, Map<String, Object> resource, int status,
            String appendix, String url, DynamicObject oldDetail, String educationId, Long pageId) {
        // fill marks the record adopted and adds one to the old record's count, or starts at 1
        // without one; when the old record's appendix differs from the new one, that old
        // attachment is deleted here, before the save.
        DynamicObject detail = InfoCollDetails.fill(ENTITY, personId, pageInfo, pageId, status, appendix, url,
                oldDetail, SerializationUtils.toJsonString(resource));
        detail.set("education", educationId == null ? null : Long.valueOf(educationId));
        return InfoCollDetails.save(detail);
    }

    public static void updateUseStatus(Boolean used, DynamicObject detail) {
        InfoCollDetails.updateUseStatus(used, detail);
    }
}
