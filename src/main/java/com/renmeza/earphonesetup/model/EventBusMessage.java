/*
 * Carries one event code, taken from the constants below, plus an optional payload: a string, a
 * long or any object. Senders pick the constructor that fits the payload. Receivers switch on
 * getCode and read only the field that constructor filled, because the others stay 0 or null.
 * There are no setters, so a message can't change after it is built, which lets one instance be
 * handed to several receivers without any of them altering what the others read.
 */
package com.renmeza.earphonesetup.model;

public class EventBusMessage {
    /**
     * Identifies the event. Compare it against the EVENT_ constants rather than raw numbers.
     */
    private int code;
    /**
     * Numeric payload. It is 0 unless set by the long or the four-argument constructor.
     */
    private long value;
    private String message;
    /**
     * Untyped payload. Receivers must cast it to whatever type the sender attached for that code.
     */
    private Object obj;

    /**
     * Codes must stay distinct, because receivers tell messages apart by code alone. The numbering
     * skips 15, 25-27 and 34.
     */
    public static final int EVENT_CLOSEWINDOW = 1;
    public static final int EVENT_UPDATEWINDOW = 2;
    public static final int EVENT_SCREEN_OFF = 3;
    public static final int EVENT_BLUETOOTH_CONNECTED = 4;
    public static final int EVENT_Battery_CONNECTED = 5;
    public static final int EVENT_BLUETOOTH_DISCONNECTED = 6;
    public static final int EVENT_LIST_DISCONNECT = 7;
    public static final int EVENT_LIST_DELETE = 8;
    public static final int EVENT_LIST_ENTRY_EDIT = 9;
    public static final int EVENT_LIST_EXIT_EDIT = 10;
    public static final int EVENT_LIST_EDIT_CHANGE = 11;
    public static final int EVENT_LIST_REFRESHVIEW = 12;
    public static final int EVENT_REFRESH_FLAGE = 13;
    public static final int EVENT_EARPHONE_NEW = 14;
    public static final int EVENT_MAIN_PAUSE = 16;
    public static final int EVENT_MAIN_RESUME = 17;
    public static final int EVENT_SERVICE_SCAN = 18;
    public static final int EVENT_SERVICE_STOPSCAN = 19;
    public static final int EVENT_JS_CALLBACK = 20;
    public static final int EVENT_UPDATE_NOTIFICATION = 21;
    public static final int EVENT_CLEAR_PAIRED = 22;
    public static final int EVENT_HIDE_ALL = 23;
    public static final int EVENT_QCYBLE_FOUND = 24;
    public static final int EVENT_REMOVE_DELAY = 28;
    public static final int EVENT_EARBUDS_FUNCHANGE = 29;
    public static final int EVENT_EVENTFUNCTION_READ = 30;
    public static final int EVENT_OTAING = 31;
    public static final int EVENT_NOT_OTA = 32;
    public static final int EVENT_TOUCH_RECEIVE = 33;
    public static final int EVENT_SWITCH_CHANGE = 35;
    public static final int EVENT_READ_FUNCTION = 36;
    public static final int EVENT_CHANGE_VOICE_SUCCESS = 37;
    public static final int EVENT_QCC_FOUND = 38;
    public static final int EVENT_OPEN_WEBVIEW = 39;
    public static final int EVENT_BLUETOOTH_ON = 40;
    public static final int EVENT_BLUETOOTH_OFF = 41;
    public static final int EVENT_BLE_CONNECTED = 42;
    public static final int EVENT_BLE_DISCONNECTED = 43;
    public static final int EVENT_BLE_STARTCONNECTING = 44;
    public static final int EVENT_BLE_ON_NOTIFY_BATTERY = 45;
    public static final int EVENT_BLE_ON_NOTIFY_FUNV1 = 46;
    public static final int EVENT_BLE_CONNECTFINISH = 47;
    public static final int EVENT_BLE_ON_NOTIFY_VERSION = 48;
    public static final int EVENT_BLE_ON_NOTIFY_NOSIC = 49;
    public static final int EVENT_BLE_ON_NOTIFY_VOLUME = 50;
    public static final int EVENT_BLE_ON_NOTIFY_RUER = 51;
    public static final int EVENT_BLE_ON_NOTIFY_SLEEP = 52;
    public static final int EVENT_BLE_ON_NOTIFY_DIYANSHI = 53;
    public static final int EVENT_BLE_ON_NOTIFY_TESTMODE = 54;
    public static final int EVENT_BLE_ON_NOTIFY_KF = 55;
    public static final int EVENT_BLE_ON_NOTIFY_JIANTING = 56;
    public static final int EVENT_BLE_EQ_CHANGE = 57;
    public static final int EVENT_BLE_LANUAGE_CHANGE = 58;
    public static final int EVENT_BLE_REFRESH_REMOTEVIEW = 59;
    public static final int EVENT_BLE_ACTION_RELOADDATA = 60;
    public static final int EVENT_RESET_BLESETTING = 61;
    public static final int EVENT_ACTION_VIRTUAL_KEY = 62;
    public static final int EVENT_ACTION_CLICK_CHANGE = 63;
    public static final int EVENT_ACTION_REFRESHNEW = 64;
    public static final int EVENT_ACTION_HIDENEWSVIEW = 65;

    public EventBusMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Sets only code and value, leaving message and obj null.
     */
    public EventBusMessage(int code, long value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Code-only message: getValue returns 0 and the other getters return null.
     */
    public EventBusMessage(int code) {
        this.code = code;
    }

    /**
     * Sets only code and obj, leaving message null and value 0.
     */
    public EventBusMessage(int code, Object ob) {
        this.code = code;
        this.obj = ob;
    }

    public EventBusMessage(int code, String message, int value, Object ob) {
        // The int value passed here is widened to long when stored.
        super();
        this.code = code;
        this.message = message;
        this.value = value;
        this.obj = ob;
    }

    public int getCode() {
        return code;
    }

    public long getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    public Object getObj() {
        return obj;
    }
}
