/*
 * Tests the sales ranking screen, whose sort buttons, range buttons and Enter-key search each
 * reload the list while keeping the other choices. It also checks that neither a sort clicked
 * before the first reply nor a doubled scroll event adds stray rows. The fields a and list are set
 * in each test before press and assertRow use them.
 */
package co.pelveno.databosapp.foodpopularization;

import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import co.pelveno.databosapp.foodpopularization.modle.SaleRankActivity;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class SaleRankTest extends ListScreens {
    private SaleRankActivity a;
    private ListView list;

    /**
     * Clicks the button and waits until the reloaded list has rows.
     */
    private void press(int button) {
        reload(list, () -> a.findViewById(button).performClick());
    }

    private void assertRow(int position, String goodName, int field, String value) {
        assertEquals(goodName, row(list, position, R.id.salerank_item_goodName));
        assertEquals(value, row(list, position, field));
    }

    @Test
    public void aSortPickedBeforeTheFirstReplyAndADoubleScrollAddNoStrayRows() {
        signInAdmin();
        // The launch and the sort click happen while replies are held, so the initial load and the
        // sort's load are both pending. Only one set of 15 rows may result.
        holdingReplies(() -> {
            a = launch(SaleRankActivity.class);
            list = a.findViewById(R.id.salerbank_listview);
            a.findViewById(R.id.xse).performClick();
        });
        waitForRows(list, 15);
        settle();
        assertEquals(15, list.getAdapter().getCount());
        assertRow(1, "纯牛奶", R.id.salerank_item_saleAmt, "金额：195");
        // Row 14 is the last of the first page. The two idle events below, sent while replies are
        // held, should ask for the next page once.
        list.setSelection(14);
        waitUntil(() -> list.getLastVisiblePosition() == 14);
        holdingReplies(() -> {
            a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        });
        waitUntil(() -> list.getAdapter().getCount() > 15);
        settle();
        Set<String> goods = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) goods.add(row(list, i, R.id.salerank_item_goodName));
        // All names being distinct means no page was appended twice.
        assertEquals(list.getAdapter().getCount(), goods.size());
    }

    @Test
    public void rangeSortAndSearchEachReloadAndKeepTheOthers() {
        signInAdmin();
        a = launch(SaleRankActivity.class);
        list = a.findViewById(R.id.salerbank_listview);
        waitForRows(list, 15);
        assertRow(0, "矿泉水", R.id.salerank_item_saleCount, "数量：24");
        press(R.id.xse);
        assertRow(1, "纯牛奶", R.id.salerank_item_saleAmt, "金额：195");
        press(R.id.lr);
        assertRow(1, "巧克力", R.id.salerank_item__profit, "利润：67.5");
        // Range buttons keep the current sort, so after ri_30 the list is still ranked by the
        // profit field.
        press(R.id.ri_30);
        assertRow(0, "东北大米", R.id.salerank_item__profit, "利润：162.5");
        press(R.id.nian_1);
        assertRow(0, "花生油", R.id.salerank_item__profit, "利润：209.5");
        press(R.id.siliang);
        assertRow(0, "矿泉水", R.id.salerank_item_saleCount, "数量：144");
        EditText search = a.findViewById(R.id.salerbank_edit);
        search.setText("饼");
        // Searching "饼" leaves two goods, each keeping the current sort and range.
        reload(list, () -> search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals(2, list.getAdapter().getCount());
        assertRow(0, "夹心饼干", R.id.salerank_item_saleCount, "数量：20");
        assertRow(1, "米饼", R.id.salerank_item_saleCount, "数量：10");
    }
}
