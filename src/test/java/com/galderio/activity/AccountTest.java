/*
 * Drives sign-up, login, password reset, logout, data cleaning and token refresh through the real
 * screens, against a CloudServer started on port 8000 before each test. The helpers at the end
 * fill in EditText fields and click buttons, and the tests check the results through toasts,
 * Activity.isFinishing(), stored settings and the codes the server reports as sent. Before each
 * click whose toast is read, ShadowToast is reset, so a toast seen afterwards can only come from
 * that click. AppHost.prepare() runs before each test and AppHost.reset() after it.
 */
package com.galderio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.App;
import com.galderio.AppHost;
import com.galderio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/** Sign up, log in, reset the password and the account tab, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * These two ids are passed to AppHost.storeWifiLights and differ only in their last character,
     * so the app stores two separate lights.
     */
    private static final String LIGHT1 = "010200000002000000015ccf7f000001";
    private static final String LIGHT2 = "010200000002000000015ccf7f000002";

    /**
     * The tests ask this server which activation code it sent to an address, and tell it to expire
     * tokens.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        cloud = CloudServer.launch(8000);
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void signUpCreatesTheAccount() throws Exception {
        SplashScreen splash = AppHost.launcher();
        RegisterActivity register = signUp(splash, "ann@example.com", "Ann", "secret1");
        // signUp returns the RegisterActivity only after it has finished, so this confirms that a
        // valid sign-up closes the screen.
        assertTrue(register.isFinishing());

        // The account exists now: a second code for the address is refused.
        register = openRegister(splash, "ann@example.com");
        // openRegister has just reset the toasts, so the first toast after this click is the
        // server's refusal, formatted with the address.
        register.findViewById(R.id.bt_get_code).performClick();
        AppHost.waitFor("the refusal", 5000, () -> AppHost.toast() != null);
        assertEquals(register.getString(R.string.hint_invalid_account1, "ann@example.com"), AppHost.toast());
    }

    @Test
    public void formsShowTheirHintAndSendNothing() throws Exception {
        SplashScreen splash = AppHost.launcher();
        // Each pair breaks one rule, and loginHints holds the expected hint at the same index. The
        // first pair has an address without a full domain; the second has a three-letter password.
        String[][] logins = {{"cid@example", "secret1"}, {"cid@example.com", "abc"}};
        int[] loginHints = {R.string.Email_is_incorrect, R.string.password_notify};
        for (int i = 0; i < logins.length; i++) {
            logIn(splash, logins[i][0], logins[i][1]);
            // logIn reset the toasts before its click, so the toast read after 300 ms of idling
            // belongs to this attempt.
            AppHost.idle(300);
            assertEquals(splash.getString(loginHints[i]), AppHost.toast());
        }
        assertFalse(splash.isFinishing());

        RegisterActivity register = openRegister(splash, "cid@example.com");
        register.findViewById(R.id.bt_get_code).performClick();
        AppHost.waitFor("the code", 5000, () -> AppHost.toast() != null);
        // The code comes from the server, so the code field is valid in every form below and only
        // the varied field can fail.
        String code = cloud.sentCode("cid@example.com");
        type(register, R.id.et_code, code);
        register.findViewById(R.id.cb_agree).performClick();
        // Each row changes one field of an otherwise valid sign-up: an empty name, a malformed
        // address, a three-letter password, and a confirmation that does not match. The hints
        // array gives the expected toast at the same index.
        String[][] forms = {
                {"", "cid@example.com", "secret1", "secret1"},
                {"Cid", "cid@example", "secret1", "secret1"},
                {"Cid", "cid@example.com", "abc", "abc"},
                {"Cid", "cid@example.com", "secret1", "secret2"},
        };
        int[] hints = {R.string.name_notify, R.string.Email_is_incorrect, R.string.password_notify,
                R.string.nvalid_password_setting};
        for (int i = 0; i < forms.length; i++) {
            type(register, R.id.et_fname, forms[i][0]);
            type(register, R.id.et_account, forms[i][1]);
            type(register, R.id.et_password1, forms[i][2]);
            type(register, R.id.et_password2, forms[i][3]);
            // Without this reset, a failed click that showed no toast would still pass on the
            // previous row's toast.
            ShadowToast.reset();
            register.findViewById(R.id.bt_signup).performClick();
            AppHost.idle(300);
            assertEquals(register.getString(hints[i]), AppHost.toast());
            // sentCode still returns the first code, so the refused form did not make the server
            // send a new one.
            assertEquals("nothing sent", code, cloud.sentCode("cid@example.com"));
        }
        assertFalse(register.isFinishing());
    }

    @Test
    public void logInFetchesTheUserAndIsRemembered() throws Exception {
        SplashScreen splash = AppHost.launcher();
        signUp(splash, "bob@example.com", "Bob", "secret1");
        // The account exists, so a wrong password reaches the server check and gets the combined
        // address-or-password hint, not a form hint.
        logIn(splash, "bob@example.com", "wrong12");
        AppHost.waitFor("the refusal", 10000, () -> AppHost.toast() != null);
        assertEquals(splash.getString(R.string.Email_or_Password_is_incorrect), AppHost.toast());
        assertFalse(splash.isFinishing());

        // This box is clicked before the successful login. The rest of the test expects the next
        // start to log in by itself and the password to be kept.
        splash.findViewById(R.id.cb_agree).performClick();
        CenterActivity center = enter(splash, "bob@example.com", "secret1");
        assertEquals("Bob", App.getApp().getUserInfo().getUsername());
        center.finish();

        // The next start logs in by itself.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.galderio");
        SplashScreen again = AppHost.open(SplashScreen.class, intent);
        AppHost.waitFor("the automatic login", 15000, again::isFinishing);
        CenterActivity home = AppHost.follow(again, CenterActivity.class);
        // The login form never showed, so the second start logged in without any input.
        assertFalse(again.findViewById(R.id.rl_normal).isShown());

        // Logging out then shows the login form with the password still remembered.
        home.findViewById(R.id.account_tab).performClick();
        AppHost.idle(300);
        home.findViewById(R.id.rl_logout).performClick();
        // The logout goes back to SplashScreen, and its password field is still filled with the
        // password that was remembered.
        assertEquals("secret1", text(AppHost.follow(home, SplashScreen.class), R.id.et_password));
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        // SignIn.signUp creates the account over HTTP and stores its address in SignIn.login,
        // which the steps below use.
        SignIn.signUp("Dan");
        SplashScreen splash = AppHost.launcher();
        splash.findViewById(R.id.tv_reset_psw).performClick();
        RecoveryActivity recovery = AppHost.follow(splash, RecoveryActivity.class);
        type(recovery, R.id.et_account, SignIn.login);
        recovery.findViewById(R.id.bt_get_code).performClick();
        // Here the test waits for the server to have a code, not for a toast, because the recovery
        // screen's toast is not checked.
        AppHost.waitFor("the code", 5000, () -> cloud.sentCode(SignIn.login) != null);
        type(recovery, R.id.et_code, cloud.sentCode(SignIn.login));
        type(recovery, R.id.et_password1, "newpass2");
        type(recovery, R.id.et_password2, "newpass2");
        recovery.findViewById(R.id.bt_send).performClick();
        AppHost.waitFor("the reset", 5000, recovery::isFinishing);
        // The test returns to the original splash screen and waits for its login form before
        // typing into it.
        AppHost.back(recovery, splash);
        AppHost.waitFor("the login form", 5000, splash.findViewById(R.id.rl_normal)::isShown);

        // enter waits up to 15000 ms for the splash screen to finish and then takes up
        // CenterActivity, so it fails if the new password is refused.
        enter(splash, SignIn.login, "newpass2");
    }

    @Test
    public void accountTabShowsTheUserAndLogsOut() throws Exception {
        // The lights are stored before logging in, so the account tab counts two devices and uses
        // the device_count1 wording.
        AppHost.storeWifiLights(LIGHT1, LIGHT2);
        CenterActivity center = SignIn.logIn("Eve");
        center.findViewById(R.id.account_tab).performClick();
        AppHost.idle(300);
        assertEquals("Eve", text(center, R.id.tv_name));
        assertEquals(center.getString(R.string.device_count1, 2), text(center, R.id.tv_devices));

        center.findViewById(R.id.rl_information).performClick();
        InformationActivity info = AppHost.follow(center, InformationActivity.class);
        assertEquals("Eve", text(info, R.id.tv_name));
        assertEquals(SignIn.login, text(info, R.id.tv_login));
        info.finish();

        center.findViewById(R.id.rl_logout).performClick();
        SplashScreen login = AppHost.follow(center, SplashScreen.class);
        AppHost.waitFor("the login form", 3000, login.findViewById(R.id.rl_normal)::isShown);
        assertTrue(center.isFinishing());
        // Logging out must clear both flags, otherwise the next start would log in by itself
        // again.
        assertFalse(App.getApp().getSettings0("isLogin"));
        assertFalse(App.getApp().getSettings0("isAutoLogin"));
    }

    @Test
    public void cleanClearsTheStoredData() throws Exception {
        AppHost.storeWifiLights(LIGHT1);
        CenterActivity center = AppHost.enterHome();
        center.findViewById(R.id.account_tab).performClick();
        AppHost.idle(300);
        // enterHome enters without an account, so the tab shows the default name and the
        // device_count0 wording for one light.
        assertEquals(center.getString(R.string.tab_name), text(center, R.id.tv_name));
        assertEquals(center.getString(R.string.device_count0, 1), text(center, R.id.tv_devices));

        center.findViewById(R.id.rl_clean).performClick();
        // The clean row opens a confirmation dialog, and nothing is cleared until its positive
        // button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(300);
        // Both the device data and every stored preference must be empty after cleaning.
        assertEquals(0, App.getApp().getDataSize());
        assertTrue(App.getApp().getSPUtils().getAll().isEmpty());
        SplashScreen login = AppHost.follow(center, SplashScreen.class);
        AppHost.waitFor("the login form", 3000, login.findViewById(R.id.rl_normal)::isShown);
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        AppHost.storeWifiLights(LIGHT1, LIGHT2);
        CenterActivity center = SignIn.logIn("Fay");
        AppHost.idle(1000);

        // The access token expired: the call refreshes it and goes on.
        cloud.expireTokens(false);
        ShadowToast.reset();
        delete(center);
        AppHost.waitFor("the deletion", 10000, () -> AppHost.toast() != null);
        assertEquals(center.getString(R.string.remove_success), AppHost.toast());
        assertEquals(1, App.getApp().getDataSize());

        // The refresh token expired too: the call fails and ends, and the app logs in again.
        cloud.expireTokens(true);
        ShadowToast.reset();
        delete(center);
        AppHost.waitFor("the failure", 10000, () -> AppHost.toast() != null);
        assertEquals(center.getString(R.string.remove_failed), AppHost.toast());
        // The test idles for a second so the app can log in again before the third delete, which
        // must then remove the last light.
        AppHost.idle(1000);
        delete(center);
        AppHost.waitFor("the deletion", 10000, () -> App.getApp().getDataSize() == 0);
    }

    /**
     * This clicks the delete button of the first laid-out row in rv_trees, so at least one light
     * must be shown.
     */
    private static void delete(CenterActivity center) {
        RecyclerView list = center.findViewById(R.id.rv_trees);
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
    }

    /**
     * Clicks sign-up on the splash screen, fills in the address, and clears the toasts so that
     * later toast checks only see this screen's output.
     */
    private RegisterActivity openRegister(SplashScreen splash, String email) {
        splash.findViewById(R.id.bt_signup).performClick();
        RegisterActivity register = AppHost.follow(splash, RegisterActivity.class);
        type(register, R.id.et_account, email);
        ShadowToast.reset();
        return register;
    }

    /** Signs up on RegisterActivity, the code read from the stand-in, and returns to the splash screen. */
    private RegisterActivity signUp(SplashScreen splash, String email, String name, String password) throws Exception {
        RegisterActivity register = openRegister(splash, email);
        register.findViewById(R.id.bt_get_code).performClick();
        // The test waits for the server to have issued a code for the address, since the code is
        // typed from there.
        AppHost.waitFor("the code", 5000, () -> cloud.sentCode(email) != null);
        type(register, R.id.et_fname, name);
        type(register, R.id.et_code, cloud.sentCode(email));
        type(register, R.id.et_password1, password);
        type(register, R.id.et_password2, password);
        register.findViewById(R.id.cb_agree).performClick();
        register.findViewById(R.id.bt_signup).performClick();
        AppHost.waitFor("the sign-up", 5000, register::isFinishing);
        // The test goes back to the splash screen and waits for its login form, so callers can log
        // in straight away.
        AppHost.back(register, splash);
        AppHost.waitFor("the login form", 5000, splash.findViewById(R.id.rl_normal)::isShown);
        return register;
    }

    /**
     * This helper fills in the form and clicks login without waiting. Each caller waits for its
     * own sign, either a toast or the splash screen finishing.
     */
    private static void logIn(SplashScreen splash, String email, String password) {
        type(splash, R.id.et_account, email);
        type(splash, R.id.et_password, password);
        ShadowToast.reset();
        splash.findViewById(R.id.bt_login).performClick();
    }

    /**
     * This helper waits up to 15000 ms for the splash screen to finish, because the login goes to
     * the server first.
     */
    private static CenterActivity enter(SplashScreen splash, String email, String password) {
        logIn(splash, email, password);
        AppHost.waitFor("CenterActivity", 15000, splash::isFinishing);
        return AppHost.follow(splash, CenterActivity.class);
    }

    /**
     * The view with this id must be an EditText, otherwise the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * This works for any TextView, including EditText fields, such as the password field read
     * after logging out.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
