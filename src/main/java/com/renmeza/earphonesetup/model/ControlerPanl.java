/*
 * Turns a JSON array of layout sections into a tree of model objects that describe an earphone
 * control panel; each model can be saved with LitePal and passed around with Java serialization.
 * The constructor walks the array once and hands each element, chosen by its integer "type", to
 * the parser of one nested model, and a later element of the same type overwrites an earlier one.
 * Key-function sections come in two formats: getFromJsonV1 reads fixed single, double and triple
 * click objects, while getFromJsonV2 reads event lists and builds a two-byte command for each
 * selectable function as a FunBean. Whichever key-function section wins supplies the panel's left
 * and right image URLs and its touch-check data. The other nested models copy named JSON fields,
 * and OtherItemModel also fills in a default command ID based on its item type.
 */
package com.renmeza.earphonesetup.model;

import com.renmeza.earphonesetup.model.controlpanel.EarphoneKey;
import com.renmeza.earphonesetup.model.controlpanel.SysEQSeted;
import com.renmeza.qcylibrary.utils.ByteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

public class ControlerPanl extends LitePalSupport implements Serializable {

    /**
     * UUID strings in the usual 8-4-4-4-12 text form. Within this file, getFromJsonV2 stamps
     * UUID_KEY_FUNCTION_V2 on every key it builds, and OtherItemModel compares UUID_FUNCTION_V1
     * against an item's "character" field while ignoring case.
     */
    public final static String UUID_SETTING_ZR_V1 = "0000000E-0000-1000-8000-00805f9b34fb";

    public final static String UUID_KEY_FUNCTION_CL1_V1 = "00000001-0000-1000-8000-00805f9b34fb";
    public final static String UUID_KEY_FUNCTION_CR1_V1 = "00000002-0000-1000-8000-00805f9b34fb";
    public final static String UUID_KEY_FUNCTION_CL2_V1 = "00000003-0000-1000-8000-00805f9b34fb";
    public final static String UUID_KEY_FUNCTION_CR2_V1 = "00000004-0000-1000-8000-00805f9b34fb";
    public final static String UUID_KEY_FUNCTION_CL3_V1 = "00000005-0000-1000-8000-00805f9b34fb";
    public final static String UUID_KEY_FUNCTION_CR3_V1 = "00000006-0000-1000-8000-00805f9b34fb";
    public final static String UUID_RESET_V1 = "0000000A-0000-1000-8000-00805f9b34fb";
    public final static String UUID_SENDTIME_V1 = "0000000C-0000-1000-8000-00805f9b34fb";

    public final static String UUID_KEY_FUNCTION_V2 = "0000000D-0000-1000-8000-00805f9b34fb";

    public final static String UUID_SETTING_V2 = "00001001-0000-1000-8000-00805f9b34fb";
    public final static String UUID_SETTING_READ_V2 = "00001002-0000-1000-8000-00805f9b34fb";

    public final static String UUID_LANUAGE = "00000009-0000-1000-8000-00805f9b34fb";
    public final static String UUID_EQ = "0000000B-0000-1000-8000-00805f9b34fb";

    public final static String UUID_FUNCTION_V1 = "0000000F-0000-1000-8000-00805f9b34fb";
    /**
     * Side flags handed to EarphoneKey; the two values are distinct single bits, 0x01 and 0x02.
     */
    public final static int SIDE_LEFT = 0x01;
    public final static int SIDE_RIGHT = 0x02;

    /**
     * Not read from JSON; it stays 0 until setModelID is called.
     */
    private int modelID;
    private String leftImageUrl;
    private String rightImageUrl;

    /**
     * Both layouts can be filled when the array holds a type 1 and a type 10 element. The V2
     * layout then supplies the image URLs and touch check, as the constructor's case 1 shows.
     */
    private KeyFunctionLayoutModel kfLayoutV1;
    private KeyFunctionLayoutModel kfLayoutV2;

    private EQLayoutModel eqLayout;
    private VoiceLayoutModel voiceLayout;
    private ANCLayoutModel ancLayout;
    private FindLayoutModel findLayoutModel;
    private InfoLayoutModel infoLayoutModel;
    private ArrayList<OtherItemModel> otherItems;

    /**
     * Transient, so Java serialization skips it: after deserialization controllerJsonArray and
     * touchCheckJson come back null, while the plain boolean isTouchTest keeps its value.
     */
    private transient JSONArray controllerJsonArray;
    private boolean isTouchTest;
    private transient JSONObject touchCheckJson;

    /**
     * Comes from the "display" flag of a type 20 element; volumeLayout is not filled by the
     * constructor and changes only through its setter.
     */
    private boolean isVolume;
    private VolumeLayoutModel volumeLayout;

