/*
 * Exercises the receivables and payables screen: the admin's unit list with its amounts, narrowing
 * it by a category chosen on the sort screen, and opening one unit's ledger with its running
 * balances. The category screen is launched from the intent the sort button requested a result
 * for, and its result is handed back to the list screen. The second test builds both row adapters
 * from hand-made JSON to check that absent fields render as empty text.
 */
package co.pelveno.databosapp.foodpopularization;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import co.pelveno.databosapp.foodpopularization.adapter.ArapAdapter;
import co.pelveno.databosapp.foodpopularization.adapter.ArapDetailAdapter;
import co.pelveno.databosapp.foodpopularization.modle.ArapAcivity;
import co.pelveno.databosapp.foodpopularization.modle.ArapDetailActivity;
import co.pelveno.databosapp.foodpopularization.modle.TradeUnitSortActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArapTest extends ListScreens {
    @Test
    public void listsUnitsFiltersByAPickedCategoryAndOpensTheLedger() {
        signInAdmin();
        ArapAcivity a = launch(ArapAcivity.class);
        ListView list = a.findViewById(R.id.arap_listview);
        waitForRows(list, 6);
        assertEquals("应收:5600", row(list, 0, R.id.arap_shouldReceive));
        assertEquals("应付:27000", row(list, 3, R.id.arap_shouldPay));
        Button sort = a.findViewById(R.id.arap_sort);
        sort.performClick();
        // The sort button starts the category screen for a result. Its request is kept so the same
        // request can be answered once a category is picked.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        TradeUnitSortActivity s = launch(TradeUnitSortActivity.class, request.intent);
        ListView sorts = s.findViewById(R.id.tradeunitsorts_listview);
        waitForRows(sorts, 2);
        // Picking the second category must finish the category screen with a result.
        shadowOf(sorts).performItemClick(1);
        assertTrue(s.isFinishing());
        // Delivering that result empties the list and reloads it for the chosen category; reload
        // waits for the new rows.
        reload(list, () -> shadowOf(a).receiveResult(request.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent()));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("供应商", sort.getText().toString());
        assertEquals("单位:粮油批发公司", row(list, 0, R.id.arap_unitName));
        ArapDetailActivity d = click(a, list, 0, ArapDetailActivity.class);
        // The ledger screen receives the unit's idx as a string extra.
        assertEquals("4", d.getIntent().getStringExtra("idx"));
        assertEquals("粮油批发公司", text(d.getWindow().getDecorView(), R.id.journal_title));
        ListView ledger = d.findViewById(R.id.journal_listview);
        waitForRows(ledger, 3);
        // Each ledger row shows the running balance after that entry.
        assertEquals("-20000", row(ledger, 0, R.id.arap_detail_retainMoney));
        assertEquals("-62000", row(ledger, 1, R.id.arap_detail_retainMoney));
        assertEquals("-27000", row(ledger, 2, R.id.arap_detail_retainMoney));
    }

    @Test
    public void aUnitWithoutCodeAndALedgerRowWithoutAmountsShowThemEmpty() {
        JSONArray units = JSON.parseArray("[{\"unitName\":\"城南超市\",\"shouldReceive\":5600,\"shouldPay\":0}]");
        // The unit JSON has no unitCode, so the code label shows only its prefix.
        assertEquals("编码:", text(new ArapAdapter(units, RuntimeEnvironment.getApplication()).getView(0, null, null), R.id.arap_unitCode));
        JSONArray ledger = JSON.parseArray("[{\"billTypeName\":\"收款单\",\"decMoney\":6000}]");
        View row = new ArapDetailAdapter(ledger, RuntimeEnvironment.getApplication()).getView(0, null, null);
        // There is no addMoney key, so that column is empty while decMoney still shows 6000.
        assertEquals("", text(row, R.id.arap_detail_addMoney));
        assertEquals("6000", text(row, R.id.arap_detail_decMoney));
    }
}
