/*
 * Models one paired earphone as a LitePal-persisted record. It decodes a 24-byte payload into two
 * MAC strings, a vendor id, charging flags and battery levels, and it also holds per-earbud
 * control settings, supported UUIDs and display metadata. The battery setters drop out-of-range
 * readings for 3 seconds, and the getters round levels up to tens. Identity rests on the MAC
 * fields: equals, isEqualDevice and saveToDB all match either MAC against either slot. Name,
 * animation and control-panel lookups fall back to values derived from flageid and vendorId, and
 * both constructors copy the logged-in user's identity.
 */
package com.renmeza.earphonesetup.model;

import android.util.Log;

import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;

import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

public class Devicebind extends LitePalSupport implements Serializable {

    private String deviceName;
    private String leftImg;
    private String rightImg;
    private String varsionInfo;
    private String animationName;
    private boolean isBlack;
    private String icon;
    private int online;
    private long lastScan;
    private String controlPanPath;
    private boolean hasNewVersion;
    /**
     * Lookup list for checkSuport. It stays null until clsSuport, addSuportUUID or setSuportUUIDs
     * creates or assigns it.
     */
    private ArrayList<String> suportUUIDs;

    public String getControlPanPath() {
        String target = this.getName() + ".json";
        // An unset path is replaced in the field itself by the default asset base name, so later
        // calls treat it as set.
        if (this.controlPanPath == null || this.controlPanPath.isEmpty()) {
            this.controlPanPath = "earphone_qt12";
        }
        if (this.controlPanPath != null) {
            target = this.controlPanPath  + ".json";
            // Example: with base earphone_qt12 and language "de", the result is
            // earphone_qt12_de.json if that file is listed in assets/json, otherwise
            // earphone_qt12.json.
            String lang = Locale.getDefault().getLanguage().toLowerCase();
            String targetLang = this.controlPanPath + "_" + lang + ".json";

            try {
                String[] jsonFiles = MyApplication.getContext().getAssets().list("json");
                for(int i = 0; i < jsonFiles.length; i++) {
                    if(jsonFiles[i].equals(targetLang)) {
                        return targetLang;
                    }
                }
            } catch (IOException e) {
                // If the assets folder can't be listed, the language-neutral name is returned.
                e.printStackTrace();
            }
        }
        return target;
    }

