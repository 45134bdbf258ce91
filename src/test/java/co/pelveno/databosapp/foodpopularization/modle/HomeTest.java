/*
 * Drives the home screen's tile grid, its tile clicks and the scan-mode setting through
 * Robolectric. Helpers launch HomeActivity with a "versionno" extra, build tile views straight
 * from the grid's adapter and click tiles by position. assertTiles compares each tile's title and
 * icon string with the TITLES and ICONS entries picked by index. Tests that change the static
 * Cst.isphoto rely on restoreScanMode running after each test, so every test starts in camera
 * mode.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.AppTest;
import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.ScanActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static co.pelveno.databosapp.foodpopularization.modle.LoginTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    /**
     * Indexed together with ICONS: entry k of both arrays describes the same tile kind, so the two
     * must keep the same length and order.
     */
    private static final String[] TITLES = {"现金银行", "会员管理", "销售排行", "库存查询", "库存盘点", "门店汇总", "应收应付", "经营状况", "设置", "退出"};
    private static final int[] ICONS = {R.string.icon_yinhang, R.string.icon_huiyuanguanli, R.string.icon_paihang, R.string.icon_kucunchaxun,
            R.string.icon_navicon_kcpd, R.string.icon_des, R.string.icon_yingshouyingfu, R.string.icon_tongji, R.string.icon_shezhi, R.string.icon_tuichu};

    @After
    public void restoreScanMode() {
        // Cst.isphoto is static and outlives the activity, so the switch to infrared in
        // scanModeSetting would otherwise carry into the next test.
        Cst.isphoto = true;
    }

    private static HomeActivity home(String versionno) {
        return launch(HomeActivity.class, new Intent().putExtra("versionno", versionno));
    }

    private static View tile(HomeActivity h, int position) {
        GridView grid = h.findViewById(R.id.gridView1);
        // Asking the adapter for a fresh view with a null convertView gives the bound tile even
        // when the grid has not laid out its children.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void click(HomeActivity h, int position) {
        ((GridView) h.findViewById(R.id.gridView1)).performItemClick(tile(h, position), position, position);
    }

    /**
     * kinds holds indexes into TITLES and ICONS in display order; for example kinds 0, 2 means
     * tile 0 must show the first title and tile 1 the third.
     */
    private static void assertTiles(HomeActivity h, int... kinds) {
        assertEquals(kinds.length, ((GridView) h.findViewById(R.id.gridView1)).getAdapter().getCount());
        for (int p = 0; p < kinds.length; p++) {
            View v = tile(h, p);
            assertEquals(TITLES[kinds[p]], ((TextView) v.findViewById(R.id.grid_title)).getText().toString());
            assertEquals(h.getString(ICONS[kinds[p]]), ((TextView) v.findViewById(R.id.grid_icon)).getText().toString());
        }
    }

    /** Versions 1 to 3 show ten tiles; version 4 drops member management and store summary. */
    @Test
    public void grid() {
        for (String v : new String[]{"1", "2", "3"}) assertTiles(home(v), 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // Version "4" expects 8 tiles because kinds 1 and 5 are left out, so each later tile
        // shifts down by one or two positions.
        assertTiles(home("4"), 0, 2, 3, 4, 6, 7, 8, 9);
    }

    /** A permitted tile opens its screen once checkAuth allows it. */
    @Test
    public void tileOpensAfterAuth() {
        signInAdmin();
        HomeActivity h = home("1");
        click(h, 0);
        next(h, CashBankActivity.class);
    }

    /** A tile the user may not look at shows "没有查看权限" and opens nothing. */
    @Test
    public void tileDenied() {
        signIn("clerk", "clerk123", "ds1");
        HomeActivity h = home("1");
        click(h, 1);
        waitForToast("没有查看权限");
        assertNull(shadowOf(h).peekNextStartedActivity());
    }

    /** In both grids settings opens directly and exit's confirm starts the login screen in a fresh task. */
    @Test
    public void settingsAndExitTiles() {
        // Each row is {versionno, settings position, exit position}: in the ten-tile grid settings
        // and exit sit at 8 and 9, in the eight-tile grid of version 4 at 6 and 7.
        for (int[] c : new int[][]{{1, 8, 9}, {4, 6, 7}}) {
            HomeActivity h = home(String.valueOf(c[0]));
            click(h, c[1]);
            // next consumes the settings intent, so after the exit click the next recorded start
            // is the login screen.
            next(h, BasicSetupActivity.class);
            click(h, c[2]);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The login intent must carry both flags together, not just one of them.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next(h, LoginActivity.class).getFlags());
        }
    }

    private static void assertScan(Class<?> screen, int requestCode) {
        // "idx" "3" picks a stocktaking bill; only the intent started by the scan button is
        // checked, not the bill content.
        StockTakingModifyActivity m = launch(StockTakingModifyActivity.class, new Intent().putExtra("idx", "3"));
        m.findViewById(R.id.stocking_Add_Item_shaomiao).performClick();
        ShadowActivity.IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    /** The settings boxes switch the scan button between the infrared scanner and the ZXing camera. */
    @Test
    public void scanModeSetting() {
        signInAdmin();
        BasicSetupActivity s = launch(BasicSetupActivity.class);
        CheckBox camera = s.findViewById(R.id.checkbox_camera), infrared = s.findViewById(R.id.checkbox_infrared);
        assertTrue(camera.isChecked());
        infrared.performClick();
        assertFalse(Cst.isphoto);
        assertFalse(camera.isChecked());
        // With isphoto false the scan button must start ScanningActivity with request code 9999;
        // the camera path below uses the ZXing request code instead.
        assertScan(ScanningActivity.class, 9999);
        camera.performClick();
        assertTrue(Cst.isphoto);
        assertFalse(infrared.isChecked());
        assertScan(ScanActivity.class, IntentIntegrator.REQUEST_CODE);
    }
}
