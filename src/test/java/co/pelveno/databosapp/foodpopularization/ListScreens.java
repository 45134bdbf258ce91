package co.pelveno.databosapp.foodpopularization;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.entity.UserContext;

import com.baoyz.widget.PullRefreshLayout;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the list screens: row texts, reloads and the screen that a click opens. */
public abstract class ListScreens extends AppTest {
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Opens the screen with a refused token and checks that the failure stops its spinner. */
    protected static void assertAFailedLoadStopsTheSpinner(Class<? extends Activity> type) {
        UserContext.getUserContext().token = "expired";
        ShadowToast.reset();
        Activity s = launch(type);
        waitForToast("失败");
        assertFalse(((PullRefreshLayout) s.findViewById(R.id.pullRefreshLayout)).isRefreshing());
    }

    /** Runs an action that empties the list and waits for the reloaded rows. */
    protected static void reload(ListView list, Runnable action) {
        action.run();
        waitUntil(() -> list.getAdapter().getCount() > 0);
    }

    /** Waits for the activity that from started, checks its class and launches it. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return launch(type, next[0]);
    }

    protected static <T extends Activity> T click(Activity from, ListView list, int position, Class<T> type) {
        shadowOf(list).performItemClick(position);
        return opened(from, type);
    }
}