    public void setControlPanPath(String path) {
        this.controlPanPath = path;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public boolean checkSuport(String uuid) {
        Log.e("DeviceBind", "checkSuport" + uuid);
        // Logging runs before this check, so a null list simply means nothing is supported.
        if(this.suportUUIDs == null) {
            return false;
        }
        // The query is upper-cased but stored entries are not, so only entries added in upper case
        // can match.
        boolean ret = this.suportUUIDs.contains(uuid.toUpperCase());

        Log.e("DeviceBind", "checkSuport" + uuid + ", " + ret);
        return ret;
    }

    /**
     * Leaves an empty, non-null list, reusing the existing list when there is one.
     */
    public void clsSuport() {
        if(this.suportUUIDs == null) {
            this.suportUUIDs = new ArrayList<String>();
        }
        else {
            this.suportUUIDs.clear();
        }
    }

    /**
     * Keeps the caller's list as given. uuids must not be null, because its size is logged.
     */
    public void setSuportUUIDs(ArrayList<String> uuids) {
        this.suportUUIDs = uuids;
        Log.e("DeviceBind", "checkSuport" + uuids.size());
    }

    public void addSuportUUID(String uuid) {
        if(this.suportUUIDs == null) {
            this.suportUUIDs = new ArrayList<String>();
        }
        this.suportUUIDs.add(uuid);
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public long getLastScan() {
        return lastScan;
    }

    public void setLastScan(long lastScan) {
        this.lastScan = lastScan;
    }

    private String bleMac;
    private String classMac;
    private String otherMac;

    private int leftBattery;
    private int lastLeftBattery;
    private int rightBattery;
    private int lastRightBattery;
    private int boxBattery;
    private boolean isLeftCharging;
    private boolean isRightCharging;
    private boolean isBoxCharging;

    /**
     * Company id, set through setCompantID. The name and type lookups return their fallback unless
     * it equals 21020.
     */
    private int flageid;
    /**
     * 16-bit id. The byte constructor reads it from bytes 0-1, setVendorID adds 0x4D00 when the
     * high byte is empty, and the is...Device checks read bits 4-7.
     */
    private int vendorId;
    private int userId;
    private String account;
    private String phone;
    private String firmwareVersion;
    private String appVersion;

    public String getVersionName() {
        // An unset firmwareVersion gives "0.0.0", e.g. after the no-argument constructor ran with
        // no logged-in user.
        if (this.firmwareVersion != null) {
            return this.firmwareVersion;
        }
        return "0.0.0";
    }

    public String getLeftImg() {
        return leftImg == null ? "" : leftImg;
    }

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public String getRightImg() {
        return rightImg == null ? "" : rightImg;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }

    public void setVersionName(String versionName) {
        this.firmwareVersion = versionName;
    }

    public String getVarsionInfo() {
        return varsionInfo;
    }

    public void setVarsionInfo(String varsionInfo) {
        this.varsionInfo = varsionInfo;
    }
    /**
     * Per-earbud click, double-click, Sclick and long-press settings, stored as plain ints; this
     * class never interprets them.
     */
    private int configLeftClick;
    private int configRightClick;
    private int configLeftDclick;
    private int configRightDclick;
    private int configLeftSclick;
    private int configRightSclick;
    private int configLeftLong;
    private int configRightLong;

    public int getConfigLeftClick() {
        return configLeftClick;
    }

    public void setConfigLeftClick(int configLeftClick) {
        this.configLeftClick = configLeftClick;
    }

    public int getConfigRightClick() {
        return configRightClick;
    }

    public void setConfigRightClick(int configRightClick) {
        this.configRightClick = configRightClick;
    }

    public int getConfigLeftDclick() {
        return configLeftDclick;
    }

    public void setConfigLeftDclick(int configLeftDclick) {
        this.configLeftDclick = configLeftDclick;
    }

    public int getConfigRightDclick() {
        return configRightDclick;
    }

    public void setConfigRightDclick(int configRightDclick) {
        this.configRightDclick = configRightDclick;
    }

    public int getConfigLeftSclick() {
        return configLeftSclick;
    }

    public void setConfigLeftSclick(int configLeftSclick) {
        this.configLeftSclick = configLeftSclick;
    }

    public int getConfigRightSclick() {
        return configRightSclick;
    }

    public void setConfigRightSclick(int configRightSclick) {
        this.configRightSclick = configRightSclick;
    }

    public int getConfigLeftLong() {
        return configLeftLong;
    }

    public void setConfigLeftLong(int configLeftLong) {
        this.configLeftLong = configLeftLong;
    }

    public int getConfigRightLong() {
        return configRightLong;
    }

    public void setConfigRightLong(int configRightLong) {
        this.configRightLong = configRightLong;
    }

    /**
     * Copies the logged-in user's identity. With no user, userId stays 0 and the version
     * defaults are not set.
     */
    public Devicebind() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user != null) {
            this.userId = user.getUserId();
            this.account = user.getAccount();
            this.phone = user.getPhone();
            this.appVersion = "209";
            this.firmwareVersion = "1.2.1";
        }
    }

