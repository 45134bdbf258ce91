/*
 * Exercises the stocktaking screens end to end: bill list, bill detail, the edit screen with its
 * goods picker, the batch dialogs, both scanners, and saving. Each test takes the intent a screen
 * recorded and launches the next screen with it, then hands results back with receiveResult. The
 * static helpers wait for lists and dialogs to load, and StockTakingRulesTest uses them too.
 * restoreScanner resets the static scan mode and the barcode system property after each test.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.AppTest;
import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.adapter.StockTakingAdapter;
import co.pelveno.databosapp.foodpopularization.dialog.PcDialog;
import co.pelveno.databosapp.foodpopularization.dialog.SaoMaPcDialog;
import co.pelveno.databosapp.foodpopularization.utils.Cst;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StockTakingTest extends AppTest {

    @After
    public void restoreScanner() {
        Cst.isphoto = true;
        // The infrared test feeds its barcode through this system property, so clearing it keeps
        // that value out of later tests.
        System.clearProperty("barcode1d.code");
    }

    @Test
    public void billIsPickedFromGoodsListEditedAndSaved() {
        signInAdmin();
        StockTakingActivity bills = launch(StockTakingActivity.class);
        ListView billList = bills.findViewById(R.id.stocktaking_listview);
        waitForRows(billList, 4);
        // Row 1 is bill PD0003 with idx "3", which the detail header and the modify intent then
        // confirm.
        shadowOf(billList).performItemClick(1);
        StockTakingDetailActivity detail = launch(StockTakingDetailActivity.class, shadowOf(bills).getNextStartedActivity());
        ListView detailList = detail.findViewById(R.id.stocktaking_detail_listview);
        waitUntil(() -> detailList.getAdapter() != null && detailList.getAdapter().getCount() > 0);
        assertEquals("单据编号：PD0003", text(detail.getWindow().getDecorView(), R.id.stocktaking_detail_billNumber));
        detail.findViewById(R.id.stocktaking_detail_modify).performClick();
        Intent modifyReq = shadowOf(detail).getNextStartedActivity();
        assertEquals("3", modifyReq.getStringExtra("idx"));
        StockTakingModifyActivity m = launch(StockTakingModifyActivity.class, modifyReq);
        ListView list = rows(m, 1);
        // n is the row count before any change, and the later asserts are counted from it.
        int n = list.getAdapter().getCount();

        m.findViewById(R.id.return_goodlist).performClick();
        Intent goodsReq = shadowOf(m).getNextStartedActivity();
        assertEquals("3", goodsReq.getStringExtra("STMIDX"));
        GoodListActivity goods = launch(GoodListActivity.class, goodsReq);
        ListView goodList = goods.findViewById(R.id.goodlist_listview);
        waitForRows(goodList, 5);
        shadowOf(goodList).performItemClick(2);
        // Goods row 2 has one batch; ticking it and confirming must return result code 3 with the
        // chosen rows.
        ListView batches = dialogRows(R.id.pc_good_titile_lv, 1);
        tick(batches, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comfirm).performClick();
        assertEquals(3, shadowOf(goods).getResultCode());
        // The result is delivered to the edit screen by hand, and it appends one row at position
        // n.
        shadowOf(m).receiveResult(goodsReq, 3, shadowOf(goods).getResultIntent());
        assertEquals(n + 1, list.getAdapter().getCount());
        assertEquals("黑芝麻汤圆", ((JSONObject) list.getAdapter().getItem(n)).getString("goodName"));

        // Deleting row 0 and then setting row 0's count edits what was row 1; one row added and
        // one removed brings the detail list back to n rows.
        delete(list, 0);
        ((EditText) row(list, 0).findViewById(R.id.stocktaking_detail_actualNumber)).setText("7");
        // accountNumber is read before saving so the expected difference can be worked out: for
        // example account 5 gives 7 - 5 = 2.
        String account = ((JSONObject) list.getAdapter().getItem(0)).getString("accountNumber");
        m.findViewById(R.id.ste_update).performClick();
        waitUntil(m::isFinishing);
        // Result code 1 is passed to the detail screen, which must then show the saved rows.
        assertEquals(1, shadowOf(m).getResultCode());
        shadowOf(detail).receiveResult(modifyReq, 1, shadowOf(m).getResultIntent());
        waitForRows(detailList, n);
        View first = row(detailList, 0);
        assertEquals("实盘库存：7", text(first, R.id.stocktaking_detail_actualNumber));
        assertEquals("盘点差数：" + (7 - Integer.parseInt(account)), text(first, R.id.stocktaking_detail_moreOrLessNumber));
        // The goods picked earlier is the last of the n rows.
        assertEquals("商品名称：黑芝麻汤圆", text(row(detailList, n - 1), R.id.stocktaking_detail_goodName));
    }

    @Test
    public void cameraScanAddsBatchesAndPagingKeepsTheBill() {
        signInAdmin();
        StockTakingModifyActivity m = modify("4");
        ListView list = rows(m, 15);
        m.findViewById(R.id.stocking_Add_Item_shaomiao).performClick();
        // In camera mode the scan starts for a result with the ZXing request code, and the scanned
        // text comes back in SCAN_RESULT.
        ShadowActivity.IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        Intent req = scan.intent;
        shadowOf(m).receiveResult(req, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "6901234500017").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        // The scan opens a SaoMaPcDialog with one batch; confirming it adds a 16th row to bill 4.
        tick(dialogRows(R.id.saoma_pc_good_titile_lv, 1), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.maoma_btn_comfirm).performClick();
        assertEquals(16, list.getAdapter().getCount());
        list.setSelection(15);
        // Selecting the last row makes the idle scroll events below ask for the next page.
        waitUntil(() -> list.getLastVisiblePosition() == 15);
        // Two idle events arrive while replies are held, and the list must end at exactly 18 rows,
        // so the second event must not load the page again.
        holdingReplies(() -> {
            m.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            m.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        });
        waitForRows(list, 18);
        settle();
        assertEquals(18, list.getAdapter().getCount());
    }

    @Test
    public void theGoodsAndSaveButtonsWaitForTheBill() {
        signInAdmin();
        // Both buttons are clicked while the reply for bill 4 is held back, and neither may start
        // an activity before the bill has loaded.
        holdingReplies(() -> {
            StockTakingModifyActivity m = modify("4");
            m.findViewById(R.id.return_goodlist).performClick();
            m.findViewById(R.id.ste_update).performClick();
            assertNull(shadowOf(m).getNextStartedActivity());
        });
    }

    @Test
    public void aNullBillRowBindsWithoutThrowing() {
        JSONArray bills = new JSONArray();
        bills.add(null);
        // The adapter must return a view for a null row.
        assertNotNull(new StockTakingAdapter(bills, RuntimeEnvironment.getApplication()).getView(0, null, null));
    }

    @Test
    public void infraredScanFindsTheGoodInTheBillWarehouse() {
        signInAdmin();
        // With camera mode off the scan button uses a plain start, so it is read with
        // getNextStartedActivity instead of the for-result call.
        Cst.isphoto = false;
        StockTakingModifyActivity m = modify("4");
        rows(m, 15);
        m.findViewById(R.id.stocking_Add_Item_shaomiao).performClick();
        Intent req = shadowOf(m).getNextStartedActivity();
        System.setProperty("barcode1d.code", "6901234500014");
        ScanningActivity s = launch(ScanningActivity.class, req);
        // Key code 139 goes in both the argument and the event; the scanner must then finish with
        // result 9999 and the barcode under "value".
        s.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        waitUntil(s::isFinishing);
        assertEquals(9999, shadowOf(s).getResultCode());
        assertEquals("6901234500014", shadowOf(s).getResultIntent().getStringExtra("value"));
        // Passing that result back makes the edit screen look up the goods and open the scan batch
        // dialog, whose name line is then checked.
        shadowOf(m).receiveResult(req, 9999, shadowOf(s).getResultIntent());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SaoMaPcDialog);
        dialogRows(R.id.saoma_pc_good_titile_lv, 1);
        assertEquals("商品名称:香醋", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.saoma_pc_good_name));
    }

    @Test
    public void auditedBillIsRefusedOnSave() {
        signInAdmin();
        // Bill "1" is audited, so saving must toast and leave the screen open.
        StockTakingModifyActivity m = modify("1");
        rows(m, 3);
        m.findViewById(R.id.ste_update).performClick();
        waitForToast("单据已审核，不能修改");
        assertFalse(m.isFinishing());
    }

    static StockTakingModifyActivity modify(String bill) {
        return launch(StockTakingModifyActivity.class, new Intent().putExtra("idx", bill));
    }

    /** The bill's row list once at least min rows have loaded. */
    static ListView rows(StockTakingModifyActivity m, int min) {
        ListView list = m.findViewById(R.id.lv_stocktaking_detail_edit_list);
        // min is a lower bound, not an exact count, so callers that need an exact count assert it
        // separately.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= min);
        return list;
    }

    /** The batch list of the latest (PcDialog or SaoMaPcDialog) dialog once n rows have loaded. */
    static ListView dialogRows(int listId, int n) {
        // Waits for either batch dialog to be the latest, then for n rows in its list; listId must
        // belong to that dialog's layout.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PcDialog || ShadowDialog.getLatestDialog() instanceof SaoMaPcDialog);
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        waitForRows(list, n);
        return list;
    }

    static View row(ListView list, int pos) {
        // Builds an unattached row view from the adapter, so its buttons and boxes can be clicked
        // without any layout pass.
        return list.getAdapter().getView(pos, null, list);
    }

    static CheckBox box(ListView batches, int pos) {
        return row(batches, pos).findViewById(R.id.good_item_for_pc_checkbox);
    }

    static void tick(ListView batches, int pos) {
        box(batches, pos).setChecked(true);
    }

    static void delete(ListView list, int pos) {
        int n = list.getAdapter().getCount();
        row(list, pos).findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirms the alert and waits until exactly one row has gone, so repeated calls remove
        // one row each.
        waitUntil(() -> list.getAdapter().getCount() == n - 1);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
