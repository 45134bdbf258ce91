/*
 * Unit tests that pin the string and date helpers of ToastUntil, Cst and MD5Util to exact outputs.
 * They call static methods only. The one test that changes JVM state, the default time zone,
 * restores it before it finishes.
 */
package co.pelveno.databosapp.foodpopularization.utils;

import org.junit.Test;

import java.time.LocalDate;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

public class RulesTest {

    /** Trailing zeros and a bare dot go; integers and empty text stay. */
    @Test
    public void subZeroAndDot() {
        assertEquals("12.5", ToastUntil.subZeroAndDot("12.50"));
        assertEquals("3", ToastUntil.subZeroAndDot("3.00"));
        // With no dot nothing is stripped, so the zero in 120 stays.
        assertEquals("120", ToastUntil.subZeroAndDot("120"));
        assertEquals("", ToastUntil.subZeroAndDot(""));
    }

    /** null becomes empty text, anything else its string form. */
    @Test
    public void nullData() {
        assertEquals("", ToastUntil.NullData(null));
        assertEquals("5", ToastUntil.NullData(5));
    }

    /** Audited wins over cancelled; cancelled alone is 已撤销; otherwise 未审核. */
    @Test
    public void statusText() {
        assertEquals("已审核", ToastUntil.getstatusText("true", "true"));
        // The second argument decides audit on its own, and the first only matters when the second
        // is "false".
        assertEquals("已审核", ToastUntil.getstatusText("false", "true"));
        assertEquals("已撤销", ToastUntil.getstatusText("true", "false"));
        assertEquals("未审核", ToastUntil.getstatusText("false", "false"));
        // null arguments fall to the unaudited text instead of throwing.
        assertEquals("未审核", ToastUntil.getstatusText(null, null));
    }

    /** Millisecond stamps become the local yyyy-MM-dd day. */
    @Test
    public void stampToDate() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            assertEquals("2024-03-15", ToastUntil.stampToDate("1710504000000"));
            // 1772321400000 is 23:30 on 2026-02-28 in UTC and 07:30 on 2026-03-01 at UTC+8, so the
            // day depends on the default zone.
            assertEquals("2026-03-01", ToastUntil.stampToDate("1772321400000"));
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("2026-02-28", ToastUntil.stampToDate("1772321400000"));
        } finally {
            // The default zone is JVM-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(saved);
        }
    }

    /** The query date bounds are computed from today. */
    @Test
    public void dateRanges() {
        LocalDate today = LocalDate.now();
        assertEquals(today.withDayOfMonth(1).toString(), Cst.getMonthFirstDay());
        assertEquals(today.toString(), Cst.getToday());
        assertEquals(today.minusDays(7).toString(), Cst.get7day());
        assertEquals(today.minusDays(30).toString(), Cst.get30day());
        // The expected value follows LocalDate's clamping, so on 31 March it is the last day of
        // February.
        assertEquals(today.minusMonths(1).toString(), Cst.getLastMonth());
        assertEquals(today.minusYears(1).toString(), Cst.get1year());
        assertEquals(today.plusDays(1).toString(), Cst.getTomorrow());
        assertEquals(today + " 00:00:00", Cst.getTodayStart());
        assertEquals(today + " 23:59:59", Cst.getTodayEnd());
        assertEquals(today.getYear() + "-01-01", Cst.getYearFirstDay());
        assertEquals(today.getYear() + "-12-31", Cst.getYearLastDay());
    }

    /** MD5 of the UTF-8 bytes as 32 lowercase hex digits. */
    @Test
    public void md5() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.encrypt(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.encrypt("abc"));
        // The two characters are six UTF-8 bytes, and the digest is taken over those bytes rather
        // than over the chars.
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5Util.encrypt("中文"));
    }
}