    /**
     * Keeps a reference to the given array and dispatches each element on its "type" field. The
     * result for each section depends on the order of the elements, because later elements
     * overwrite earlier ones and case 1 checks whether a V2 layout already exists.
     */
    public ControlerPanl(JSONArray layoutStr) {
        controllerJsonArray = layoutStr;
        int type;
        JSONObject object;

        // A null or empty array leaves every field at its Java default: null objects, false flags
        // and a model ID of 0.
        if (controllerJsonArray != null && controllerJsonArray.length() > 0) {
            for (int i = 0; i < controllerJsonArray.length(); i++) {
                // optJSONObject yields null for an element that is not an object, such as a number
                // or a string, so that element is skipped.
                object = controllerJsonArray.optJSONObject(i);
                if (object != null) {
                    // optInt yields 0 when "type" is missing or not numeric. 0 matches no case, so
                    // the element is ignored, and so are types not listed below.
                    type = object.optInt("type");
                    switch (type) {
                        //1 - 左右耳功能设置(点击类型设置)
                        //2 - EQ设置
                        //3 - 寻找耳机
                        //4 - 其他设置
                        //6 - ANC
                        //10 - 左右耳功能设置(多事件)
                        //20 - 音量调节
                        //21 - 自定义语音提示
                        //22 - 固件/硬件显示信息

                        case 1:
                            //功能设置
                            kfLayoutV1 = KeyFunctionLayoutModel.getFromJsonV1(object);
                            // The V1 layout supplies images and touch check only if no V2 layout
                            // has been parsed yet. Example: for the array [type 10, type 1], the
                            // URLs stay those of the V2 element. For [type 1, type 10], the V1
                            // values are written first and then replaced by the V2 values.
                            if (kfLayoutV2 == null) {
                                leftImageUrl = kfLayoutV1.getLeftImgUrl();
                                rightImageUrl = kfLayoutV1.getRightImgUrl();

                                // When "touchCheck" is absent or not an object, touchCheckJson
                                // becomes null and isTouchTest becomes false. A later key-function
                                // element can therefore clear a flag set by an earlier one.
                                touchCheckJson = object.optJSONObject("touchCheck");
                                isTouchTest = (touchCheckJson != null);
                            }
                            break;
                        case 10:
                            //功能设置
                            kfLayoutV2 = KeyFunctionLayoutModel.getFromJsonV2(object);
                            // Unlike case 1, this case always writes the images and touch check,
                            // so a type 10 element wins whatever its position in the array.
                            leftImageUrl = kfLayoutV2.getLeftImgUrl();
                            rightImageUrl = kfLayoutV2.getRightImgUrl();

                            touchCheckJson = object.optJSONObject("touchCheck");
                            isTouchTest = (touchCheckJson != null);
                            break;
                        case 2:
                            //EQ 设置
                            eqLayout = EQLayoutModel.getModelFromJson(object);
                            break;
                        case 6:
                            //ANC 设置
                            ancLayout = new ANCLayoutModel(object);
                            break;
                        case 20:
                            // optBoolean yields false when "display" is missing, so a type 20
                            // element without that key switches the flag off.
                            isVolume = object.optBoolean("display");
                            break;
                        case 21:
                            voiceLayout = new VoiceLayoutModel(object);
                            break;
                        case 22:
                            infoLayoutModel = new InfoLayoutModel(object);
                            break;
                        case 4:
                            // Each type 4 element builds a new list rather than adding to the old
                            // one, so only the last type 4 element's items survive.
                            otherItems = new ArrayList<>();
                            JSONArray items = object.optJSONArray("items");
                            if (items != null) {
                                for (int j = 0; j < items.length(); j++) {
                                    // optJSONObject can hand null to OtherItemModel here. Its
                                    // constructor then leaves every field at its default, and the
                                    // entry is still added, so the list length always equals the
                                    // length of "items".
                                    OtherItemModel itemModel = new OtherItemModel(items.optJSONObject(j));
                                    otherItems.add(itemModel);
                                }
                            }
                            break;
                        case 3:
                            findLayoutModel = new FindLayoutModel(object);
                            break;

                    }
                }


            }
        }
    }

    public boolean isVolume() {
        return isVolume;
    }

    public JSONObject getTouchCheckJson() {
        return touchCheckJson;
    }

    public int getModelID() {
        return modelID;
    }

    public void setModelID(int modelID) {
        this.modelID = modelID;
    }

    public String getLeftImageUrl() {
        return leftImageUrl;
    }

    public void setLeftImageUrl(String leftImageUrl) {
        this.leftImageUrl = leftImageUrl;
    }

    public String getRightImageUrl() {
        return rightImageUrl;
    }

