package co.pelveno.databosapp.foodpopularization;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import co.pelveno.databosapp.foodpopularization.entity.UserContext;
import co.pelveno.databosapp.foodpopularization.utils.Cst;
import co.pelveno.databosapp.foodpopularization.utils.MD5Util;

import com.alibaba.fastjson.JSON;
import com.baoyz.widget.PullRefreshLayout;
import erpstub.ErpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens under Robolectric against the server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static ErpServer server;

    @Before
    public void pointAtServer() {
        if (server == null) server = ErpServer.start(0);
        Cst.SERVER_URL = server.url();
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, 15 s at most. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    protected static void waitForRows(ListView list, int rows) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    /** Runs the main looper for a second, so that a reply that should not come has had time to. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the action while the stand-in answers nothing: it serves each call under its own lock. */
    protected static void holdingReplies(Runnable action) {
        synchronized (server) {
            action.run();
        }
    }

    /** The list view was told of every change to its rows; else its next layout throws. */
    protected static void assertInStep(ListView list) {
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    /** Pulls the screen down and checks, once the reload has emptied the rows, that the list was told. */
    protected static void refreshInStep(PullRefreshLayout.OnRefreshListener screen, ListView list, long delayMs) {
        holdingReplies(() -> {
            screen.onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMs));
            assertInStep(list);
        });
    }

    /** Signs a user in as UserLoginActivity would and keeps the token where the screens read it. */
    protected static void signIn(String usrCod, String password, String dataSource) {
        try {
            String query = "usrCod=" + usrCod + "&password=" + MD5Util.encrypt(password).substring(8, 24)
                    + "&dataSource=" + URLEncoder.encode(dataSource, "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(Cst.SERVER_URL + "/api/auth/userLogin.json?" + query).openConnection();
            try (InputStream in = c.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                UserContext.getUserContext().token = JSON.parseObject(body).getJSONObject("WSResult").getString("result");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void signInAdmin() {
        signIn("admin", "<EXPERIENCE_PASSWORD>", "ds1");
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }
}
