package com.smart.gome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.library.util.ImageCodeUtil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.smart.gome.activity.MainActivity;
import com.smart.gome.activity.init.WelcomeActivity;
import com.smart.gome.activity.user.ForgetPwdActivity;
import com.smart.gome.activity.user.LoginActivity;
import com.smart.gome.activity.user.RegisterActivity;
import com.smart.gome.activity.user.RegisterPwdActivity;
import com.smart.gome.base.EAApplication;
import com.smart.gome.common.PreferenceUtil;
import com.smart.gome.sina.AccessTokenKeeper;
import com.smart.gome.stub.AppServerStandIn;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;


/** Sign-in with mobile and password, with QQ and with Weibo, the Gome account screen, registration, the forgotten password and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static AppServerStandIn server;
    /**
     * Counter behind newPhone; only ever incremented, never reset, so each number handed out in a
     * run is new.
     */
    private static int phones;

    @BeforeClass
    public static void standIns() throws Exception {
        server = AppRun.server();
    }

    /** A mobile number no other test uses. */
    private static String newPhone() {
        // "%04d" zero-pads to at least four digits, so the first call gives "13577000001" (11
        // digits); past 9999 the counter widens and the number gets 12 digits.
        return String.format("1357700%04d", ++phones);
    }

    /** An account that exists at the server (registered straight with it, as another phone would). */
    private static String account(String password) throws Exception {
        String mobile = newPhone();
        AppRun.register(mobile, password);
        return mobile;
    }

    private static AppServerStandIn.User snsUser(String openid) {
        // Linear search over the server's users; null when no user has that openid.
        return server.users().stream().filter(u -> openid.equals(u.openid)).findFirst().orElse(null);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static EAApplication app() {
        return EAApplication.getApplication();
    }

    /** Waits for the screen the given one starts and starts it. */
    private static Activity next(Activity from) throws Exception {
        // peek leaves the intent in place, so startNext can still take it with
        // getNextStartedActivity.
        assertTrue(AppRun.await(() -> shadowOf(from).peekNextStartedActivity() != null));
        return AppRun.startNext(from);
    }

    private static String text(int id) {
        return AppRun.app().getString(id);
    }

    private static LoginActivity signIn(String account, String password) throws Exception {
        // Returns right after the click without waiting; callers await the outcome themselves.
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent().putExtra("REQUEST", 100));
        type(login, R.id.edit_tele, account);
        type(login, R.id.edit_pwd, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signInWithMobileAndPassword() throws Exception {
        String mobile = account("abc123");
        LoginActivity login = signIn(mobile, "abc123");
        // The login reply arrives asynchronously, so the test waits for the screen to finish
        // before reading the result code.
        assertTrue(AppRun.await(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(app().isLoginState());
        // The app holds exactly the session the server issued, which proves the sign-in went
        // through the server.
        assertEquals(server.sessionOf(mobile), app().getCurUser().getSessionId());
        assertEquals(mobile, new PreferenceUtil(login).getLoginInfo().getMobile());
    }

    @Test
    public void wrongPasswordOrUnknownAccountShowTheAppsTipAndStay() throws Exception {
        String mobile = account("abc123");
        LoginActivity login = signIn(mobile, "abc124");
        // The second signIn below starts a new LoginActivity, so the later isFinishing check is
        // about the unknown-account attempt.
        assertTrue(AppRun.await(() -> "Wrong password".equals(toast())));
        login = signIn(newPhone(), "abc123");
        assertTrue(AppRun.await(() -> "This account does not exist".equals(toast())));
        assertFalse(login.isFinishing());
        assertFalse(app().isLoginState());
        // A failed password attempt leaves the server with no session for the account.
        assertNull(server.sessionOf(mobile));
    }

    @Test
    public void signInWithoutNetworkShowsTheNoNetworkTip() throws Exception {
        ConnectivityManager network = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as having no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        LoginActivity login = signIn(newPhone(), "abc123");
        // Waits for any toast first and compares afterwards, so a different toast fails showing
        // its text instead of timing out.
        assertTrue(AppRun.await(() -> toast() != null));
        assertEquals("No network connection, please check the network", toast());
        assertFalse(login.isFinishing());
        assertFalse(app().isLoginState());
    }

    @Test
    public void signInStaysOffUntilAccountAndPasswordAreTyped() throws Exception {
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        // An account of only spaces keeps the button disabled, so the check ignores blanks.
        type(login, R.id.edit_tele, "  ");
        type(login, R.id.edit_pwd, "abc123");
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.edit_tele, newPhone());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void qqSignInSendsTheOpenIdAndNickname() throws Exception {
        // Canned QQ authorization result; expires_in is given as a string.
        Tencent.setLoginResult(new JSONObject().put("access_token", "qq-token").put("expires_in", "7776000")
                .put("openid", "qq-open-1"));
        UserInfo.setUserInfoResult(new JSONObject().put("nickname", "Lin").put("gender", "女").put("province", "Hubei")
                .put("city", "Wuhan").put("figureurl_qq_2", ""));
        try {
            LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
            login.findViewById(R.id.login_qq).performClick();
            assertTrue(AppRun.await(login::isFinishing));
        } finally {
            Tencent.setLoginResult(null);
            UserInfo.setUserInfoResult(null);
        }
        // The server stored the user under the QQ openid, with source "qq" and the QQ nickname as
        // username.
        AppServerStandIn.User u = snsUser("qq-open-1");
        assertEquals("qq", u.from);
        assertEquals("Lin", u.username);
        assertTrue(app().getCurUser().isOtherLogin());
        assertEquals(u.userId, app().getCurUser().getUserId());
        assertTrue(app().isLoginState());
    }

    @Test
    public void cancelledQqOrWeiboSignInShowsATipAndSendsNothing() throws Exception {
        int before = server.users().size();
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_qq).performClick();
        // Asserted right after the click without awaiting, so the cancel tip is shown
        // synchronously.
        assertEquals("授权取消", toast());
        ShadowToast.reset();
        login.findViewById(R.id.login_sina).performClick();
        assertEquals("授权取消", toast());
        // An unchanged user count shows neither cancelled login reached the server.
        assertEquals(before, server.users().size());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weiboSignInAsTwoUsersShowsEachOnesName() throws Exception {
        try {
            // Two Weibo accounts in turn within one test, each with uid, name, gender and city.
            for (String[] user : new String[][]{{"wb-uid-1", "Wei"}, {"wb-uid-2", "Bo"}}) {
                SsoHandler.setAccount(user[0], user[1], "f", "Hangzhou");
                LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
                login.findViewById(R.id.login_sina).performClick();
                // The Weibo token, with the uid of the current account, is saved before the login
                // finishes.
                assertEquals(user[0], AccessTokenKeeper.readAccessToken(login).getUid());
                assertTrue(AppRun.await(login::isFinishing));
                MainActivity main = AppRun.start(MainActivity.class, new Intent());
                main.onIndicatorSelected(MainActivity.TAB_MINE);
                TextView name = (TextView) main.findViewById(R.id.user_name);
                // The message argument reports the name actually shown if the wait times out.
                assertTrue(name.getText().toString(), AppRun.await(() -> user[1].equals(name.getText().toString())));
                assertEquals("sina", snsUser(user[0]).from);
                assertEquals(user[1], snsUser(user[0]).username);
                main.findViewById(R.id.btn_exit).performClick(); // the next one signs in afresh
            }
        } finally {
            // Cleared even on failure so no later test gets a canned Weibo account.
            SsoHandler.setAccount(null, null, null, null);
        }
    }

    @Test
    public void gomeAccountScreenShowsItsFieldsAndSendsNothing() throws Exception {
        LoginActivity login = AppRun.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.txt_gome_bind).performClick();
        // Taken without waiting, so the Gome screen is started synchronously by the click.
        Activity gome = AppRun.startNext(login);
        // Compared by simple class name, as the activity class is not referenced directly.
        assertEquals("LoginGomeActivity", AppRun.name(gome));
        type(gome, R.id.edit_tele, newPhone());
        type(gome, R.id.edit_pwd, "abc123");
        int before = server.users().size();
        gome.findViewById(R.id.btn_next).performClick();
        gome.findViewById(R.id.txt_call).performClick();
        // getNextStartedActivity consumes the intent; null shows neither button started a screen.
        assertNull(shadowOf(gome).getNextStartedActivity());
        assertFalse(gome.isFinishing());
        assertEquals(before, server.users().size());
    }

    @Test
    public void registerWithTheSmsCodeSetAPasswordAndBeSignedIn() throws Exception {
        String mobile = newPhone();
        Activity phone = AppRun.start(RegisterActivity.class, new Intent().putExtra("REQUEST", 100));
        type(phone, R.id.edit_tele, mobile);
        phone.findViewById(R.id.btn_next).performClick();
        Activity code = next(phone);
        // The code screen shows the number it sent the code to among its visible texts.
        assertTrue(AppRun.texts(code).contains(mobile));
        assertFalse(code.findViewById(R.id.btn_next).isEnabled());
        type(code, R.id.edit_code, server.lastCode(mobile));
        code.findViewById(R.id.btn_next).performClick();
        Activity pwd = AppRun.startNext(code);
        type(pwd, R.id.edit_pwd, "abc123");
        type(pwd, R.id.edit_repwd, "abc123");
        pwd.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.await(pwd::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        assertEquals("abc123", server.user(mobile).password);
        assertEquals(mobile, app().getCurUser().getMobile());
        assertTrue(app().isLoginState());
    }

    @Test
    public void phoneScreenChecksPictureCodeAgreementAndNumberBeforeSending() throws Exception {
        // Must run before the screen starts so the picture-code field is required.
        new PreferenceUtil(AppRun.app()).saveFirstRegister2(); // not the first registration: picture code asked
        String mobile = newPhone();
        Activity phone = AppRun.start(RegisterActivity.class, new Intent());
        type(phone, R.id.edit_tele, mobile);
        phone.findViewById(R.id.btn_next).performClick();
        assertEquals(text(R.string.register_hint_code), toast());
        type(phone, R.id.edit_code, "x");
        phone.findViewById(R.id.btn_next).performClick();
        assertEquals(text(R.string.register_imgcode_error), toast());
        // The expected picture code comes from the ImageCodeUtil singleton that drew it.
        type(phone, R.id.edit_code, ImageCodeUtil.getInstance().getCode());
        phone.findViewById(R.id.txt_selected).performClick(); // agreement unticked
        phone.findViewById(R.id.btn_next).performClick();
        assertEquals(text(R.string.register_link_error), toast());
        // Ticks the agreement again so the only failing check left is the 10-digit number below.
        phone.findViewById(R.id.txt_selected).performClick();
        type(phone, R.id.edit_tele, "1234567890");
        phone.findViewById(R.id.btn_next).performClick();
        assertEquals(text(R.string.register_mobile_error), toast());
        // No code was requested for either number, so all four checks ran before any request.
        assertNull(server.lastCode(mobile));
        assertNull(server.lastCode("1234567890"));
    }

    @Test
    public void aRegisteredNumberGetsTheAppsTip() throws Exception {
        String mobile = account("abc123");
        Activity phone = AppRun.start(RegisterActivity.class, new Intent());
        type(phone, R.id.edit_tele, mobile);
        phone.findViewById(R.id.btn_next).performClick();
        // The duplicate check happens at the server, so the tip is awaited.
        assertTrue(AppRun.await(() -> "This account is already registered".equals(toast())));
        // No code screen is started after the refusal.
        assertNull(shadowOf(phone).peekNextStartedActivity());
    }

    @Test
    public void passwordScreenChecksThePasswordAndTheServerTheCode() throws Exception {
        String mobile = newPhone();
        // Started directly with the mobile as PARAM and a code in REQUEST, skipping the phone and
        // code screens.
        Activity pwd = AppRun.start(RegisterPwdActivity.class,
                new Intent().putExtra("PARAM", mobile).putExtra("REQUEST", "000000"));
        pwd.findViewById(R.id.btn_ok).performClick();
        assertEquals(text(R.string.register_hint_pwd), toast());
        type(pwd, R.id.edit_pwd, "abc123");
        type(pwd, R.id.edit_repwd, "abc124");
        pwd.findViewById(R.id.btn_ok).performClick();
        assertEquals(text(R.string.register_password_error), toast());
        // Each weak password (all digits, all letters, too short) gets the same tip; the message
        // argument names the one that failed.
        for (String weak : new String[]{"123456", "aaaaaa", "ab12"}) {
            type(pwd, R.id.edit_pwd, weak);
            type(pwd, R.id.edit_repwd, weak);
            pwd.findViewById(R.id.btn_ok).performClick();
            assertEquals(weak, text(R.string.tip_eightytwo), toast());
        }
        // None of the refusals so far created the user at the server.
        assertNull(server.user(mobile));
        type(pwd, R.id.edit_pwd, "abc123");
        type(pwd, R.id.edit_repwd, "abc123");
        pwd.findViewById(R.id.btn_ok).performClick(); // the code 000000 was never sent
        assertTrue(AppRun.await(() -> "The verification code is wrong".equals(toast())));
        assertNull(server.user(mobile));
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void resetThePasswordWithTheCodeThenSignInWithTheNewOne() throws Exception {
        String mobile = account("abc123");
        Activity forget = AppRun.start(ForgetPwdActivity.class, new Intent());
        type(forget, R.id.edit_tele, mobile);
        forget.findViewById(R.id.btn_code).performClick();
        // The code button turns disabled once the request succeeds; awaited because the request is
        // asynchronous.
        assertTrue(AppRun.await(() -> !forget.findViewById(R.id.btn_code).isEnabled())); // countdown runs
        type(forget, R.id.edit_code, server.lastCode(mobile));
        type(forget, R.id.edit_pwd, "new456");
        forget.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.await(forget::isFinishing));
        // Read after the screen finishes; the success tip is the latest toast.
        assertEquals(text(R.string.forget_hint_succ), toast());
        LoginActivity login = signIn(mobile, "new456");
        assertTrue(AppRun.await(login::isFinishing));
        assertTrue(app().isLoginState());
    }

    @Test
    public void emptyFieldsAndAWeakPasswordAreRefusedBeforeSending() throws Exception {
        String mobile = account("abc123");
        Activity forget = AppRun.start(ForgetPwdActivity.class, new Intent());
        // The empty-field checks run in the order code, new password, mobile; each step fills only
        // the field just reported.
        forget.findViewById(R.id.btn_ok).performClick();
        assertEquals(text(R.string.register_hint_code), toast());
        type(forget, R.id.edit_code, "123456");
        forget.findViewById(R.id.btn_ok).performClick();
        assertEquals(text(R.string.forget_hint_new_pwd), toast());
        type(forget, R.id.edit_pwd, "new456");
        forget.findViewById(R.id.btn_ok).performClick();
        assertEquals(text(R.string.register_hint_tele), toast());
        type(forget, R.id.edit_tele, mobile);
        // An all-digit password is refused locally even with every field filled.
        type(forget, R.id.edit_pwd, "654321");
        forget.findViewById(R.id.btn_ok).performClick();
        assertEquals(text(R.string.tip_eightytwo), toast());
        type(forget, R.id.edit_pwd, "new456"); // the code 123456 was never sent
        forget.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.await(() -> "The verification code is wrong".equals(toast())));
        // The stored password is unchanged after the wrong code.
        assertEquals("abc123", server.user(mobile).password);
        assertFalse(forget.isFinishing());
    }

    @Test
    public void codeForAnUnknownAccountGetsTheAppsTip() throws Exception {
        Activity forget = AppRun.start(ForgetPwdActivity.class, new Intent());
        String mobile = newPhone();
        type(forget, R.id.edit_tele, mobile);
        forget.findViewById(R.id.btn_code).performClick();
        assertTrue(AppRun.await(() -> "This account does not exist".equals(toast())));
        // After the refusal the code button stays enabled, so no countdown started.
        assertTrue(forget.findViewById(R.id.btn_code).isEnabled());
        assertNull(server.lastCode(mobile));
    }

    @Test
    public void signOutFromTheMineTab() throws Exception {
        String mobile = account("abc123");
        LoginActivity login = signIn(mobile, "abc123");
        assertTrue(AppRun.await(login::isFinishing));
        MainActivity main = AppRun.start(MainActivity.class, new Intent());
        main.onIndicatorSelected(MainActivity.TAB_MINE);
        View exit = main.findViewById(R.id.btn_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        assertFalse(app().isLoginState());
        // Sign-out clears the stored session but keeps the mobile, which the login screen below
        // shows prefilled.
        assertEquals("", new PreferenceUtil(main).getLoginInfo().getSessionId());
        assertEquals(mobile, new PreferenceUtil(main).getLoginInfo().getMobile());
        // Asserted right after the click, without awaiting.
        assertNull(server.sessionOf(mobile));
        assertEquals(View.GONE, exit.getVisibility());
        LoginActivity again = AppRun.start(LoginActivity.class, new Intent());
        assertEquals(mobile, ((EditText) again.findViewById(R.id.edit_tele)).getText().toString());
    }

    @Test
    public void expiredSessionAtStartShowsTheDialogAndSignsOut() throws Exception {
        String mobile = account("abc123");
        LoginActivity login = signIn(mobile, "abc123");
        assertTrue(AppRun.await(login::isFinishing));
        // Ends the session at the server behind the app's back, as another client would.
        AppRun.call("user/logout", "{\"sessionId\":\"" + app().getCurUser().getSessionId() + "\"}"); // the session ends
        PreferenceUtil prefs = new PreferenceUtil(AppRun.app());
        prefs.setFirstLogin();
        AppRun.start(WelcomeActivity.class, new Intent());
        ShadowApplication shadowApp = shadowOf(app());
        // The expiry dialog is a popup window; waits until it exists and is showing.
        assertTrue(AppRun.await(() -> shadowApp.getLatestPopupWindow() != null && shadowApp.getLatestPopupWindow().isShowing()));
        assertTrue(AppRun.texts(shadowApp.getLatestPopupWindow().getContentView()).contains(text(R.string.tip_six)));
        // Besides the dialog, the app cleared its stored session and left the signed-in state.
        assertEquals("", prefs.getLoginInfo().getSessionId());
        assertFalse(app().isLoginState());
    }
}