    public void setRightImageUrl(String rightImageUrl) {
        this.rightImageUrl = rightImageUrl;
    }

    public KeyFunctionLayoutModel getKfLayoutV1() {
        return kfLayoutV1;
    }

    public void setKfLayoutV1(KeyFunctionLayoutModel kfLayoutV1) {
        this.kfLayoutV1 = kfLayoutV1;
    }

    public KeyFunctionLayoutModel getKfLayoutV2() {
        return kfLayoutV2;
    }

    public void setKfLayoutV2(KeyFunctionLayoutModel kfLayoutV2) {
        this.kfLayoutV2 = kfLayoutV2;
    }

    public boolean isTouchTest() {
        return isTouchTest;
    }

    public EQLayoutModel getEqLayout() {
        return eqLayout;
    }

    public void setEqLayout(EQLayoutModel eqLayout) {
        this.eqLayout = eqLayout;
    }

    public VoiceLayoutModel getVoiceLayout() {
        return voiceLayout;
    }

    public void setVoiceLayout(VoiceLayoutModel voiceLayout) {
        this.voiceLayout = voiceLayout;
    }

    public ANCLayoutModel getAncLayout() {
        return ancLayout;
    }

    public void setAncLayout(ANCLayoutModel ancLayout) {
        this.ancLayout = ancLayout;
    }

    public InfoLayoutModel getInfoLayoutModel() {
        return infoLayoutModel;
    }

    public void setInfoLayoutModel(InfoLayoutModel infoLayoutModel) {
        this.infoLayoutModel = infoLayoutModel;
    }

    public FindLayoutModel getFindLayoutModel() {
        return findLayoutModel;
    }

    public void setFindLayoutModel(FindLayoutModel findLayoutModel) {
        this.findLayoutModel = findLayoutModel;
    }

    public ArrayList<OtherItemModel> getOtherItems() {
        return otherItems;
    }

    public void setOtherItems(ArrayList<OtherItemModel> otherItems) {
        this.otherItems = otherItems;
    }

    public VolumeLayoutModel getVolumeLayout() {
        return volumeLayout;
    }

    public void setVolumeLayout(VolumeLayoutModel volumeLayout) {
        this.volumeLayout = volumeLayout;
    }

    /**
     * Key-function layout: image URLs, name and info text, per-side lists of EarphoneKey for click
     * events, and per-side maps from a key name to a voice string. It is filled only by the two
     * static parsers, through the private add helpers.
     */
    public static class KeyFunctionLayoutModel extends LitePalSupport implements Serializable {
        private String leftImgUrl;
        private String rightImgUrl;

        //基本信息
        private String name;
        private String info;

        //单击 双击 三击
        private ArrayList<EarphoneKey> leftKey;
        private ArrayList<EarphoneKey> rightKey;

        /**
         * The maps are keyed by event or key name, so a repeated name keeps only the last voice
         * value. They are null until the first entry is added.
         */
        private HashMap<String, String> leftCallKey;
        private HashMap<String, String> rightCallKey;

