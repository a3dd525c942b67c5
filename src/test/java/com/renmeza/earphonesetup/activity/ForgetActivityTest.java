/*
 * Covers password reset on the forgotten-password screen against the account steps' service.
 * Resetting by phone with the texted code must replace the old password with the new one.
 * Resetting by email with an invented code must show the wrong-code toast and keep the old
 * password. Each check waits with until for the asynchronous reply, then logs in through HTTPApi
 * and reads the result as a status code.
 */
package com.renmeza.earphonesetup.activity;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.AccountSteps;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.utils.HTTPApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.renmeza.earphonesetup.AccountSteps.call;
import static com.renmeza.earphonesetup.AccountSteps.dialogText;
import static com.renmeza.earphonesetup.AccountSteps.until;
import static com.renmeza.earphonesetup.AccountSteps.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {
    private ForgetActivity forget;

    @Before
    public void setUp() {
        AppHost.start(AccountSteps.LOCATION);
        forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
    }

    /** A ten-digit +1 number: only China's numbers must have eleven digits. */
    @Test
    public void phoneResetWithTheTextedCodeChangesThePassword() {
        // Country code 1 and a ten-digit local number; the account name used to log in below is
        // the two joined, 15550123456.
        AccountSteps.newPhoneAccount(1, "5550123456", "secret1");
        forget.usePhoneAction(null);
        type(forget, R.id.phone_edit, "5550123456");
        forget.findViewById(R.id.getverify_text).performClick();
        // lastSmsCode can only read a code that has been sent, so the test waits for the success
        // toast first.
        until(() -> forget.getString(R.string.register_code_success).equals(ShadowToast.getTextOfLatestToast()));
        // lastSmsCode is keyed by the country code and the number separated by a space.
        type(forget, R.id.usercheck_edit, AccountSteps.lastSmsCode("+1 5550123456"));
        type(forget, R.id.userpwd_edit, "secret2");
        forget.registerAction(null);
        until(() -> dialogText(R.id.dialog_title).equals(forget.getString(R.string.forget_set_succect)));
        // 403 for the old password and 200 for the new one show that the change reached the
        // server, not just the success dialog.
        assertEquals(403, call(cb -> HTTPApi.login("15550123456", "secret1", cb)).code);
        assertEquals(200, call(cb -> HTTPApi.login("15550123456", "secret2", cb)).code);
    }

    @Test
    public void wrongCodeIsReportedAsSuchAndThePasswordStays() {
        String address = AccountSteps.newAddress();
        AccountSteps.newAccount(address, "secret1");
        forget.useEmailAction(null);
        type(forget, R.id.email_username_edit, address);
        // No code was ever requested for this address, so any code typed here is wrong.
        type(forget, R.id.usercheck_edit, "12345");
        type(forget, R.id.userpwd_edit, "secret2");
        forget.registerAction(null);
        until(() -> forget.getString(R.string.toast_error_verify).equals(ShadowToast.getTextOfLatestToast()));
        // Logging in with the original password still returns 200.
        assertEquals(200, call(cb -> HTTPApi.login(address, "secret1", cb)).code);
    }
}
