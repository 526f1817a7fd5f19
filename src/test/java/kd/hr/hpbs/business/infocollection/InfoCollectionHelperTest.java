/*
 * Checks that parseDate reads dates written with various separators, or with a year and month
 * only, as the same day. It also checks that empty, textual, out-of-range or two-digit-year input
 * gives null.
 */
package kd.hr.hpbs.business.infocollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class InfoCollectionHelperTest {

    private static Date date(int year, int month, int day) {
        // GregorianCalendar months start at 0, hence month - 1: date(2019, 7, 1) is 1 July 2019.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    void datesAsPrintedOnACertificateAreReadAndAnythingElseIsNull() {
        // "2019年7月" carries no day yet is expected to give the 1st, and the padded " 2019 - 07 "
        // must be trimmed to the same date.
        for (String text : new String[] {"2019/7/1", "2019.7.1", "20190701", "2019年7月", " 2019 - 07 "}) {
            assertEquals(date(2019, 7, 1), InfoCollectionHelper.parseDate(text), text);
        }
        for (String text : new String[] {null, "", "至今", "2019-13-01", "2019-02-30", "19-7-1"}) {
            assertNull(InfoCollectionHelper.parseDate(text), text);
        }
    }

    @Test
    void aMissingOrShortYearGivesNoDate() {
        assertNull(InfoCollectionHelper.parseDate(null, "06月"));
        // A two-digit year is rejected here as in "19-7-1", even with a valid month.
        assertNull(InfoCollectionHelper.parseDate("16", "09月"));
    }
}