        /**
         * Parses the multi-event format. Each "voice" event can add a voice string for each side,
         * and each "music" event adds one left and one right EarphoneKey. A null argument returns
         * a model whose fields are all null.
         */
        public static KeyFunctionLayoutModel getFromJsonV2(JSONObject objFunction) {
            KeyFunctionLayoutModel m = new KeyFunctionLayoutModel();
            if (objFunction != null) {
                m.setName(objFunction.optString("name"));
                m.setInfo(objFunction.optString("info"));
                m.setLeftImgUrl(objFunction.optString("leftImg"));
                m.setRightImgUrl(objFunction.optString("rightImg"));

                JSONObject objVoice = objFunction.optJSONObject("voice");
                if (objVoice != null) {
                    JSONArray arrEventsObj = objVoice.optJSONArray("event");
                    if (arrEventsObj != null && arrEventsObj.length() > 0) {
                        for (int j = 0; j < arrEventsObj.length(); j++) {
                            JSONObject objEvent = arrEventsObj.optJSONObject(j);
                            if (objEvent != null) {
                                // optString yields an empty string for a missing key, so an absent
                                // name becomes the map key "".
                                String name = objEvent.optString("name");
                                String left = objEvent.optString("left");
                                String right = objEvent.optString("right");
                                // A side without a voice value, which arrives here as an empty
                                // string, is left out of that side's map.
                                if (!left.isEmpty()) {
                                    m.addLeftCallKey(name, left);
                                }
                                if (!right.isEmpty()) {
                                    m.addRightCallKey(name, right);
                                }
                            }
                        }
                    }
                }

                // Each music event produces a matching pair of keys, so left and right index i
                // refer to the same event. This holds because both keys are added together at the
                // end of the loop body.
                JSONObject objMusic = objFunction.optJSONObject("music");
                if (objMusic != null) {
                    JSONArray arrEventsObj = objMusic.optJSONArray("event");
                    if (arrEventsObj != null && arrEventsObj.length() > 0) {
                        for (int j = 0; j < arrEventsObj.length(); j++) {
                            // Both keys are created before the null check, but they are added only
                            // when the event is a JSON object. Non-object events add nothing to
                            // either list.
                            EarphoneKey left = new EarphoneKey();
                            EarphoneKey right = new EarphoneKey();
                            JSONObject objEvent = arrEventsObj.optJSONObject(j);
                            if (objEvent != null) {
                                left.setName(objEvent.optString("name"));
                                right.setName(objEvent.optString("name"));

                                // The side, name and UUID are set whether or not the event has
                                // "left" or "right" objects.
                                left.setSide(SIDE_LEFT);
                                right.setSide(SIDE_RIGHT);

                                left.setUuidString(UUID_KEY_FUNCTION_V2);
                                right.setUuidString(UUID_KEY_FUNCTION_V2);

                                JSONObject objLeft = objEvent.optJSONObject("left");
                                JSONObject objRight = objEvent.optJSONObject("right");
                                if (objLeft != null) {
                                    // eventID becomes the first byte of every command for this
                                    // key, and defaultFun chooses which list entry starts out
                                    // selected.
                                    left.setEventID(objLeft.optInt("eventID"));
                                    left.setDefaultSetting(objLeft.optInt("defaultFun"));

                                    JSONArray funArray = objLeft.optJSONArray("list");
                                    if (funArray != null && funArray.length() > 0) {
                                        // k counts raw array positions, including non-object
                                        // entries that are skipped, so curSelect holds the raw
                                        // position of the match.
                                        for (int k = 0; k < funArray.length(); k++) {
                                            FunBean f = new FunBean();
                                            JSONObject objFun = funArray.optJSONObject(k);
                                            if (objFun != null) {
                                                f.setCmdName(objFun.optString("name"));
                                                f.setCmdID(objFun.optInt("cmd"));
                                                // When several entries carry the default command ID,
                                                // the last one wins. When none does, curSelect is
                                                // never set here and keeps whatever EarphoneKey
                                                // starts with.
                                                if (left.getDefaultSetting() == f.getCmdID()) {
                                                    left.setCurSelect(k);
                                                }
                                                // The command is two bytes, the event ID followed by
                                                // the command ID. Example: eventID 3 and cmd 5 give
                                                // {0x03, 0x05}. The byte cast keeps only the low 8
                                                // bits, so a value of 258 would be sent as 0x02.
                                                f.setCmdBytes(new byte[]{(byte) left.getEventID(), (byte) f.getCmdID()});
                                                left.getSelectFunList().add(f);
                                            }
                                        }
                                    }
                                }
                                // Mirrors the left side exactly, using the right key's own event
                                // ID and default function.
                                if (objRight != null) {
                                    right.setEventID(objRight.optInt("eventID"));
                                    right.setDefaultSetting(objRight.optInt("defaultFun"));
                                    JSONArray funArray = objRight.optJSONArray("list");
                                    if (funArray != null && funArray.length() > 0) {
                                        for (int k = 0; k < funArray.length(); k++) {
                                            FunBean f = new FunBean();
                                            JSONObject objFun = funArray.optJSONObject(k);
                                            if (objFun != null) {
                                                f.setCmdName(objFun.optString("name"));
                                                f.setCmdID(objFun.optInt("cmd"));
                                                if (right.getDefaultSetting() == f.getCmdID()) {
                                                    right.setCurSelect(k);
                                                }
                                                f.setCmdBytes(new byte[]{(byte) right.getEventID(), (byte) f.getCmdID()});
                                                right.getSelectFunList().add(f);
                                            }
                                        }
                                    }
                                }
                                // Added even when the event had no "left" or "right" object; that
                                // key then carries only a name, a side and a UUID, and an empty
                                // function list.
                                m.addLeftKey(left);
                                m.addRightKey(right);
                            }
                        }
                    }
                }
            }
            return m;
        }


