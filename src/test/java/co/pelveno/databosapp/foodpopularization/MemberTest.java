/*
 * Covers the member list: the first page of 15, an Enter-key search that reloads, opening a
 * member's detail, and paging by scrolling to the end. scrollToEnd sends two idle scroll events
 * while replies are held, so both see the same state and at most one page should be fetched. The
 * test then expects exactly 5 more distinct members, and a further scroll must toast that there is
 * no more data.
 */
package co.pelveno.databosapp.foodpopularization;

import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import co.pelveno.databosapp.foodpopularization.modle.MemberActivity;
import co.pelveno.databosapp.foodpopularization.modle.MemberDetailActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class MemberTest extends ListScreens {
    @Test
    public void listsTheFirstPageSearchesAndOpensAMember() {
        signInAdmin();
        MemberActivity a = launch(MemberActivity.class);
        ListView list = a.findViewById(R.id.lv_member_list);
        waitForRows(list, 15);
        EditText search = a.findViewById(R.id.member_edit);
        search.setText("HY001");
        // Enter in the search box reloads the list with members matching HY001; ten match, the
        // first being HY0010.
        reload(list, () -> search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("会员卡号：HY0010", row(list, 0, R.id.member_cardNumber));
        MemberDetailActivity d = click(a, list, 0, MemberDetailActivity.class);
        assertEquals("10", d.getIntent().getStringExtra("idx"));
        // The detail fields fill in after the screen's own request, so the name is awaited rather
        // than read at once.
        waitUntil(() -> text(d.getWindow().getDecorView(), R.id.member_detail_huiyuanName).equals("会员名称：吴刚"));
        assertEquals("储存余额：200", text(d.getWindow().getDecorView(), R.id.member_detail_chuZhiYu));
    }

    private static void scrollToEnd(MemberActivity a, ListView list) {
        int last = list.getAdapter().getCount() - 1;
        // setSelection only takes effect after layout, so the last visible position is awaited
        // before the scroll events are sent.
        list.setSelection(last);
        waitUntil(() -> list.getLastVisiblePosition() == last);
        holdingReplies(() -> {
            a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        });
    }

    @Test
    public void scrollingToTheEndAddsTheNextPageWithoutRepeatsThenNothing() {
        signInAdmin();
        MemberActivity a = launch(MemberActivity.class);
        ListView list = a.findViewById(R.id.lv_member_list);
        waitForRows(list, 15);
        scrollToEnd(a, list);
        waitUntil(() -> list.getAdapter().getCount() > 15);
        // settle gives a second page request time to land before the rows are counted.
        settle();
        Set<String> idx = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) idx.add(((JSONObject) list.getAdapter().getItem(i)).getString("idx"));
        assertEquals(20, list.getAdapter().getCount());
        // Counting distinct idx values catches a page appended twice.
        assertEquals(20, idx.size());
        scrollToEnd(a, list);
        waitForToast("无更多数据");
        assertEquals(20, list.getAdapter().getCount());
    }
}
