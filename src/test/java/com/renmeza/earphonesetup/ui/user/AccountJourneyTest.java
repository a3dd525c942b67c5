/*
 * Drives one account through its whole life in the app's screens: register by e-mail with the
 * mailed code, log out through settings, log in with a wrong and then the right password, rename,
 * reset the password by e-mail, and delete. Each step calls screen actions directly, then polls
 * with until for results that arrive later. Effects on the server are confirmed through HTTPApi
 * calls wrapped by call. The login and profile screens opened in earlier steps are reused by later
 * ones, so the steps depend on their order.
 */
package com.renmeza.earphonesetup.ui.user;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.AccountSteps;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.ForgetActivity;
import com.renmeza.earphonesetup.activity.UserInfoActivity;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.utils.HTTPApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.renmeza.earphonesetup.AccountSteps.call;
import static com.renmeza.earphonesetup.AccountSteps.dialogText;
import static com.renmeza.earphonesetup.AccountSteps.mailCode;
import static com.renmeza.earphonesetup.AccountSteps.open;
import static com.renmeza.earphonesetup.AccountSteps.press;
import static com.renmeza.earphonesetup.AccountSteps.started;
import static com.renmeza.earphonesetup.AccountSteps.text;
import static com.renmeza.earphonesetup.AccountSteps.type;
import static com.renmeza.earphonesetup.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A new user's account, from the user tab to its deletion. */
@RunWith(RobolectricTestRunner.class)
public class AccountJourneyTest {
    /**
     * Fills both login fields and then sends the login; the answer comes later, so callers must
     * wait with until before they check the result.
     */
    static void login(LoginActivity login, String address, String password) {
        type(login, R.id.email_inputtext, address);
        type(login, R.id.password_inputtext, password);
        login.loginAction(null);
    }

    @Test
    public void registerLogOutLogInRenameResetAndDelete() {
        AppHost.start(AccountSteps.LOCATION);
        String address = AccountSteps.newAddress();
        MainControlActivityNoShop main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        assertEquals(main.getString(R.string.la_login), text(main, R.id.user_text));
        main.findViewById(R.id.user_text).performClick();
        // The login screen is built from the intent the main screen started, as a tap on the user
        // text would open it.
        LoginActivity login = open(started(main, LoginActivity.class), LoginActivity.class);

        // Register with the code the server mailed, and be signed in.
        login.registerAction(null);
        RegisterActivityV2 register = open(started(login, RegisterActivityV2.class), RegisterActivityV2.class);
        type(register, R.id.email_inputtext, address);
        register.findViewById(R.id.getemailverify_text).performClick();
        // The code is the one mailed to this address after the request just above, so that request
        // must come first.
        type(register, R.id.emailcheck_edit, mailCode(address));
        type(register, R.id.emailpwd_edit, "secret1");
        register.onRegisterAction(null);
        // Registration finishes later, so the test polls until the success dialog's message is
        // shown before it presses that dialog's OK button.
        until(() -> dialogText(R.id.dialog_msg).equals(register.getString(R.string.register_success_login)));
        press(R.id.ok_btn);
        // Only once the register screen is finishing is the login state checked, and the next
        // screen it started must be the main one.
        until(() -> register.isFinishing());
        assertTrue(UserManager.getInstance().isLogin());
        started(register, MainControlActivityNoShop.class);

        // Log out.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logging out asks for confirmation; right after OK is pressed the user must be signed
        // out, with no waiting.
        settings.onLogoutAction(null);
        press(R.id.ok_btn);
        assertFalse(UserManager.getInstance().isLogin());
        login = open(started(settings, LoginActivity.class), LoginActivity.class);

        // A wrong password is refused with the app's message; the right one signs in.
        login(login, address, "secret9");
        // The refusal shows in a dialog whose message must equal the app's wrong-password text,
        // and the user stays signed out.
        until(() -> dialogText(R.id.dialog_msg).equals(main.getString(R.string.error_user_pwd)));
        assertFalse(UserManager.getInstance().isLogin());
        login(login, address, "secret1");
        until(() -> UserManager.getInstance().isLogin());
        started(login, MainControlActivityNoShop.class);

        // A new nickname, seen after a restart (the app's copy of the user is read again).
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        type(profile, R.id.nickename_edit, "Robin");
        profile.saveAction(null);
        until(() -> main.getString(R.string.userinfo_update_success).equals(ShadowToast.getTextOfLatestToast()));
        // Without clearing the cached user, the restarted screen could show the name held in
        // memory and pass even if nothing had been stored.
        UserManager.getInstance().setUserInfo(null);
        MainControlActivityNoShop restarted = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        assertEquals("Robin", text(restarted, R.id.user_text));
        int userId = UserManager.getInstance().getUserInfo().getUserId();
        // The server's own copy is checked too: its user data must carry the new name under
        // userName.
        assertEquals("Robin", call(cb -> HTTPApi.getUserInfo(userId, cb)).json.optJSONObject("data").optString("userName"));
        restarted.findViewById(R.id.user_text).performClick();
        profile = open(started(restarted, UserInfoActivity.class), UserInfoActivity.class);
        assertEquals("Robin", text(profile, R.id.nickename_edit));

        // Reset the password by e-mail: the new one works, the old one no longer.
        login.onForgetAction(null);
        // The reset screen is opened from the login screen of the earlier step, through its forget
        // action.
        ForgetActivity forget = open(started(login, ForgetActivity.class), ForgetActivity.class);
        type(forget, R.id.email_username_edit, address);
        forget.findViewById(R.id.getverify_text).performClick();
        type(forget, R.id.usercheck_edit, mailCode(address));
        type(forget, R.id.userpwd_edit, "secret2");
        forget.registerAction(null);
        // Here success is judged by the dialog's title, not by its message.
        until(() -> dialogText(R.id.dialog_title).equals(main.getString(R.string.forget_set_succect)));
        assertEquals(403, call(cb -> HTTPApi.login(address, "secret1", cb)).code);
        assertEquals(200, call(cb -> HTTPApi.login(address, "secret2", cb)).code);

        // Delete the account: signed out, and it no longer logs in.
        profile.deleteUserAction(null);
        // Deleting asks for confirmation; after OK, the sign-out happens later, so the test waits
        // for it before checking which screen was started.
        press(R.id.ok_btn);
        until(() -> !UserManager.getInstance().isLogin());
        started(profile, LoginActivity.class);
        assertEquals(403, call(cb -> HTTPApi.login(address, "secret2", cb)).code);
    }
}