        /**
         * Parses the fixed-click format: a "left" and a "right" object, each with optional
         * single_click, double_click and three_click objects. Each object becomes one EarphoneKey,
         * and its optional voice string is stored under that key's name. A null argument returns a
         * model whose fields are all null.
         */
        public static KeyFunctionLayoutModel getFromJsonV1(JSONObject objFunction) {
            KeyFunctionLayoutModel m = new KeyFunctionLayoutModel();
            if (objFunction != null) {


                m.setName(objFunction.optString("name"));
                m.setInfo(objFunction.optString("info"));

                // Without a "left" object, the left image, keys and voice map all stay null.
                JSONObject objLeft = objFunction.optJSONObject("left");
                if (objLeft != null) {
                    m.setLeftImgUrl(objLeft.optString("image"));

                    // The clicks are read in a fixed order: single, then double, then triple. A
                    // missing click is skipped, so the others move down. Example: with no
                    // single_click, the double click sits at index 0 of leftKey.
                    JSONObject objSingle = objLeft.optJSONObject("single_click");
                    if (objSingle != null) {
                        // The EarphoneKey constructor takes the side flag and the click's JSON,
                        // and reads the key's own fields from that JSON.
                        EarphoneKey left = new EarphoneKey(SIDE_LEFT, objSingle);
                        m.addLeftKey(left);
                        // The has check and the emptiness check together mean that only a present,
                        // non-empty voice string is recorded. It is keyed by the name the new key
                        // reports, so two clicks with the same name share one map slot.
                        if (objSingle.has("voice")) {
                            String voice = objSingle.optString("voice");
                            if (!voice.isEmpty()) m.addLeftCallKey(left.getName(), voice);
                        }
                    }

                    JSONObject objDouble = objLeft.optJSONObject("double_click");
                    if (objDouble != null) {
                        EarphoneKey leftDouble = new EarphoneKey(SIDE_LEFT, objDouble);
                        m.addLeftKey(leftDouble);
                        if (objDouble.has("voice")) {
                            String voice = objDouble.optString("voice");
                            if (!voice.isEmpty()) m.addLeftCallKey(leftDouble.getName(), voice);
                        }
                    }

                    JSONObject objThree = objLeft.optJSONObject("three_click");
                    if (objThree != null) {
                        EarphoneKey leftThree = new EarphoneKey(SIDE_LEFT, objThree);
                        m.addLeftKey(leftThree);
                        if (objThree.has("voice")) {
                            String voice = objThree.optString("voice");
                            if (!voice.isEmpty())
                                m.addLeftCallKey(leftThree.getName(), voice);
                        }
                    }
                }
                // Same steps as the left side, with SIDE_RIGHT and the right-side list and map.
                JSONObject objRight = objFunction.optJSONObject("right");
                if (objRight != null) {
                    m.setRightImgUrl(objRight.optString("image"));

                    JSONObject objSingle = objRight.optJSONObject("single_click");
                    if (objSingle != null) {
                        EarphoneKey right = new EarphoneKey(SIDE_RIGHT, objSingle);
                        m.addRightKey(right);
                        if (objSingle.has("voice")) {
                            String voice = objSingle.optString("voice");
                            if (!voice.isEmpty())
                                m.addRightCallKey(right.getName(), voice);
                        }

                    }

                    JSONObject objDouble = objRight.optJSONObject("double_click");
                    if (objDouble != null) {
                        EarphoneKey rightDouble = new EarphoneKey(SIDE_RIGHT, objDouble);
                        m.addRightKey(rightDouble);
                        if (objDouble.has("voice")) {
                            String voice = objDouble.optString("voice");
                            if (!voice.isEmpty())
                                m.addRightCallKey(rightDouble.getName(), voice);
                        }
                    }

                    JSONObject objThree = objRight.optJSONObject("three_click");
                    if (objThree != null) {
                        EarphoneKey rightThree = new EarphoneKey(SIDE_RIGHT, objThree);
                        m.addRightKey(rightThree);
                        if (objThree.has("voice")) {
                            String voice = objThree.optString("voice");
                            if (!voice.isEmpty())
                                m.addRightCallKey(rightThree.getName(), voice);
                        }
                    }
                }
            }
            return m;
        }

        /**
         * The four add helpers create their list or map on first use. This is why the getters
         * return null, not an empty collection, for a side that received nothing.
         */
        private void addRightKey(EarphoneKey key) {
            if (rightKey == null) {
                rightKey = new ArrayList<>();
            }
            rightKey.add(key);
        }

        private void addRightCallKey(String key, String val) {
            if (rightCallKey == null) {
                rightCallKey = new HashMap<>();
            }
            rightCallKey.put(key, val);
        }

        private void addLeftCallKey(String key, String val) {
            if (leftCallKey == null) {
                leftCallKey = new HashMap<>();
            }
            leftCallKey.put(key, val);
        }

        private void addLeftKey(EarphoneKey key) {
            if (leftKey == null) {
                leftKey = new ArrayList<>();
            }
            leftKey.add(key);
        }

        public String getLeftImgUrl() {
            return leftImgUrl;
        }

