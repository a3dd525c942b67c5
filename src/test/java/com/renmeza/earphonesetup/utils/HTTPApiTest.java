/*
 * Calls HTTPApi directly against the test server and checks what the callbacks receive: login
 * answers, token checks on user calls, binding an earphone, and downloading the earphone catalog
 * to a file. Each test starts the app host and takes a new address, so its accounts don't clash
 * with other tests. call turns each callback into an answer with a code, a message and JSON.
 */
package com.renmeza.earphonesetup.utils;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.AccountSteps;
import com.renmeza.earphonesetup.manager.JSONPathManager;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.utils.SPManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.renmeza.earphonesetup.AccountSteps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** HTTPApi's calls reach the server stand-in and their callbacks get what it computed. */
@RunWith(RobolectricTestRunner.class)
public class HTTPApiTest {
    private String address;

    @Before
    public void setUp() {
        AppHost.start();
        address = AccountSteps.newAddress();
    }

    @Test
    public void registeredAccountLogsInAndWrongPasswordIsRefused() throws Exception {
        AccountSteps.newAccount(address, "secret1");

        AccountSteps.Answer ok = call(cb -> HTTPApi.login(address, "secret1", cb));
        assertEquals(200, ok.code);
        JSONObject data = ok.json.getJSONObject("data");
        JSONObject user = data.getJSONObject("userInfo");
        assertEquals(address, user.getString("account"));
        assertFalse(user.has("password"));
        // The token sits under a key built from the user id, qcy_earphone_usertoken_ followed by
        // that id, and must not be empty.
        String token = data.getJSONObject("AccessToken").getString("qcy_earphone_usertoken_" + user.getInt("userId"));
        assertFalse(token.isEmpty());

        AccountSteps.Answer wrong = call(cb -> HTTPApi.login(address, "secret2", cb));
        assertEquals(403, wrong.code);
        assertTrue(wrong.message.contains("password"));
    }

    @Test
    public void userCallsNeedTheStoredToken() throws Exception {
        AccountSteps.newAccount(address, "secret1");
        AccountSteps.signIn(address, "secret1");
        int userId = UserManager.getInstance().getUserInfo().getUserId();

        // This works because signIn stored the token, which the user calls then send.
        assertEquals(address, call(cb -> HTTPApi.getUserInfo(userId, cb)).json.getJSONObject("data").getString("account"));
        // Another user's id with this token, or this id with a wrong token, is refused.
        assertEquals(401, call(cb -> HTTPApi.getUserInfo(userId + 1, cb)).code);
        // Overwriting the stored token makes the next call carry a wrong one.
        SPManager.getInstance().setStringValueToSP("TOKEN", "0123");
        assertEquals(401, call(cb -> HTTPApi.getUserInfo(userId, cb)).code);
    }

    @Test
    public void boundEarphoneGoesToTheUserAndTheCatalogIsStored() throws Exception {
        AccountSteps.newAccount(address, "secret1");
        AccountSteps.signIn(address, "secret1");
        // A record with only a BLE address and a name is uploaded; the server's answer ties it to
        // the signed-in user and account.
        Devicebind earphone = new Devicebind();
        earphone.setBleMac("aa:bb:cc:00:11:22");
        earphone.setName("T5");
        JSONObject bound = call(cb -> HTTPApi.uploadEarphone(earphone, cb)).json.getJSONObject("data");
        assertEquals("aa:bb:cc:00:11:22", bound.getString("bleMac"));
        assertEquals(UserManager.getInstance().getUserInfo().getUserId(), bound.getInt("userId"));
        assertEquals(address, bound.getString("account"));

        JSONObject catalog = call(HTTPApi::downEarphoneJson).json.getJSONObject("data");
        // The download writes the catalog to json/qcy_earphone.json under the files directory, and
        // the file must hold the same JSON that reached the callback.
        File saved = new File(JSONPathManager.getFilesDir() + "json/qcy_earphone.json");
        String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
        // Both sides are parsed and written out again, so content is compared, not formatting.
        assertEquals(catalog.toString(), new JSONObject(text).toString());
        assertTrue(catalog.getJSONArray("earphones").length() > 0);
    }
}
