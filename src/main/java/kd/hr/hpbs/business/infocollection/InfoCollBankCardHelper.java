/*
 * Keeps a person's bank card recognitions in hpbs_bankcarddetail through the shared
 * InfoCollDetails steps: queryByPerson gives the newest record for the person, page and parent
 * record, newDetail fills and saves an adopted record with the card number and expiry date, and
 * removeByPerson deletes those records and the given attachment.
 */
package kd.hr.hpbs.business.infocollection;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/** The bank card recognitions of a person (entity hpbs_bankcarddetail). */
public class InfoCollBankCardHelper {

    private static final String ENTITY = "hpbs_bankcarddetail";

    public static DynamicObject queryByPerson(Long personId, String pageInfo, Long pageId) {
        return InfoCollDetails.query(ENTITY, personId, pageInfo, pageId);
    }

    public static void removeByPerson(Long personId, String pageInfo, String appendix, Long pageId) {
        InfoCollDetails.remove(ENTITY, personId, pageInfo, appendix, pageId);
    }

    /** Stores the recognition (bankInfo as the recognised content) and returns the saved record. */
    public static DynamicObject newDetail(Long personId, String pageInfo, String bankNumber, Date expirationDate,
            String bankInfo, int status, String appendix, String url, DynamicObject oldDetail, Long pageId) {
        // Passing the record from queryByPerson as oldDetail updates it and raises its count (e.g.
        // 2 to 3), deleting its attachment if appendix differs; null starts a new record with
        // count 1.
        DynamicObject detail = InfoCollDetails.fill(ENTITY, personId, pageInfo, pageId, status, appendix, url,
                oldDetail, bankInfo);
        detail.set("banknumber", bankNumber);
        detail.set("expirationdate", expirationDate);
        return InfoCollDetails.save(detail);
    }

    public static void updateUseStatus(Boolean used, DynamicObject detail) {
        InfoCollDetails.updateUseStatus(used, detail);
    }
}
