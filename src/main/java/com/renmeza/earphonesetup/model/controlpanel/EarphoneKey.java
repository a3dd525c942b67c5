package com.renmeza.earphonesetup.model.controlpanel;

import com.renmeza.earphonesetup.model.ControlerPanl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One configurable earphone key: its name, side (1 left, 2 right), the characteristic it is
 * written to, the event ID the device reports it under, and the functions to choose from, with
 * curSelect the list position in use (-1 for none).
 */
public class EarphoneKey implements Serializable {
    private String name;
    private int side;
    private String uuidString;
    private int eventID;
    private int defaultSetting;
    private int curSelect = -1;
    private ArrayList<ControlerPanl.FunBean> selectFunList;

    public EarphoneKey() {
    }

    /**
     * V1 click object: "name", "character" (the key's own characteristic, 00000001 to 00000006),
     * "defaultFun" and "list" of {"name", "cmd"}. The event ID is "eventID" when given, else the
     * characteristic's number, which is the key the V1 reads report under. Each function is sent
     * as its one command byte.
     */
    public EarphoneKey(int side, JSONObject object) {
        this.side = side;
        if (object == null) {
            return;
        }
        name = object.optString("name");
        uuidString = object.optString("character");
        int uuidNumber = 0;
        if (uuidString.length() >= 8) {
            try {
                uuidNumber = Integer.parseInt(uuidString.substring(0, 8), 16);
            } catch (NumberFormatException e) {
                uuidNumber = 0;
            }
        }
        eventID = object.optInt("eventID", uuidNumber);
        defaultSetting = object.optInt("defaultFun");
        JSONArray funArray = object.optJSONArray("list");
        if (funArray != null) {
            for (int k = 0; k < funArray.length(); k++) {
                JSONObject objFun = funArray.optJSONObject(k);
                if (objFun != null) {
                    ControlerPanl.FunBean f = new ControlerPanl.FunBean();
                    f.setCmdName(objFun.optString("name"));
                    f.setCmdID(objFun.optInt("cmd"));
                    f.setCmdBytes(new byte[]{(byte) f.getCmdID()});
                    if (defaultSetting == f.getCmdID()) {
                        curSelect = getSelectFunList().size();
                    }
                    getSelectFunList().add(f);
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

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public String getUuidString() {
        return uuidString;
    }

    public void setUuidString(String uuidString) {
        this.uuidString = uuidString;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public int getDefaultSetting() {
        return defaultSetting;
    }

    public void setDefaultSetting(int defaultSetting) {
        this.defaultSetting = defaultSetting;
    }

    public int getCurSelect() {
        return curSelect;
    }

    public void setCurSelect(int curSelect) {
        this.curSelect = curSelect;
    }

    /**
     * Created on first use, so callers can add to it directly.
     */
    public ArrayList<ControlerPanl.FunBean> getSelectFunList() {
        if (selectFunList == null) {
            selectFunList = new ArrayList<>();
        }
        return selectFunList;
    }

    /**
     * Name of the function in use, or "--" when curSelect is outside the list.
     */
    public String getCurSetString() {
        if (curSelect >= 0 && curSelect < getSelectFunList().size()) {
            return getSelectFunList().get(curSelect).getCmdName();
        }
        return "--";
    }
}
