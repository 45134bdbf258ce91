/*
 * Checks the business-state screen: the default load, a pull-to-refresh that must keep the list
 * view in step, and two date pickers that each narrow the range and reload. pick drives the real
 * DatePickerDialog, then waits for both the field text and fresh rows. The second test feeds the
 * adapter four lines to pin down the colour rules for amounts and row backgrounds.
 */
package co.pelveno.databosapp.foodpopularization;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.adapter.BusinessStateAdapter;
import co.pelveno.databosapp.foodpopularization.modle.BusinessStateActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

public class BusinessStateTest extends ListScreens {
    private static void pick(EditText field, ListView list, LocalDate day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence getMonthValue() - 1.
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This is checked right after confirming, while the old rows may already be cleared, so a
        // list view not told of the change is caught.
        assertInStep(list);
        // The field shows unpadded parts, so month 3, day 7 reads -3-7, not -03-07.
        String picked = day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
        waitUntil(() -> field.getText().toString().equals(picked) && list.getAdapter().getCount() > 0);
    }

    @Test
    public void showsTheLastMonthAndEachPickedDateNarrowsTheRange() {
        signInAdmin();
        BusinessStateActivity a = launch(BusinessStateActivity.class);
        ListView list = a.findViewById(R.id.business_listview);
        waitForRows(list, 7);
        // Replies are held for 3000 ms after the pull, so the list is checked while it stands
        // emptied.
        refreshInStep(a, list, 3000);
        waitForRows(list, 7);
        assertEquals("2529.6", row(list, 1, R.id.business_list_sumMoney));
        assertEquals("33", row(list, 2, R.id.business_list_sumMoney));
        LocalDate today = LocalDate.now();
        // Ending the range yesterday drops today's figures, lowering row 1 from 2529.6 to 2174.7.
        pick(a.findViewById(R.id.more_end), list, today.minusDays(1));
        assertEquals("2174.7", row(list, 1, R.id.business_list_sumMoney));
        // Starting two days back still yields all seven lines, but each sums only the narrower
        // window.
        pick(a.findViewById(R.id.more_begin), list, today.minusDays(2));
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("707.8", row(list, 0, R.id.business_list_sumMoney));
    }

    @Test
    public void amountsAreRedForIncomeAndGreenForCostsAndOnlyLevelOneRowsAreTinted() {
        JSONArray lines = JSON.parseArray("[{itemType:'1',level:'1'},{itemType:'2',level:'2'},{itemType:'3',level:'1'},"
                + "{itemType:'01',level:'01'}]");
        // Every line gets sumMoney "1.50", which the adapter shows as 1.5.
        for (Object line : lines) ((JSONObject) line).put("sumMoney", "1.50");
        BusinessStateAdapter adapter = new BusinessStateAdapter(lines, RuntimeEnvironment.getApplication());
        // These are the expected text and background colours per line. itemType 1 and 01 give red
        // text, and 2 and 3 give green. Level 1 gives the tinted background, and levels 2 and 01
        // give white.
        String[][] colours = {{"#e31f1f", "#9AC0CD"}, {"#006022", "#FFFFFF"}, {"#006022", "#9AC0CD"}, {"#e31f1f", "#FFFFFF"}};
        View row = null;
        for (int i = 0; i < colours.length; i++) {
            // Passing the previous row back as convertView checks that a recycled row is
            // recoloured rather than keeping the last line's colours.
            row = adapter.getView(i, row, null);
            TextView sum = row.findViewById(R.id.business_list_sumMoney);
            assertEquals("1.5", sum.getText().toString());
            assertEquals(Color.parseColor(colours[i][0]), sum.getCurrentTextColor());
            assertEquals(Color.parseColor(colours[i][1]), ((ColorDrawable) row.findViewById(R.id.business_list).getBackground()).getColor());
        }
    }
}
