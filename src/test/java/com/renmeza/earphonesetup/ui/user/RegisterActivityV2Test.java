/*
 * Checks the second registration screen. A phone sign-up with the texted code ends signed in. A
 * bad address, a missing or wrong code, or a too-long password are each refused, and the account
 * is never created. Each test gets a fresh app host and register screen from setUp. Immediate
 * refusals are read from the latest toast, while server answers are awaited with until.
 */
package com.renmeza.earphonesetup.ui.user;

import android.app.Activity;
import android.content.Intent;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.AccountSteps;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.sahooz.library.Country;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.renmeza.earphonesetup.AccountSteps.call;
import static com.renmeza.earphonesetup.AccountSteps.dialogText;
import static com.renmeza.earphonesetup.AccountSteps.press;
import static com.renmeza.earphonesetup.AccountSteps.until;
import static com.renmeza.earphonesetup.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityV2Test {
    private RegisterActivityV2 register;

    @Before
    public void setUp() {
        AppHost.start(AccountSteps.LOCATION);
        register = Robolectric.buildActivity(RegisterActivityV2.class).setup().get();
    }

    /**
     * Runs the action, lets the main looper post its toast and returns the text of the latest
     * toast, whichever toast that is; it is meant only for refusals made without a request.
     */
    private String toastAfter(Runnable action) {
        action.run();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneRegistrationWithTheTextedCodeSignsIn() {
        // Switches to phone mode; the country result is passed in directly with request code 111,
        // here code 44.
        register.onChangeRegisterAction(null);
        register.onActivityResult(111, Activity.RESULT_OK,
                new Intent().putExtra("country", new Country(44, "United Kingdom", "GB").toJson()));
        ShadowLooper.idleMainLooper();
        type(register, R.id.phone_inputtext, "7700900456");
        register.findViewById(R.id.getemailverify_text).performClick();
        until(() -> register.getString(R.string.register_code_success).equals(ShadowToast.getTextOfLatestToast()));
        // The code is looked up by the number as it was sent, with the prefix and the space.
        type(register, R.id.emailcheck_edit, AccountSteps.lastSmsCode("+44 7700900456"));
        type(register, R.id.emailpwd_edit, "secret1");
        register.onRegisterAction(null);
        until(() -> dialogText(R.id.dialog_msg).equals(register.getString(R.string.register_success_login)));
        press(R.id.ok_btn);
        until(() -> UserManager.getInstance().isLogin());
        // The account joins 44 and the number: 447700900456.
        assertEquals("447700900456", UserManager.getInstance().getUserInfo().getAccount());
    }

    @Test
    public void badAddressShortPasswordOrWrongCodeAreRefused() {
        String address = AccountSteps.newAddress();
        type(register, R.id.email_inputtext, "nobody.mail.example");
        assertEquals(register.getString(R.string.emailaddress_error),
                toastAfter(() -> register.findViewById(R.id.getemailverify_text).performClick()));
        assertEquals(register.getString(R.string.emailaddress_error), toastAfter(() -> register.onRegisterAction(null)));

        type(register, R.id.email_inputtext, address);
        register.findViewById(R.id.getemailverify_text).performClick();
        String code = AccountSteps.mailCode(address);
        until(() -> register.getString(R.string.register_code_success).equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.emailpwd_edit, "secret1");
        // The code field is still empty at this point, so the verification error is expected.
        assertEquals(register.getString(R.string.toast_error_verify), toastAfter(() -> register.onRegisterAction(null)));
        type(register, R.id.emailcheck_edit, code);
        type(register, R.id.emailpwd_edit, "secret-is-too-long");
        // An 18-character password is refused with the password error, even with the right code.
        assertEquals(register.getString(R.string.toast_error_pwd), toastAfter(() -> register.onRegisterAction(null)));

        // Picks a six-digit code that is sure to differ from the real one, so that only the server
        // can reject it.
        type(register, R.id.emailcheck_edit, code.equals("000000") ? "000001" : "000000");
        type(register, R.id.emailpwd_edit, "secret1");
        // Clearing the toasts makes sure the awaited verification error is the server's answer,
        // not the one shown earlier by the local check.
        ShadowToast.reset();
        register.onRegisterAction(null);
        until(() -> register.getString(R.string.toast_error_verify).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());
        // Nothing was registered: the server refuses this address and password with 403.
        assertEquals(403, call(cb -> HTTPApi.login(address, "secret1", cb)).code);
    }
}
