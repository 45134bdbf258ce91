/*
 * Checks the store summaries for today, this month and this year. Each fails cleanly on a refused
 * token and keeps its list view in step through a refresh. When opened from the menu, each shows
 * the first store's sales for its period. The expected sales text is computed from the resource
 * /erpstub/seed.json, summing store 1's sales whose day, counted back from today, falls on or
 * after the period's start.
 */
package co.pelveno.databosapp.foodpopularization;

import android.app.Activity;
import android.widget.ListView;

import co.pelveno.databosapp.foodpopularization.modle.SummaryActivity;
import co.pelveno.databosapp.foodpopularization.modle.SummaryMouthActity;
import co.pelveno.databosapp.foodpopularization.modle.SummaryTodayActivity;
import co.pelveno.databosapp.foodpopularization.modle.SummaryYearActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.widget.PullRefreshLayout;

import org.junit.Test;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SummaryTest extends ListScreens {
    /** The seed's sales of 人民路店 (store 1) from the given day to today, as the row shows them. */
    private static String storeOneSales(LocalDate from) throws Exception {
        // A sale's day is today minus daysAgo. With from as the first of the month, a sale from 3
        // days ago counts only if that day is still in this month.
        BigDecimal sum = BigDecimal.ZERO;
        try (InputStream in = SummaryTest.class.getResourceAsStream("/erpstub/seed.json")) {
            for (Object o : JSON.parseObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("sales")) {
                JSONObject s = (JSONObject) o;
                if ("1".equals(s.getString("store")) && !LocalDate.now().minusDays(s.getIntValue("daysAgo")).isBefore(from))
                    sum = sum.add(s.getBigDecimal("amount"));
            }
        }
        // stripTrailingZeros and toPlainString print 120.50 as 120.5 and a round 100 as 100, not
        // 1E+2, matching the row's text.
        return "销售金额：" + sum.stripTrailingZeros().toPlainString() + "元";
    }

    private static void assertOpens(SummaryActivity menu, int entry, Class<? extends Activity> type, int listId, LocalDate from) throws Exception {
        menu.findViewById(entry).performClick();
        ListView list = opened(menu, type).findViewById(listId);
        waitForRows(list, 3);
        assertEquals("人民路店", row(list, 0, R.id.summary_share_dianName));
        assertEquals(storeOneSales(from), row(list, 0, R.id.summary_share_saleAmt));
    }

    /**
     * LISTS and SCREENS are paired by index: today, month, year.
     */
    private static final int[] LISTS = {R.id.summary_taday_listview, R.id.summary_listview, R.id.summary_year_listview};
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(SummaryTodayActivity.class, SummaryMouthActity.class, SummaryYearActivity.class);

    @Test
    public void aFailedLoadStopsTheSpinner() {
        // No sign-in is needed, since the helper sets a refused token itself.
        for (Class<? extends Activity> screen : SCREENS) assertAFailedLoadStopsTheSpinner(screen);
    }

    @Test
    public void aRefreshTellsTheListThatItsRowsAreGone() {
        signInAdmin();
        for (int i = 0; i < LISTS.length; i++) {
            Activity s = launch(SCREENS.get(i));
            ListView list = s.findViewById(LISTS[i]);
            waitForRows(list, 3);
            // Each summary screen is its own refresh listener, hence the cast.
            refreshInStep((PullRefreshLayout.OnRefreshListener) s, list, 3000);
        }
    }

    @Test
    public void theThreeEntriesShowTheStoresForTodayThisMonthAndThisYear() throws Exception {
        signInAdmin();
        SummaryActivity menu = launch(SummaryActivity.class);
        LocalDate today = LocalDate.now();
        assertOpens(menu, R.id.summary_today, SummaryTodayActivity.class, R.id.summary_taday_listview, today);
        // The month screen counts from the first of the month, and the year screen from the first
        // of the year.
        assertOpens(menu, R.id.summary_mounth, SummaryMouthActity.class, R.id.summary_listview, today.withDayOfMonth(1));
        assertOpens(menu, R.id.summary_year, SummaryYearActivity.class, R.id.summary_year_listview, today.withDayOfYear(1));
    }
}