        public void setLeftImgUrl(String leftImgUrl) {
            this.leftImgUrl = leftImgUrl;
        }

        public String getRightImgUrl() {
            return rightImgUrl;
        }

        public void setRightImgUrl(String rightImgUrl) {
            this.rightImgUrl = rightImgUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public ArrayList<EarphoneKey> getLeftKey() {
            return leftKey;
        }

        public void setLeftKey(ArrayList<EarphoneKey> leftKey) {
            this.leftKey = leftKey;
        }

        public ArrayList<EarphoneKey> getRightKey() {
            return rightKey;
        }

        public void setRightKey(ArrayList<EarphoneKey> rightKey) {
            this.rightKey = rightKey;
        }

        public HashMap<String, String> getLeftCallKey() {
            return leftCallKey;
        }

        public HashMap<String, String> getRightCallKey() {
            return rightCallKey;
        }
    }

    /**
     * EQ 设置布局
     */
    public static class EQLayoutModel extends LitePalSupport implements Serializable {

        //基本信息
        private String name;
        private String info;
        private int count;
        private int maxDB;
        private int minDB;
        private String uuidString;
        /**
         * Not read from JSON; it stays 0 until setCurrentUse is called.
         */
        private int currentUse;

        private ArrayList<String> xFregString;
        private ArrayList<SysEQSeted> sysEQs;

        public EQLayoutModel() {
        }

        /**
         * Reads an EQ section. A null argument returns a model whose fields are all null,
         * including both lists.
         */
        public static EQLayoutModel getModelFromJson(JSONObject obJ) {
            EQLayoutModel m = new EQLayoutModel();
            if (obJ != null) {
                m.setName(obJ.optString("name"));
                m.setInfo(obJ.optString("info"));
                // Each missing numeric key yields 0, so a section without "maxdb" and "mindb" has
                // a range of 0 to 0.
                m.setCount(obJ.optInt("count"));
                m.setMaxDB(obJ.optInt("maxdb"));
                m.setMinDB(obJ.optInt("mindb"));
                m.setUuidString(obJ.optString("character"));

                m.setxFregString(new ArrayList<>());
                // Frequencies arrive as one comma-separated string. Example: "31,62,125" gives
                // three labels. A missing "freq" becomes "", and splitting "" gives one empty
                // label, so the list holds [""]. String.split drops trailing empty parts, so
                // "31,62," gives two labels.
                String freqStr = obJ.optString("freq");
                String[] freqs = freqStr.split(",");
                if (freqs != null && freqs.length > 0) {
                    for (String freq : freqs) {
                        m.getxFregString().add(freq);
                    }
                }

                // Each preset gets a 1-based number from its raw position i + 1. Non-object
                // entries are skipped but still use up a number: [obj, "x", obj] gives presets 1
                // and 3.
                m.setSysEQs(new ArrayList<>());
                JSONArray array = obJ.optJSONArray("sys_eq");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objEQ = array.optJSONObject(i);
                        if (objEQ != null) {
                            SysEQSeted seted = new SysEQSeted(i + 1, objEQ);
                            m.getSysEQs().add(seted);
                        }
                    }
                }

            }
            return m;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getMaxDB() {
            return maxDB;
        }

        public void setMaxDB(int maxDB) {
            this.maxDB = maxDB;
        }

        public int getMinDB() {
            return minDB;
        }

        public void setMinDB(int minDB) {
            this.minDB = minDB;
        }

        public String getUuidString() {
            return uuidString;
        }

        public void setUuidString(String uuidString) {
            this.uuidString = uuidString;
        }

        public int getCurrentUse() {
            return currentUse;
        }

        public void setCurrentUse(int currentUse) {
            this.currentUse = currentUse;
        }

        public ArrayList<String> getxFregString() {
            return xFregString;
        }

        public void setxFregString(ArrayList<String> xFregString) {
            this.xFregString = xFregString;
        }

        public ArrayList<SysEQSeted> getSysEQs() {
            return sysEQs;
        }

        public void setSysEQs(ArrayList<SysEQSeted> sysEQs) {
            this.sysEQs = sysEQs;
        }
    }


    /**
     * Voice-prompt section: name, info, a background image and an icon, all copied as strings.
     */
    public static class VoiceLayoutModel extends LitePalSupport implements Serializable {
        private String name;
        private String info;
        private String backgroundImg;
        private String icon;

        public VoiceLayoutModel() {
        }

        /**
         * optString turns each missing key into "". Only a null argument leaves the fields null.
         */
        public VoiceLayoutModel(JSONObject obj) {
            if (obj != null) {
                name = obj.optString("name");
                info = obj.optString("info");
                backgroundImg = obj.optString("background");
                icon = obj.optString("icon");
            }
        }

