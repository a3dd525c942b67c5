/*
 * Exercises the on-phone store of bound earphones. Records are saved first by a guest and then by
 * a signed-in user, and the user's earphone is saved a second time with its two MACs swapped.
 * Lookup and deletion then go through the list manager. The test checks that the repeat save
 * updates one row instead of adding a row, that loading keeps only the signed-in user's rows, and
 * that deleting removes just that row.
 */
package com.renmeza.earphonesetup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.Screens;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.utils.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** Bound earphones kept on the phone (LitePal) as Devicebind and EarphoneListManager keep them. */
@RunWith(RobolectricTestRunner.class)
public class EarphoneListManagerTest {

    /**
     * Builds an unsaved record with the three given MACs and a fixed name.
     */
    private static Devicebind earphone(String bleMac, String mac, String otherMac) {
        Devicebind d = new Devicebind();
        d.setBleMac(bleMac);
        d.setMac(mac);
        d.setOtherMac(otherMac);
        d.setName("EB T5");
        return d;
    }

    @Test
    public void storesFindsUpdatesAndDeletes() {
        AppHost.start();
        Screens.newProcess();
        // This record is saved before any user info is stored, so it is kept under userId 0, as
        // the last assertion checks.
        earphone("11:22:33:44:55:66", "11:22:33:44:55:67", "11:22:33:44:55:68").saveToDB(false); // a guest's
        SPManager.getInstance().setStringValueToSP(SPManager.SPKEY_USERINFO, "{\"userId\":7,\"account\":\"ann\"}");
        SPManager.getInstance().setStringValueToSP(SPManager.SPKEY_LOGINTOKEN, "token");
        Devicebind mine = earphone("AA:22:33:44:55:66", "AA:22:33:44:55:67", "AA:22:33:44:55:68");
        mine.saveToDB(false);
        // This record has the same BLE MAC with mac and otherMac exchanged. The row count staying
        // at 2 shows that saveToDB(false) matched the existing record and stored the new version
        // on it.
        Devicebind swapped = earphone("AA:22:33:44:55:66", "AA:22:33:44:55:68", "AA:22:33:44:55:67");
        swapped.setVarsionInfo("1.3.0");
        swapped.saveToDB(false); // the same earphone, its two MACs reported the other way round
        assertEquals(2, LitePal.findAll(Devicebind.class).size());

        EarphoneListManager list = EarphoneListManager.getInstance();
        // The manager is a shared instance, so it is cleared before loading to keep only what this
        // load brings in.
        list.clear();
        list.loadListData(); // the signed-in user's earphones only
        assertEquals(1, list.getSize());
        Devicebind stored = list.getDeviceItemFromBleMac("AA:22:33:44:55:66");
        assertEquals("1.3.0", stored.getVarsionInfo());

        // Deleting must remove the record from both the list and the database, leaving only the
        // guest's row.
        list.deleteEarphone(stored);
        assertNull(list.getDeviceItemFromBleMac("AA:22:33:44:55:66"));
        assertEquals(1, LitePal.findAll(Devicebind.class).size());
        assertEquals(1, LitePal.where("userId = ?", "0").find(Devicebind.class).size());
    }
}