    /**
     * Layout: bytes 0-1 hold the vendor id and byte 3 the flags. Bytes 5, 6 and 7 hold the left,
     * right and box batteries, with bit 7 as the charging flag and bits 0-6 as the level. Bytes
     * 11-16 and 18-23 hold the two MACs.
     */
    public Devicebind(byte[] data) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user != null) {
            this.userId = user.getUserId();
            this.account = user.getAccount();
            this.phone = user.getPhone();
            this.appVersion = "209";
            this.firmwareVersion = "1.2.1";
        }
        // Short payloads are zero-padded to the full 24-byte layout
        byte[] valid = new byte[24];
        if (data.length < 24) {
            System.arraycopy(data, 0, valid, 0, data.length);
        } else {
            // Longer arrays are used directly, and bytes after index 23 are ignored.
            valid = data;
        }

        // Bytes are printed in the order 12, 11, 13, 16, 15, 14, not in index order. %02x on a
        // byte prints two hex digits even for negative values.
        this.classMac = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                valid[12], valid[11], valid[13], valid[16], valid[15],
                valid[14]).toUpperCase();
        this.otherMac = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                valid[19],
                valid[18], valid[20], valid[23],
                valid[22], valid[21]).toUpperCase();
        // Big-endian: bytes 0x4D and 0x21 give 0x21 + 0x4D00 = 0x4D21. The masks stop negative
        // bytes from sign-extending.
        this.vendorId = (valid[1] & 0xFF) + ((valid[0] << 8) & 0xFFFF);
        this.isBlack = (valid[3] & 0x01) == 0x01;
        this.isBlack = (valid[3] & 0x02) == 0x02;
        // Example: byte 0xB2 gives charging true (0xB2 >> 7 = 1) and level 0xB2 & 0x7F = 50.
        this.isLeftCharging = ((valid[5] & 0xff) >> 7 == 1);
        // Goes through setLeftBattery, whose 3-second filter always passes here because the
        // timestamp is still 0.
        setLeftBattery(valid[5] & 0x7f);
        this.isRightCharging = (valid[6] & 0xff) >> 7 == 1;
        setRightBattery(valid[6] & 0x7f);
        this.isBoxCharging = (valid[7] & 0xff) >> 7 == 1;
        setBoxBattery(valid[7] & 0x7f);
    }

    /**
     * A name is returned only for company id 21020 and a vendorId match, with or without the 0x4D
     * prefix; otherwise the result is "".
     */
    private String getEarphoneName() {
        if (this.flageid != 21020) {
            return "";
        }

        // The prefix is stripped only when the high byte is exactly 0x4D, so 0x4D21 and 0x21 both
        // reach case 0x21. Any other high byte is matched whole and falls to the default.
        switch ((this.vendorId & 0xFF00) == 0x4D00 ? this.vendorId & 0xFF : this.vendorId) {
            case 0x0011:
                return "TWS120";
            case 0x0012:
                return "T1S";
            case 0x0021:
                return "T5";
            case 0x0041:
                return "T3";
            case 0x0031:
                return "T4";
            case 0x0032:
                return "T1C";
            default:
                break;
        }

        return "";
    }

    public String getMac() {
        return this.classMac == null ? "" : this.classMac;
    }

    public void setMac(String classMac) {
        this.classMac = classMac;
    }

    public boolean isLeftCharging() {
        return this.isLeftCharging;
    }

    public void setLeftCharging(boolean isLeftCharging) {
        this.isLeftCharging = isLeftCharging;
    }

    public int getLeftBatterySrc() {
        return this.leftBattery;
    }

    public int getRightBatterySrc() {
        return this.rightBattery;
    }

    public int getBoxBatterySrc() {
        return this.boxBattery;
    }

    /**
     * Rounds levels 1-99 up to the next multiple of ten: 37 + 10 = 47, then 47 / 10 * 10 = 40.
     * Likewise 95 gives 100 and 5 gives 10. Zero, 100 and out-of-range values come back unchanged.
     */
    public int getLeftBattery() {
        int bat = this.leftBattery;
        if (bat > 0 && bat < 100) {
            bat += 10;
            bat = (bat / 10) * 10;
        }
        return bat;
    }

    public void setLeftBattery(int leftBattery) {
        long nowTime = new Date().getTime();
        // Readings 1-100 are stored at once and restart the timer. Anything else (0, negative,
        // above 100) replaces the level only if more than 3000 ms have passed since the last
        // accepted reading. Example: 60 at t=0 is stored, 0 at t=1000 is dropped, and 0 at t=3500
        // is stored.
        if (leftBattery > 0 && leftBattery <= 100) {
            this.leftBattery = leftBattery;
            this.lastLeftBatteryTime = nowTime;
            this.lastLeftBattery = leftBattery;
        } else {
            if (nowTime - this.lastLeftBatteryTime > 3000) {
                this.lastLeftBatteryTime = nowTime;
                this.leftBattery = leftBattery;
            }
        }
    }

    /**
     * Time in ms of the last accepted reading per side. Both start at 0, so the first reading of
     * any value is accepted.
     */
    private long lastLeftBatteryTime;
    private long lastRightBatteryTime;

    public boolean isRightCharging() {
        return this.isRightCharging;
    }

    public void setRightCharging(boolean isRightCharging) {
        this.isRightCharging = isRightCharging;
    }

    public int getRightBattery() {
        int bat = this.rightBattery;
        if (bat > 0 && bat < 100) {
            bat += 10;
            bat = (bat / 10) * 10;
        }
        return bat;
    }

    public void setRightBattery(int rightBattery) {
        long nowTime = new Date().getTime();
        // Same 3-second rule as setLeftBattery, timed with lastRightBatteryTime.
        if (rightBattery > 0 && rightBattery <= 100) {
            this.rightBattery = rightBattery;
            this.lastRightBatteryTime = nowTime;
        } else {
            if (nowTime - this.lastRightBatteryTime > 3000) {
                this.lastRightBatteryTime = nowTime;
                this.rightBattery = rightBattery;
            }
        }
    }

    public boolean isBoxCharging() {
        return this.isBoxCharging;
    }

    public void setBoxCharging(boolean isBoxCharging) {
        this.isBoxCharging = isBoxCharging;
    }

    public int getBoxBattery() {
        int bat = this.boxBattery;
        if (bat > 0 && bat < 100) {
            bat += 10;
            bat = (bat / 10) * 10;
        }
        return bat;
    }

    public void setBoxBattery(int boxBattery) {
        // Unlike the earbud setters, this stores every value at once with no filtering.
        this.boxBattery = boxBattery;
    }

    public boolean isBlack() {
        return this.isBlack;
    }

    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    public String getOtherMac() {
        return this.otherMac == null ? "" : this.otherMac;
    }

    public void setOtherMac(String otherMac) {
        this.otherMac = otherMac;
    }

    public void setVendorID(int vendorId) {
        // Adds the 0x4D00 prefix when bits 8-15 are empty: 0x21 becomes 0x4D21, while 0x4D21 or
        // 0x5021 is kept as given.
        if ((vendorId & 0xFF00) <= 0) {
            this.vendorId = vendorId + 0x4D00;
        } else {
            this.vendorId = vendorId;
        }
    }

    public int getVendorIdInt() {
        return this.vendorId;
    }

    public enum EarphoneType {
        TWS120, T5, T5S, T1S, T4, T1C, T3, T2, QCY
    }

    public EarphoneType getVendorID() {
        // Only full prefixed ids match below, so an unprefixed 0x21 falls to the default constant.
        // A flageid other than 21020 also gives the default.
        if (this.flageid != 21020) {
            return EarphoneType.QCY;
        }
        switch (this.vendorId) {
            case 0x4D11:
                return EarphoneType.TWS120;
            case 0x4D12:
                return EarphoneType.T1S;
            case 0x4D21:
                return EarphoneType.T5;
            case 0x4D22:
                return EarphoneType.T5S;
            case 0x4D31:
                return EarphoneType.T4;
            case 0x4D24:
                return EarphoneType.T3;
            case 0x4D32:
                return EarphoneType.T2;
            default:
                break;
        }
        return EarphoneType.QCY;
    }

    public String getBleMac() {
        return bleMac == null ? "" : this.bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public int getCompantID() {
        return this.flageid;
    }

    public void setCompantID(int id) {
        this.flageid = id;
    }

    public int getUserId() {
        return this.userId;
    }

    public String getName() {
        // A null deviceName falls back to the name derived from flageid and vendorId, which may be
        // "".
        if (this.deviceName == null) {
            return getEarphoneName();
        }
        return this.deviceName;
    }

    public String getAnimationName()
    {
        // Falls back to getName, so the result can also be the derived name or "".
        if(this.animationName == null) {
            return this.getName();
        }
        return this.animationName;
    }

    public void setAnimationName(String animationName)
    {
        this.animationName = animationName;
    }

    public void setName(String name) {
        this.deviceName = name;
    }

    public boolean hasNew() {
        // The preference key uses the raw bleMac field. When it is null, string concatenation
        // makes the key "hasNewnull".
        return SPManager.getInstance().getBooleanValueFromSP(
                "hasNew" + this.bleMac, false);
    }

    public void clearNew() {
        SPManager.getInstance().removeKey("hasNew" + this.bleMac);
    }

    public void saveToDB(boolean upload) {
        Log.e("Watch1", "deviceBind save blemac=" + this.getBleMac() +", mac=" + this.getMac() + ", otherMac=" + this.getOtherMac());

        // Nothing is persisted or uploaded unless the MAC fields pass StringUtils.isBleMac.
        if(StringUtils.isBleMac(this.getMac()) && StringUtils.isBleMac(this.getOtherMac()) && StringUtils.isBleMac(this.getOtherMac())) {
            Log.e("Watch1", "deviceBind saveed blemac=" + this.getBleMac() + ", mac=" + this.getMac() + ", otherMac=" + this.getOtherMac());
            // userId is 0 when no user was logged in at construction, and 0 still passes this
            // check.
            if (this.userId >= 0) {
                // LitePal updates the rows that match, or inserts a new row if none match.
                // Matching either MAC against either column with LIKE finds the same earphone even
                // when its two MACs were stored in the other order.
                this.saveOrUpdate(
                        "userId = ? and (classMac like ? or otherMac like ? or classMac like ? or otherMac like ?)",
                        this.userId + "", "%" + this.getMac() + "%",
                        "%" + this.getOtherMac() + "%",
                        "%" + this.getOtherMac() + "%",
                        "%" + this.getMac() + "%");
            }

            if (upload) {
                // Runs asynchronously. The callback only logs the outcome, and a failure leaves
                // the saved row as it is.
                HTTPApi.uploadEarphone(this, new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, int code, String msg) {
                        Log.e("WindowActivity", "upload error " + code + " " + msg);
                    }

                    @Override
                    public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                        Log.e("WindowActivity", "upload success " + jsonObject.toString());
                    }
                });
            }
        }
    }

    public boolean isEqualDevice(Devicebind bind) {
        if (bind == null) {
            return false;
        }

        // The records count as the same earphone when any MAC of one equals any MAC of the other.
        // Empty strings stand in for null MACs here, so two records with no MACs pass this step.
        if (!bind.getMac().equals(this.getMac()) && !bind.getMac().equals(this.getOtherMac())) {
            if (!bind.getOtherMac().equals(this.getMac()) && !bind.getOtherMac().equals(this.getOtherMac())) {
                return false;
            }
        }

        // Batteries are compared after rounding, so 37 and 40 count as equal.
        if (bind.getLeftBattery() != this.getLeftBattery()) {
            return false;
        }
        if (bind.getRightBattery() != this.getRightBattery()) {
            return false;
        }
        if (bind.getBoxBattery() != this.getBoxBattery()) {
            return false;
        }
        if (bind.isLeftCharging() != this.isLeftCharging()) {
            return false;
        }
        if (bind.isRightCharging() != this.isRightCharging()) {
            return false;
        }

        return bind.isBoxCharging() == this.isBoxCharging();
    }
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Devicebind that = (Devicebind) o;
        // Any one non-null MAC shared between the records makes them equal, including a
        // classMac/otherMac swap. bleMac is compared only with bleMac.
        return macMatch(bleMac, that.bleMac) || macMatch(classMac, that.classMac) || macMatch(otherMac, that.otherMac)
                || macMatch(otherMac, that.classMac) || macMatch(classMac, that.otherMac);
    }

    private static boolean macMatch(String a, String b) {
        // A null first argument never matches, so two null MACs do not make records equal.
        return a != null && a.equals(b);
    }

    @Override
    public int hashCode() {
        // Any single shared MAC makes two records equal, so no per-MAC hash can agree with equals.
        return getClass().hashCode();
    }

    public int getEarphoneConnectStatus() {

        // Bit 0 is set when the left level is 1-100, bit 1 when the right is: left 50 and right 0
        // give 1, both in range give 3. The raw stored levels are used, not the rounded ones.
        int ret = 0;

        if(this.leftBattery > 0 && this.leftBattery <= 100) {
            ret |= 0x01;
        }

        if(this.rightBattery > 0 && this.rightBattery <= 100) {
            ret |= 0x02;
        }
        return ret;
    }

    public boolean isJLDevice()
    {
        // These family checks read only bits 4-7 of vendorId, e.g. 0x4D71 & 0xF0 = 0x70. Their
        // patterns differ, so at most one check is true for a given id.
        return (this.vendorId & 0xF0) == 0x70;
    }
    
    public boolean isQCCDevice()
    {
        return (this.vendorId & 0xF0) == 0x10;
    }

    public boolean isZRDevice()
    {
        return (this.vendorId & 0xF0) == 0x90;
    }

    public boolean isRTKDevice()
    {
        return (this.vendorId & 0xF0) == 0xC0;
    }

    public boolean isRDDevice()
    {
        return (this.vendorId & 0xF0) == 0xA0;
    }

    public void logBattery()
    {
        Log.e("DeviceBindBattery", "Left=" + this.leftBattery + ", Right=" + this.rightBattery + ", Box=" + this.boxBattery);
    }
}
