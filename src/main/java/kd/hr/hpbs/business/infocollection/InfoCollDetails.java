package kd.hr.hpbs.business.infocollection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The detail records of the info-collection forms: one per person, page and parent record, holding the last
 * recognition (image, attachment, recognised data, count) and whether it was adopted.
 */
final class InfoCollDetails {

    static final String ATTACHMENT = "bos_attachment";

    private InfoCollDetails() {
    }

    /** The newest record of the person on the page and parent record, or null. */
    static DynamicObject query(String entity, Long personId, String pageInfo, Long pageId) {
        DynamicObject newest = null;
        for (DynamicObject detail : new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                filters(personId, pageInfo, pageId))) {
            if (newest == null || detail.getLong("id") > newest.getLong("id")) {
                newest = detail;
            }
        }
        return newest;
    }

    /** Deletes the records of the person on the page and parent record, and the attachment. */
    static void remove(String entity, Long personId, String pageInfo, String appendix, Long pageId) {
        new HRBaseServiceHelper(entity).deleteByFilter(filters(personId, pageInfo, pageId));
        removeAttachment(appendix);
    }

    /**
     * The record of a new recognition, adopted: the old one updated (its replaced attachment deleted) or a new
     * one; the count goes one up. The caller adds the document's own fields and saves it.
     */
    static DynamicObject fill(String entity, Long personId, String pageInfo, Long pageId, int status,
            String appendix, String url, DynamicObject oldDetail, String recognizeInfo) {
        DynamicObject detail = oldDetail;
        if (detail == null) {
            detail = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        } else if (!StringUtils.equals(appendix, oldDetail.getString("appendix"))) {
            removeAttachment(oldDetail.getString("appendix"));
        }
        detail.set("person", personId);
        detail.set("pageinfo", pageInfo);
        detail.set("pageid", pageId);
        detail.set("appendix", appendix);
        detail.set("url", url);
        detail.set("count", (oldDetail == null ? 0 : oldDetail.getInt("count")) + 1);
        detail.set("usestatus", Boolean.TRUE);
        detail.set("recstatus", status);
        detail.set("recognizeinfo", recognizeInfo);
        return detail;
    }

    static DynamicObject save(DynamicObject detail) {
        new HRBaseServiceHelper(detail.getDynamicObjectType().getName()).saveOne(detail);
        return detail;
    }

    /** Marks the record adopted or not adopted. */
    static void updateUseStatus(Boolean used, DynamicObject detail) {
        if (detail != null) {
            detail.set("usestatus", used);
            save(detail);
        }
    }

    private static void removeAttachment(String appendix) {
        if (!StringUtils.isBlank(appendix)) {
            new HRBaseServiceHelper(ATTACHMENT).deleteByFilter(
                    new QFilter[] {new QFilter("id", "=", Long.valueOf(appendix))});
        }
    }

    private static QFilter[] filters(Long personId, String pageInfo, Long pageId) {
        return new QFilter[] {new QFilter("person", "=", personId).and("pageinfo", "=", pageInfo)
                .and("pageid", "=", pageId)};
    }
}
