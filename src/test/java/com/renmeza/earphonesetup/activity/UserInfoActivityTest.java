/*
 * Checks that the profile screen saves gender, region and address to the server. The test creates
 * and signs in a new account, then edits the form through clicks and list dialogs. After the
 * update toast appears, it reads the profile back through HTTPApi.getUserInfo and compares each
 * field.
 */
package com.renmeza.earphonesetup.activity;

import android.view.View;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.AccountSteps;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.utils.HTTPApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.renmeza.earphonesetup.AccountSteps.call;
import static com.renmeza.earphonesetup.AccountSteps.text;
import static com.renmeza.earphonesetup.AccountSteps.type;
import static com.renmeza.earphonesetup.AccountSteps.until;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void profileWithProvinceAndCityFromTheListIsSaved() throws Exception {
        AppHost.start(AccountSteps.LOCATION);
        String address = AccountSteps.newAddress();
        AccountSteps.newAccount(address, "secret1");
        AccountSteps.signIn(address, "secret1");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.province_layout).getVisibility());

        profile.findViewById(R.id.sex_girl).performClick();
        profile.findViewById(R.id.province_layout).performClick();
        // Row 1 of the province list is 广东省; choosing it also fills in 广州市 as the city.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // Runs the posted main-looper work so the chosen values reach the text views before they
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals("广东省", text(profile, R.id.province_text));
        assertEquals("广州市", text(profile, R.id.city_text));
        profile.findViewById(R.id.city_layout).performClick();
        // Row 1 of the city list is 深圳市, which replaces 广州市 and is what the server must hold.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        type(profile, R.id.address_edit, "1 Harbour Road");
        profile.saveAction(null);
        until(() -> profile.getString(R.string.userinfo_update_success).equals(ShadowToast.getTextOfLatestToast()));

        int userId = UserManager.getInstance().getUserInfo().getUserId();
        JSONObject saved = call(cb -> HTTPApi.getUserInfo(userId, cb)).json.getJSONObject("data");
        // Gender 2 is what choosing the girl button saves.
        assertEquals("2", saved.getString("gender"));
        assertEquals("广东省", saved.getString("province"));
        assertEquals("深圳市", saved.getString("city"));
        assertEquals("1 Harbour Road", saved.getString("address"));
        // The account field still holds the address used to register.
        assertEquals(address, saved.getString("account"));
    }
}