        public String getBackgroundImg() {
            return backgroundImg;
        }

        public void setBackgroundImg(String backgroundImg) {
            this.backgroundImg = backgroundImg;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }


    /**
     * ANC 布局
     */
    public static class ANCItemModel implements Serializable {
        private String name;
        private int ancID;
        private String defaultImgUrl;
        private String checkImgUrl;

        public ANCItemModel() {
        }

        public ANCItemModel(JSONObject object) {
            if (object != null) {
                name = object.optString("name");
                ancID = object.optInt("cmdid");
                defaultImgUrl = object.optString("img");
                checkImgUrl = object.optString("imgcheck");
            }
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAncID() {
            return ancID;
        }

        public void setAncID(int ancID) {
            this.ancID = ancID;
        }

        public String getDefaultImgUrl() {
            return defaultImgUrl == null ? "" : defaultImgUrl;
        }

        public void setDefaultImgUrl(String defaultImgUrl) {
            this.defaultImgUrl = defaultImgUrl;
        }

        public String getCheckImgUrl() {
            return checkImgUrl == null ? "" : checkImgUrl;
        }

        public void setCheckImgUrl(String checkImgUrl) {
            this.checkImgUrl = checkImgUrl;
        }
    }

    /**
     * ANC section: name, info, a background image and the list of modes built from the "modes"
     * array.
     */
    public static class ANCLayoutModel extends LitePalSupport implements Serializable {
        private String name;
        private String info;
        private String backgroundImg;
        private ArrayList<ANCItemModel> ancItems;

        public ANCLayoutModel() {
        }

