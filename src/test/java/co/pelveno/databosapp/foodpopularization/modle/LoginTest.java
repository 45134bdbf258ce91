/*
 * Covers the login flow: the agreement dialog, the account login screen, the user login for one
 * account set, and the hand-off to the home grid. fill types a name and password and clicks a
 * button. next waits until an activity start is recorded, removes it and checks its target class;
 * HomeTest uses it too. Screens are launched directly with the intent the previous screen started,
 * so each step can check the extras one screen passes to the next.
 */
package co.pelveno.databosapp.foodpopularization.modle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import co.pelveno.databosapp.foodpopularization.AppTest;
import co.pelveno.databosapp.foodpopularization.R;
import co.pelveno.databosapp.foodpopularization.entity.UserContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Polls rather than reading at once because the start can follow an asynchronous login reply;
     * getNextStartedActivity then removes the intent, so a second call sees the following start.
     */
    static Intent next(Activity a, Class<?> expected) {
        ShadowActivity s = shadowOf(a);
        waitUntil(() -> s.peekNextStartedActivity() != null);
        Intent i = s.getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void fill(Activity a, int nameId, String name, int pwId, String pw, int buttonId) {
        ((TextView) a.findViewById(nameId)).setText(name);
        ((TextView) a.findViewById(pwId)).setText(pw);
        a.findViewById(buttonId).performClick();
    }

    /**
     * The agreement box is set before any click because the login refuses to go on while it is
     * unticked, as accountLoginRefused checks.
     */
    private static LoginActivity loginScreen(boolean agreed) {
        LoginActivity a = launch(LoginActivity.class);
        ((CheckBox) a.findViewById(R.id.checkBox_xiexi)).setChecked(agreed);
        return a;
    }

    private static void accountLogin(LoginActivity a, String pw) {
        fill(a, R.id.name, "demo_user", R.id.password, pw, R.id.login);
    }

    private static UserLoginActivity userLoginScreen() {
        // Clearing the shared token first lets assertHome show that the login itself stored a
        // token.
        UserContext.getUserContext().token = null;
        return launch(UserLoginActivity.class, new Intent().putExtra("dataSource", "ds1").putExtra("versionno", "1"));
    }

    private static void assertHome(Activity from) {
        Intent home = next(from, HomeActivity.class);
        assertNotNull(UserContext.getUserContext().token);
        // The home intent must carry exactly the token now held in UserContext, plus the versionno
        // "1" that userLoginScreen passed in.
        assertEquals(UserContext.getUserContext().token, home.getStringExtra("token"));
        assertEquals("1", home.getStringExtra("versionno"));
    }

    private static void assertStays(Activity a) {
        // peek does not consume the intent, so this only checks that nothing was started and that
        // the screen is not finishing.
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    private static Dialog openAgreement(LoginActivity a) {
        a.findViewById(R.id.tv_xieyi).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The agreement dialog shows assets/yszc.txt; its two buttons tick and untick the agreement box. */
    @Test
    public void agreement() throws Exception {
        LoginActivity a = loginScreen(false);
        CheckBox box = a.findViewById(R.id.checkBox_xiexi);
        Dialog d = openAgreement(a);
        // The expected text is the whole asset decoded as UTF-8, so the dialog must show the file
        // unchanged.
        try (InputStream in = a.getAssets().open("yszc.txt")) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        }
        d.findViewById(R.id.button_xiaoshi).performClick();
        assertTrue(box.isChecked());
        assertFalse(d.isShowing());
        // Opening the agreement again gives a new dialog, so the cancel button is tested on a
        // fresh instance.
        openAgreement(a).findViewById(R.id.button_quxiao).performClick();
        assertFalse(box.isChecked());
    }

    /** A right pair opens the account sets; with check_mima the name comes back on the next login screen. */
    @Test
    public void accountLogin() {
        LoginActivity a = loginScreen(true);
        ((CheckBox) a.findViewById(R.id.check_mima)).setChecked(true);
        accountLogin(a, "DEMO_PASSWORD");
        next(a, AccountActivity.class);
        // A successful login finishes the login screen as well as starting the account sets.
        assertTrue(a.isFinishing());
        // A second launch reads back what check_mima saved: the name is filled in again and the
        // box stays ticked.
        LoginActivity again = launch(LoginActivity.class);
        assertEquals("demo_user", ((TextView) again.findViewById(R.id.name)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.check_mima)).isChecked());
    }

    /** A wrong pair, or a right one without the agreement ticked, only shows its toast. */
    @Test
    public void accountLoginRefused() {
        LoginActivity a = loginScreen(true);
        accountLogin(a, "wrong");
        waitForToast("输入的用户名和密码有误");
        assertStays(a);
        // The second case uses the right password with the box unticked, so the agreement is the
        // only reason for the refusal.
        LoginActivity b = loginScreen(false);
        accountLogin(b, "DEMO_PASSWORD");
        waitForToast("请同意下方的协议并勾选");
        assertStays(b);
    }

    /** The experience links log in with the built-in pairs: account sets, then the home grid. */
    @Test
    public void experienceLogins() {
        LoginActivity a = loginScreen(true);
        a.findViewById(R.id.user_login_experience).performClick();
        next(a, AccountActivity.class);
        UserLoginActivity u = userLoginScreen();
        u.findViewById(R.id.user_login_experience).performClick();
        assertHome(u);
    }

    /** After an account login the user's sets are listed; a confirmed row opens the user login for it. */
    @Test
    public void accountSets() {
        LoginActivity a = loginScreen(true);
        accountLogin(a, "DEMO_PASSWORD");
        // Relaunching with the intent the login started gives AccountActivity the same extras it
        // would get in the app.
        AccountActivity sets = launch(AccountActivity.class, next(a, AccountActivity.class));
        ListView list = sets.findViewById(R.id.lv_zhangtaos);
        waitForRows(list, 3);
        // The list is refreshed and must show its three rows again before the click, so the click
        // acts on reloaded data.
        refreshInStep(sets, list, 2000);
        waitForRows(list, 3);
        // Row 1 is the second account set; confirming it must pass dataSource "ds2", the set's
        // name and versionno "3" to the user login.
        shadowOf(list).performItemClick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent i = next(sets, UserLoginActivity.class);
        assertEquals("ds2", i.getStringExtra("dataSource"));
        assertEquals("连锁门店帐套", i.getStringExtra("actName"));
        assertEquals("3", i.getStringExtra("versionno"));
    }

    /** A right user pair opens the home grid with the token. */
    @Test
    public void userLogin() {
        UserLoginActivity u = userLoginScreen();
        fill(u, R.id.user_name, "clerk", R.id.user_password, "clerk123", R.id.user_login);
        assertHome(u);
    }

    /** A wrong user password shows its toast and opens nothing. */
    @Test
    public void userLoginRefused() {
        UserLoginActivity u = userLoginScreen();
        fill(u, R.id.user_name, "admin", R.id.user_password, "wrong", R.id.user_login);
        waitForToast("输入帐套名和密码有误");
        assertStays(u);
    }
}
