/*
 * Exercises the login screen: field checks that refuse input before any request is sent, phone
 * login with a country picked from the library's list, and WeChat sign-in that creates a user once
 * and finds the same user again. Each test starts from a fresh app host and a login screen built
 * in setUp. Refusals are read from the latest toast after the main looper runs.
 */
package com.renmeza.earphonesetup.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.AccountSteps;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.utils.SPManager;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.renmeza.earphonesetup.AccountSteps.press;
import static com.renmeza.earphonesetup.AccountSteps.started;
import static com.renmeza.earphonesetup.AccountSteps.until;
import static com.renmeza.earphonesetup.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        AppHost.start(AccountSteps.LOCATION);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sends the login and runs the main looper so that the toast gets posted; the latest toast
     * must be the given message. Nothing here waits for a server answer, so it suits only refusals
     * made before a request.
     */
    private void refused(int message) {
        login.loginAction(null);
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAnyRequest() {
        type(login, R.id.email_inputtext, "someone@");
        type(login, R.id.password_inputtext, "secret1");
        // someone@ has nothing after the @, so the e-mail check refuses it.
        refused(R.string.toast_login_erroremail);
        type(login, R.id.email_inputtext, "someone@mail.example");
        type(login, R.id.password_inputtext, "");
        // An empty password gets its own message, separate from the one for a wrong length below.
        refused(R.string.toast_login_errorpwd);
        type(login, R.id.password_inputtext, "12345");
        refused(R.string.toast_error_pwd);
        // Phone mode: China's numbers have 11 digits.
        login.useOtherType(null);
        ShadowLooper.idleMainLooper();
        // The picker's result is fed in directly with request code 111, as the country list would
        // return it, here China with code 86.
        login.onActivityResult(111, Activity.RESULT_OK, new Intent().putExtra("country", new Country(86, "China", "CN").toJson()));
        ShadowLooper.idleMainLooper();
        type(login, R.id.phone_inputtext, "");
        type(login, R.id.password_inputtext, "secret1");
        refused(R.string.toast_errorphone);
        type(login, R.id.phone_inputtext, "1380013800");
        // 1380013800 has ten digits, one short of the eleven, so it is refused like the empty
        // number.
        refused(R.string.toast_errorphone);
        // Nothing got past the checks (the number is kept only when a login is sent).
        assertEquals("", SPManager.getInstance().getStringValueFromSP("loginPhone"));
    }

    @Test
    public void phoneLoginUsesTheCountryPickedInTheList() {
        AccountSteps.newPhoneAccount(44, "7700900123", "secret1");
        login.useOtherType(null);
        login.onCountySelectAction(null);
        // The country screen is built from the intent the login screen started; its list is the
        // first child of the content view.
        PickActivity pick = Robolectric.buildActivity(PickActivity.class, started(login, PickActivity.class)).setup().get();
        ListView list = (ListView) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        // Every row whose dialing code is 44 is clicked, and the picker's result is then read back
        // from its shadow.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Country) list.getItemAtPosition(i)).code == 44) {
                list.performItemClick(null, i, i);
            }
        }
        // The picker's result code and intent are handed back with request code 111, as the return
        // from the list would deliver them.
        login.onActivityResult(111, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ShadowLooper.idleMainLooper();
        ViewGroup row = (ViewGroup) login.findViewById(R.id.phone_inputtext).getParent();
        // The chosen prefix shows in the first view of the phone field's row, with a trailing
        // space.
        assertEquals("+44 ", ((TextView) row.getChildAt(0)).getText().toString());
        type(login, R.id.phone_inputtext, "7700900123");
        type(login, R.id.password_inputtext, "secret1");
        login.loginAction(null);
        until(() -> UserManager.getInstance().isLogin());
        // The account joins the dialing code and the number, with no plus sign or space: 44 and
        // 7700900123 give 447700900123.
        assertEquals("447700900123", UserManager.getInstance().getUserInfo().getAccount());
        started(login, MainControlActivityNoShop.class);
    }

    @Test
    public void weChatSignInRegistersTheUserOnceAndLogsIn() {
        // WeChat sign-in finishes later, hence the wait; the user id is kept so it can be compared
        // after the second sign-in.
        login.wxLoginAction(null);
        until(() -> UserManager.getInstance().isLogin());
        int userId = UserManager.getInstance().getUserInfo().getUserId();
        // A new user is offered to bind a phone; skipping leads to the main screen.
        press(R.id.cancel_btn);
        started(login, MainControlActivityNoShop.class);

        // Emptying the stored token and user info leaves nothing local to reuse, so a matching id
        // shows that the server found the existing user instead of registering a new one.
        SPManager.getInstance().setStringValueToSP("TOKEN", "");
        SPManager.getInstance().setStringValueToSP("UserInfo", "");
        login.wxLoginAction(null);
        until(() -> UserManager.getInstance().isLogin());
        assertEquals(userId, UserManager.getInstance().getUserInfo().getUserId());
        assertTrue(UserManager.getInstance().getUserInfo().getAccount().startsWith("1"));
    }
}
