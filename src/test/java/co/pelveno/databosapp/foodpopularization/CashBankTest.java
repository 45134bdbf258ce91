/*
 * Tests the cash and bank accounts screen and its journal: the balances in the list, a journal
 * that opens with a prior-balance row and a running total, a refresh, and a load refused for a bad
 * token. It also checks empty amount cells in the detail adapter and a clerk whose item click is
 * refused with a toast. accounts launches the list and waits for its three rows; the caller signs
 * in first.
 */
package co.pelveno.databosapp.foodpopularization;

import android.view.View;
import android.widget.ListView;

import co.pelveno.databosapp.foodpopularization.adapter.CashBankDetailAdpater;
import co.pelveno.databosapp.foodpopularization.modle.CashBankActivity;
import co.pelveno.databosapp.foodpopularization.modle.CashBankDetailActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CashBankTest extends ListScreens {
    private static CashBankActivity accounts() {
        CashBankActivity a = launch(CashBankActivity.class);
        waitForRows(a.findViewById(R.id.cashbank_listview), 3);
        return a;
    }

    @Test
    public void listsAccountsAndOpensTheJournalWithRunningBalance() {
        signInAdmin();
        CashBankActivity a = accounts();
        ListView list = a.findViewById(R.id.cashbank_listview);
        assertEquals("工商银行", row(list, 1, R.id.cashbank_accountName));
        // Row 0's balance of 6630.5 matches the last running balance of its journal below.
        assertEquals("6630.5", row(list, 0, R.id.cashbank_balance));
        CashBankDetailActivity d = click(a, list, 0, CashBankDetailActivity.class);
        assertEquals("1", d.getIntent().getStringExtra("idx"));
        assertEquals("现金", text(d.getWindow().getDecorView(), R.id.journal_title));
        ListView rows = d.findViewById(R.id.journal_listview);
        waitForRows(rows, 4);
        // The journal opens with a prior-balance row of 5000. Later rows carry it forward, through
        // 6280, to 6630.5.
        assertEquals("此前余额", row(rows, 0, R.id.cashbank_billTypeName));
        assertEquals("5000", row(rows, 0, R.id.cashbank_retainMoney));
        assertEquals("6280", row(rows, 1, R.id.cashbank_retainMoney));
        assertEquals("6630.5", row(rows, 3, R.id.cashbank_retainMoney));
    }

    @Test
    public void aRefreshTellsTheListAndAFailedLoadStopsTheSpinner() {
        signInAdmin();
        CashBankActivity a = accounts();
        // Replies are held 3000 ms after the pull, so the emptied list is compared with its view.
        refreshInStep(a, a.findViewById(R.id.cashbank_listview), 3000);
        // The screen is then relaunched with a refused token; the failure toast must come and the
        // spinner must stop.
        assertAFailedLoadStopsTheSpinner(CashBankActivity.class);
    }

    @Test
    public void aJournalRowWithoutAmountsShowsThemEmpty() {
        JSONArray rows = JSON.parseArray("[{\"billTypeName\":\"费用单\",\"decMoney\":600}]");
        View row = new CashBankDetailAdpater(rows, RuntimeEnvironment.getApplication()).getView(0, null, null);
        assertEquals("", text(row, R.id.cashbank_addMoney));
        assertEquals("600", text(row, R.id.cashbank_decMoney));
    }

    @Test
    public void aClerkWithoutTheDetailRightGetsAToastAndNoScreen() {
        // This account lacks the right to view an account's journal.
        signIn("clerk", "clerk123", "ds1");
        CashBankActivity a = accounts();
        shadowOf((ListView) a.findViewById(R.id.cashbank_listview)).performItemClick(0);
        waitForToast("没有查看权限");
        // After the toast, no activity may have been started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