        public ANCLayoutModel(JSONObject object) {
            if (object != null) {
                name = object.optString("name");
                info = object.optString("info");
                backgroundImg = object.optString("background");

                // The list is created only for a non-null argument. With a null argument
                // getAncItems returns null; with a missing "modes" array it returns an empty list.
                // Non-object entries in "modes" are skipped.
                ancItems = new ArrayList<>();
                JSONArray arrayAnc = object.optJSONArray("modes");
                if (arrayAnc != null) {
                    for (int i = 0; i < arrayAnc.length(); i++) {
                        JSONObject objAnc = arrayAnc.optJSONObject(i);
                        if (objAnc != null) {
                            ANCItemModel ancItem = new ANCItemModel(objAnc);
                            ancItems.add(ancItem);
                        }
                    }
                }
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public ArrayList<ANCItemModel> getAncItems() {
            return ancItems;
        }

        public void setAncItems(ArrayList<ANCItemModel> ancItems) {
            this.ancItems = ancItems;
        }
    }


    /**
     * Find-earphone section, holding only a name and info text. getName turns null into "", but
     * getInfo can return null.
     */
    public static class FindLayoutModel implements Serializable {
        private String name;
        private String info;

        public FindLayoutModel(JSONObject object) {
            if (object != null) {
                name = object.optString("name");
                info = object.optString("info");
            }
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * Firmware and hardware info section. The "index" key defaults to 0 when absent, and getInfo
     * turns null into "".
     */
    public static class InfoLayoutModel implements Serializable {
        private int infoIndex;
        private String info;

        public InfoLayoutModel(JSONObject object) {
            if (object != null) {
                infoIndex = object.optInt("index");
                info = object.optString("info");
            }
        }

        public int getInfoIndex() {
            return infoIndex;
        }

        public void setInfoIndex(int infoIndex) {
            this.infoIndex = infoIndex;
        }

        public String getInfo() {
            return info == null ? "" : info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * 其他项
     */

    public static class CommonKeyValue extends LitePalSupport implements Serializable {
        private String name;
        private byte[] cmdBytes;
        private boolean boolValue;

        public CommonKeyValue() {
        }

        /**
         * A null argument leaves the name and bytes null and the flag false. OtherItemModel adds
         * such an entry anyway.
         */
        public CommonKeyValue(JSONObject object) {
            if (object != null) {
                name = object.optString("name");
                cmdBytes = ByteUtils.stringToBytes(object.optString("cmd"));
                boolValue = object.optBoolean("boolVal");
            }
        }

        public boolean isBoolValue() {
            return boolValue;
        }

        public void setBoolValue(boolean boolValue) {
            this.boolValue = boolValue;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the byte array built from the command string, or null if nothing has set it.
         */
        public byte[] getCmdString() {
            return cmdBytes;
        }

        /**
         * A null or empty string sets the bytes to null without calling ByteUtils. Any other
         * string is converted.
         */
        public void setCmdString(String cmdString) {
            if (cmdString != null && !cmdString.isEmpty()) {
                this.cmdBytes = ByteUtils.stringToBytes(cmdString);
            } else {
                this.cmdBytes = null;
            }
        }
    }

    /**
     * An entry in the "other settings" list: title, type, jump flag, command ID and bytes, UUID
     * string, a numeric "manufacturers" value, a message, and its on/off sub-options.
     */
    public static class OtherItemModel extends LitePalSupport implements Serializable {
        private String title;
        private int type;
        private int jumpFlag;
        private int cmdID;
        private byte[] cmdString;
        private String uuidString;
        private int manufacturers;
        private String msg;
        /**
         * Package-private, unlike the other fields; within this file it is read by the
         * constructor's type 200 rule.
         */
        ArrayList<CommonKeyValue> subItems;

        public OtherItemModel() {

        }

        /**
         * A null argument leaves every field at its default, including a null subItems list.
         */
        public OtherItemModel(JSONObject object) {
            if (object != null) {
                title = object.optString("title");
                type = object.optInt("type");
                jumpFlag = object.optInt("jump");
                cmdID = object.optInt("cmdid");
                uuidString = object.optString("character");
                manufacturers = object.optInt("manufacturers");
                cmdString = ByteUtils.stringToBytes(object.optString("cmd"));
                msg = object.optString("msg");

                // The sub-items are built before the default command-ID switch because the type
                // 200 rule looks at them. Reordering these steps would make that rule see an empty
                // list.
                subItems = new ArrayList<>();
                JSONArray items = object.optJSONArray("sub_items");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        CommonKeyValue item = new CommonKeyValue(items.optJSONObject(i));
                        subItems.add(item);
                    }
                }
                // default command ID by item type when none is given
                if (cmdID == 0) {
                    // Applies only when "cmdid" was absent or 0. Example: a type 201 item with no
                    // cmdid gets 6. A type 203 item gets 16. Other types keep 0.
                    switch (type) {
                        case 202:
                            cmdID = 10;
                            break;
                        case 201:
                            cmdID = 6;
                            break;
                        case 203:
                            cmdID = 16;
                            break;
                        case 200:
                            if (UUID_FUNCTION_V1.equalsIgnoreCase(uuidString)) {
                                // Needs the item's character to match UUID_FUNCTION_V1 ignoring
                                // case, exactly two sub-items, and a first sub-item whose command
                                // bytes start with 0x01. Only then is the ID 6; in every other
                                // case it stays 0.
                                byte[] firstCmd = subItems.size() == 2 ? subItems.get(0).cmdBytes : null;
                                if (firstCmd != null && firstCmd.length > 0 && firstCmd[0] == 0x01) {
                                    cmdID = 6;
                                }
                            }
                            break;
                    }
                }
            }
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getJumpFlag() {
            return jumpFlag;
        }

        public void setJumpFlag(int jumpFlag) {
            this.jumpFlag = jumpFlag;
        }

        public int getCmdID() {
            return cmdID;
        }

        public void setCmdID(int cmdID) {
            this.cmdID = cmdID;
        }

        public String getUuidString() {
            return uuidString;
        }

        public void setUuidString(String uuidString) {
            this.uuidString = uuidString;
        }

        public ArrayList<CommonKeyValue> getSubItems() {
            return subItems;
        }

        public void setSubItems(ArrayList<CommonKeyValue> subItems) {
            this.subItems = subItems;
        }

        public int getManufacturers() {
            return manufacturers;
        }

        public void setManufacturers(int manufacturers) {
            this.manufacturers = manufacturers;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public byte[] getCmdString() {
            return cmdString;
        }

        public void setCmdString(byte[] cmdString) {
            this.cmdString = cmdString;
        }
    }

    /**
     * Volume section. It has no JSON constructor, so its fields are set only through the setters.
     */
    public static class VolumeLayoutModel extends LitePalSupport implements Serializable {
        private String name;
        private String info;
        private boolean isDisplay;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public boolean isDisplay() {
            return isDisplay;
        }

        public void setDisplay(boolean display) {
            isDisplay = display;
        }
    }

    /**
     * 功能实体对象
     */

    public static class FunBean extends LitePalSupport implements Serializable {
        private int cmdID;
        private byte[] cmdBytes;
        private String cmdName;

        public int getCmdID() {
            return cmdID;
        }

        public void setCmdID(int cmdID) {
            this.cmdID = cmdID;
        }

        public byte[] getCmdBytes() {
            return cmdBytes;
        }

        public void setCmdBytes(byte[] cmdBytes) {
            this.cmdBytes = cmdBytes;
        }

        public String getCmdName() {
            return cmdName;
        }

        public void setCmdName(String cmdName) {
            this.cmdName = cmdName;
        }
    }
}
