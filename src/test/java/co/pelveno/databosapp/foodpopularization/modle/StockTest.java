/*
 * Covers the stock query screen: paging on scroll, text search, filtering by warehouse and by
 * category through picker screens, the detail screen, and hiding cost prices from a user without
 * that permission. pick joins StockActivity to each picker: it launches the intent the button
 * started, clicks a row and delivers the picker's result back. detail launches StockDetailActivity
 * and waits until its goods name has loaded.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.AppTest;
import co.pelveno.databosapp.foodpopularization.R;

import com.baoyz.widget.PullRefreshLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StockTest extends AppTest {

    @Test
    public void stockListSearchesFiltersPagesAndOpensDetail() throws Exception {
        signInAdmin();
        StockActivity a = launch(StockActivity.class);
        ListView list = a.findViewById(R.id.lv_stock_list);
        waitForRows(list, 15);
        // The admin sees the cost cell filled in on row 0.
        assertEquals("成本价：32.5", costCell(list).getText().toString());
        // Scrolling to row 14 of the first 15 and then going idle loads the next page, bringing
        // the list to 20.
        list.setSelection(14);
        waitUntil(() -> list.getLastVisiblePosition() == 14);
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForRows(list, 20);
        EditText edit = a.findViewById(R.id.stock_edit);
        edit.setText("米");
        // The search runs on the Enter key and leaves 2 rows; the text is then cleared so it does
        // not also narrow the filters below.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForRows(list, 2);
        edit.setText("");
        // Picking warehouse row 1 leaves 8 rows and picking category row 1 narrows them to 3; the
        // buttons then show the chosen names.
        pick(a, R.id.arap_warehourse, R.id.wh_list, 1);
        waitForRows(list, 8);
        pick(a, R.id.arap_goodAll, R.id.goodstore_listview, 1);
        waitForRows(list, 3);
        assertEquals("门店仓", ((Button) a.findViewById(R.id.arap_warehourse)).getText().toString());
        assertEquals("饮料", ((Button) a.findViewById(R.id.arap_goodAll)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries goods idx "4" and, under "stmIdx", the chosen category name.
        assertEquals("4", detail.getStringExtra("idx"));
        assertEquals("饮料", detail.getStringExtra("stmIdx"));
        StockDetailActivity d = detail(detail);
        assertEquals("商品:矿泉水", text(d, R.id.stock_detail_goodName));
        assertEquals("条码:6901234500004", text(d, R.id.stock_detail_tiaoMa));
        assertEquals("成本价:1.1", text(d, R.id.stock_detail_moveprice));
    }

    @Test
    public void aDoubleScrollRepeatsNoRowsAndASearchTellsTheListAtOnce() {
        signInAdmin();
        StockActivity a = launch(StockActivity.class);
        ListView list = a.findViewById(R.id.lv_stock_list);
        waitForRows(list, 15);
        list.setSelection(14);
        waitUntil(() -> list.getLastVisiblePosition() == 14);
        // Two idle events arrive while replies are held; the list must settle at exactly 20, so no
        // page is added twice.
        holdingReplies(() -> {
            a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        });
        waitForRows(list, 20);
        settle();
        assertEquals(20, list.getAdapter().getCount());
        EditText edit = a.findViewById(R.id.stock_edit);
        holdingReplies(() -> {
            edit.setText("米");
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // Checked while the search reply is still held, so the change made on Enter must reach
            // the list before any data comes back.
            assertInStep(list);
        });
        waitForRows(list, 2);
    }

    @Test
    public void costPriceHiddenWithoutPricePower() throws Exception {
        signIn("clerk", "clerk123", "ds1");
        ListView list = launch(StockActivity.class).findViewById(R.id.lv_stock_list);
        waitForRows(list, 15);
        // The clerk lacks the price right, so the list's cost cell is GONE, and so is the cost row
        // on the detail screen.
        assertEquals(View.GONE, costCell(list).getVisibility());
        StockDetailActivity d = detail(new Intent().putExtra("idx", "4").putExtra("stmIdx", "饮料"));
        assertEquals(View.GONE, d.findViewById(R.id.stock_detail_moveprice_LinearLayout).getVisibility());
    }

    /** Opens a picker from the button, clicks its row and hands its result back, as the app joins them. */
    @SuppressWarnings("unchecked")
    private static void pick(StockActivity a, int button, int listId, int row) throws Exception {
        a.findViewById(button).performClick();
        Intent req = shadowOf(a).getNextStartedActivity();
        // The picker class is read from the started intent, so pick works for whichever picker the
        // button opens.
        Activity p = launch((Class<Activity>) Class.forName(req.getComponent().getClassName()), req);
        ListView list = p.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        // The picker is refreshed and must again hold more than row rows before the click.
        refreshInStep((PullRefreshLayout.OnRefreshListener) p, list, 3000);
        waitUntil(() -> list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
        // The picker's own result code and intent are passed back unchanged.
        shadowOf(a).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private static TextView costCell(ListView list) {
        return list.getAdapter().getView(0, null, list).findViewById(R.id.stock_costprice);
    }

    private static StockDetailActivity detail(Intent intent) {
        StockDetailActivity d = launch(StockDetailActivity.class, intent);
        waitUntil(() -> text(d, R.id.stock_detail_goodName).startsWith("商品:"));
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
