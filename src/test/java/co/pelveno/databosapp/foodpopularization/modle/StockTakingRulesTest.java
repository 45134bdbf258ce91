/*
 * Checks rules of the stocktaking edit screen: how rows chosen elsewhere merge into the bill,
 * which key spellings the save payload reads, and when the batch dialog fixes its checkbox. Rows
 * are built as fastjson objects by row and array and pushed into the screen through
 * setgoodListdata. Saved state is read back over HTTP from Cst.SERVER_URL with the signed-in
 * token. Helpers imported from StockTakingTest load bills and drive the lists and dialogs.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import co.pelveno.databosapp.foodpopularization.AppTest;
import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.utils.Cst;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static co.pelveno.databosapp.foodpopularization.modle.StockTakingTest.box;
import static co.pelveno.databosapp.foodpopularization.modle.StockTakingTest.delete;
import static co.pelveno.databosapp.foodpopularization.modle.StockTakingTest.dialogRows;
import static co.pelveno.databosapp.foodpopularization.modle.StockTakingTest.modify;
import static co.pelveno.databosapp.foodpopularization.modle.StockTakingTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StockTakingRulesTest extends AppTest {

    @Test
    public void mergeTakesSelectedRowsReplacingSameBatchInPlace() {
        signInAdmin();
        StockTakingModifyActivity m = modify("4");
        ListView list = rows(m, 15);
        // same repeats goods "1" with batch "102" and is selected, other is unselected, and added
        // is a new goods and batch.
        JSONObject same = row("1", "102", true), other = row("1", "999", false), added = row("18", "1801", true);
        m.setgoodListdata(array(same, other, added));
        // Bill "4" starts with 15 rows; 16 means same replaced its match without adding a row,
        // other was dropped, and added was appended.
        assertEquals(16, list.getAdapter().getCount());
        // assertSame checks identity: the replacing object sits at position 1 rather than being
        // moved to the end, while added lands last at 15.
        assertSame(same, list.getAdapter().getItem(1));
        assertSame(added, list.getAdapter().getItem(15));
    }

    @Test
    public void savePayloadFallsBackOnKeySpellingsAndRefusesEmptyRows() throws Exception {
        signInAdmin();
        StockTakingModifyActivity m = modify("3");
        rows(m, 1);
        // byIdx has only the plain keys, so the save must take the goods id from "idx" and the
        // rate from "unitRate"; it is found afterwards as goods "20", batch "0" with rate 6.
        JSONObject byIdx = row("20", "0", true);
        byIdx.put("unitRate", "6");
        // spelt carries both spellings of each key; the saved row is goods "7", batch "777" with
        // rate 12, so "goodsIdx", "batchID" and "unitrete" win over "idx", "batchid" and
        // "unitRate".
        JSONObject spelt = row("17", "701", true);
        spelt.put("goodsIdx", "7");
        spelt.put("batchID", "777");
        spelt.put("unitrete", "12");
        spelt.put("unitRate", "3");
        m.setgoodListdata(array(byIdx, spelt));
        m.findViewById(R.id.ste_update).performClick();
        // Saving finishes the screen, and only after that are the rows read back.
        waitUntil(m::isFinishing);
        JSONArray saved = billRows("3");
        assertEquals(6, find(saved, "20", "0").getIntValue("unitRate"));
        assertEquals(12, find(saved, "7", "777").getIntValue("unitRate"));

        StockTakingModifyActivity audited = modify("1");
        ListView list = rows(audited, 3);
        while (list.getAdapter().getCount() > 0) delete(list, 0);
        audited.findViewById(R.id.ste_update).performClick();
        waitForToast("当前商品不能为空");
        // Waits one more second and checks the latest toast is still the empty-rows message, so no
        // later toast has replaced it.
        long until = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertEquals("当前商品不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batchDialogPreselectsAndHidesCheckboxOnlyForCostCheck10002() {
        signInAdmin();
        // STMIDX "1" opens the goods list for bill "1".
        GoodListActivity goods = launch(GoodListActivity.class, new Intent().putExtra("STMIDX", "1"));
        ListView list = goods.findViewById(R.id.goodlist_listview);
        waitForRows(list, 15);
        // Goods row 2 has one batch whose box must come ticked and invisible, so it cannot be
        // unticked.
        shadowOf(list).performItemClick(2);
        ListView fixed = dialogRows(R.id.pc_good_titile_lv, 1);
        assertTrue(box(fixed, 0).isChecked());
        assertEquals(View.INVISIBLE, box(fixed, 0).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dismiss).performClick();
        // Goods row 0 has two batches, unticked and visible; confirming with none ticked must
        // toast and keep the goods list open.
        shadowOf(list).performItemClick(0);
        ListView batches = dialogRows(R.id.pc_good_titile_lv, 2);
        assertFalse(box(batches, 0).isChecked());
        assertEquals(View.VISIBLE, box(batches, 0).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comfirm).performClick();
        waitForToast("请选择商品");
        assertFalse(goods.isFinishing());
    }

    private static JSONObject row(String idx, String batchid, boolean selected) {
        JSONObject r = new JSONObject();
        r.put("idx", idx);
        r.put("batchid", batchid);
        r.put("isselect", selected);
        r.put("accountNumber", "5");
        r.put("actualNumber", "4");
        return r;
    }

    private static JSONArray array(JSONObject... rows) {
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.add(r);
        return a;
    }

    /**
     * Matches on the saved "goodsIdx" and "batchid" keys and fails with the whole array in the
     * message when no row matches.
     */
    private static JSONObject find(JSONArray rows, String goodsIdx, String batchid) {
        for (Object o : rows) {
            JSONObject r = (JSONObject) o;
            if (goodsIdx.equals(r.getString("goodsIdx")) && batchid.equals(r.getString("batchid"))) return r;
        }
        throw new AssertionError("no row " + goodsIdx + "/" + batchid + " in " + rows);
    }

    /** The bill's saved rows, read straight from the server stand-in. */
    private static JSONArray billRows(String bill) throws Exception {
        // Reads the bill directly, sending the signed-in token in x-access-token; the rows sit
        // under WSResult.result.subs.
        HttpURLConnection c = (HttpURLConnection) new URL(Cst.SERVER_URL + "/api/stocktaking/item/detail.json?idx=" + bill).openConnection();
        c.setRequestProperty("x-access-token", UserContext.getUserContext().token);
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("WSResult").getJSONObject("result").getJSONArray("subs");
        }
    }
}
