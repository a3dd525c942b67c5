/*
 * Lists earphone models from a bundled JSON catalog and turns Bluetooth LE scan results into
 * recognised devices shown in a header above the grid. onCreate loads the raw catalog once into
 * allEarphones and into a title-deduplicated listData that the adapter renders. The search box
 * rebuilds listData from substring matches through reShowDevices and getJsons. Tapping a model
 * forwards its fields, plus its exact-title catalog entries as JSON text, to AddEarphoneActivity.
 * Scan results arrive as EventBus messages on the main thread, are matched to a catalog entry by
 * vendor ID and handed to SearchHeaderView; both flows read allEarphones, so they depend on
 * loadListData having run in onCreate.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.ListEarphoneAdapter;
import com.renmeza.earphonesetup.manager.ClassisBluetoothManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.view.HeaderGridView;
import com.renmeza.earphonesetup.view.SearchHeaderView;
import com.renmeza.qcylibrary.utils.ByteUtils;
import com.renmeza.utils.FileUtils;
import com.renmeza.utils.LocationPermissionChecker;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity {
    private EditText searchEditView;

    private HeaderGridView gridView;
    /**
     * Grid rows, one map per distinct title. The adapter was given this same list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private CopyOnWriteArrayList<HashMap<String, Object>> listData;
    private ListEarphoneAdapter adapter;

    private String searchString;
    /**
     * The full catalog array from the raw resource. It stays null if the file has no "earphones"
     * array, and in that case scan events are ignored.
     */
    private JSONArray allEarphones;
    private SearchHeaderView searchHeaderView;

    public void backClick(View view) {
        onBackPressed();
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEditView = (EditText) findViewById(R.id.search_editview);
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // An Enter key event or an IME action (null event) runs the search, then the
                // keyboard is hidden. Returning false lets default editor handling continue.
                if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchString = view.getText().toString();
                    reShowDevices(searchString);
                }
                hideInputMethod(view);
                return false;
            }
        });

        gridView = (HeaderGridView) findViewById(R.id.gridview);
        // The header view holds devices found by scanning, and the catalog rows follow it in the
        // grid.
        searchHeaderView = new SearchHeaderView(this);
        gridView.addHeaderView(searchHeaderView);
        listData = new CopyOnWriteArrayList<>();
        adapter = new ListEarphoneAdapter(this, listData, R.layout.item_addlist_earphone, new String[] { "title" },
            new int[] { R.id.item_title });
        gridView.setAdapter(adapter);
        // listData is filled after setAdapter but before the first layout pass, so no
        // notifyDataSetChanged call is needed here.
        loadListData();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first three positions belong to the header row
                if (position > 2) {
                    Intent intent = new Intent(AddDeviceActivity.this, AddEarphoneActivity.class);
                    // position - 3 maps a grid position to its listData row. For example, position
                    // 3 is row 0.
                    intent.putExtra("step", (String) listData.get(position - 3).get("step"));
                    intent.putExtra("title", (String) listData.get(position - 3).get("title"));
                    intent.putExtra("animationName", (String) listData.get(position - 3).get("animationName"));
                    // vendorID and flageID were stored as boxed Integers, so the int casts unbox
                    // them.
                    intent.putExtra("vendorID", (int) listData.get(position - 3).get("vendorID"));
                    intent.putExtra("flageID", (int) listData.get(position - 3).get("flageID"));
                    intent.putExtra("imgurl", (String) listData.get(position - 3).get("icon"));
                    intent.putExtra("controlFile", (String) listData.get(position - 3).get("controlFile"));
                    // Passes every catalog entry whose title equals this one exactly, serialized
                    // as a JSON array string.
                    intent.putExtra("earphones", getJsons((String) listData.get(position - 3).get("title"), true).toString());
                    AddDeviceActivity.this.startActivity(intent);
                }
            }
        });

        // The location permission is checked once here. The final flag is captured by the dialog
        // callback, so it is not rechecked after Bluetooth is switched on.
        final boolean isGPS = LocationPermissionChecker.checkLocationPermission(AddDeviceActivity.this);
        // With Bluetooth off, the user is asked to enable it, and location is requested only after
        // OK; Cancel does neither. With Bluetooth on, only a missing location permission is
        // requested.
        if (!ClassisBluetoothManager.getInstance().isBluetoothEnable()) {
            DialogUtilsV2.createMessageDialog(this, getString(R.string.common_openbluetooth),
                getString(R.string.common_openbluetooth_tip), getString(R.string.button_ok), getString(R.string.dialog_cancel),
                new DialogUtilsV2.CommonDialogListener() {
                    @Override public boolean onOk() {
                        ClassisBluetoothManager.getInstance().openBluetooth();
                        if (!isGPS) {
                            LocationPermissionChecker.askForLocationPermission(mContext);
                        }
                        return true;
                    }

                    @Override public boolean onCancel() {
                        return true;
                    }
                }).show();
        } else if (!isGPS) {
            LocationPermissionChecker.askForLocationPermission(mContext);
        }
    }

    /**
     * Rebuilds listData from catalog titles that contain the query. The query is upper-cased and
     * String.contains is case-sensitive, so "t5" becomes "T5" and matches only titles that contain
     * "T5" as written. An empty query matches every title.
     */
    private void reShowDevices(String title) {
        title = title.toUpperCase();
        JSONArray searchJsons = getJsons(title, false);
        try {
            // Because the list is cleared first, hasExist drops only duplicate titles within these
            // results. If allEarphones is null, getJsons throws NullPointerException; it is caught
            // after the clear, so the grid is not refreshed.
            listData.clear();
            for (int i = 0; i < searchJsons.length(); i++) {
                if (!hasExist(searchJsons.getJSONObject(i))) {
                    HashMap<String, Object> temp = new HashMap<>();
                    temp.put("title", searchJsons.getJSONObject(i).optString("title"));
                    temp.put("info", searchJsons.getJSONObject(i).optString("info"));
                    temp.put("step", searchJsons.getJSONObject(i).optString("step"));
                    temp.put("icon", searchJsons.getJSONObject(i).optString("icon"));
                    temp.put("isNew", searchJsons.getJSONObject(i).optBoolean("new"));
                    temp.put("isHot", searchJsons.getJSONObject(i).optBoolean("hot"));
                    // getJsons stored vendorID as a string, and optInt converts it back to an int,
                    // giving 0 if it cannot be parsed.
                    temp.put("vendorID", searchJsons.getJSONObject(i).optInt("vendorID"));
                    temp.put("flageID", searchJsons.getJSONObject(i).optInt("flageID"));
                    temp.put("animationName", searchJsons.getJSONObject(i).optString("animifile"));
                    temp.put("controlFile", searchJsons.getJSONObject(i).optString("controlFile"));
                    listData.add(temp);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the catalog once and copies each first-seen title into listData. allEarphones keeps
     * the raw array for search, clicks and scan matching.
     */
    private void loadListData() {
        InputStream in_s = getResources().openRawResource(R.raw.qcy_earphone);
        JSONObject jsonObject = FileUtils.INSTANCE.readJsonFromInputStream(in_s);
        JSONArray jsonArray = jsonObject.optJSONArray("earphones");
        allEarphones = jsonArray;

        // A missing "earphones" array leaves jsonArray null. The loop then throws
        // NullPointerException, which is caught, leaving the grid empty.
        try {
            listData.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A later entry with a title already listed is skipped, so the first one in file
                // order wins.
                if (!hasExist(jsonArray.getJSONObject(i))) {
                    HashMap<String, Object> temp = new HashMap<>();
                    temp.put("title", jsonArray.getJSONObject(i).optString("title"));
                    temp.put("info", jsonArray.getJSONObject(i).optString("info"));
                    temp.put("step", jsonArray.getJSONObject(i).optString("step"));
                    temp.put("icon", jsonArray.getJSONObject(i).optString("icon"));
                    temp.put("isNew", jsonArray.getJSONObject(i).optBoolean("new"));
                    temp.put("isHot", jsonArray.getJSONObject(i).optBoolean("hot"));
                    temp.put("vendorID", jsonArray.getJSONObject(i).optInt("vendorID"));
                    temp.put("flageID", jsonArray.getJSONObject(i).optInt("flageID"));
                    temp.put("animationName", jsonArray.getJSONObject(i).optString("animifile"));
                    temp.put("controlFile", jsonArray.getJSONObject(i).optString("controlFile"));
                    listData.add(temp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares titles only. If an entry has no string title, getString throws inside the try; the
     * exception is logged and the scan goes on, so the method returns false for that entry.
     */
    private boolean hasExist(JSONObject jsonObject) {
        for (HashMap<String, Object> map : listData) {
            String title = (String) map.get("title");
            try {
                if (title.equals(jsonObject.getString("title"))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override protected void onResume() {
        super.onResume();
        windowNoShow = true;
    }

    @Override protected void onPause() {
        super.onPause();
        Log.e("AddDeviceActivity", "AddDeviceActivity pause");
    }

    @Override public int getLayoutID() {
        return R.layout.activity_adddevice;
    }

    /**
     * The event is delivered on the main thread, so the header view and the adapter can be updated
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventBusMessage message) {
        if (message.getCode() == EventBusMessage.EVENT_QCYBLE_FOUND) {
            // For found-device events, the message text is the BLE MAC, the value is the RSSI and
            // the object is the raw advertisement bytes.
            String bleMac = message.getMessage();
            final long rssi = message.getValue();
            byte[] beaconBytes_bugly = (byte[]) message.getObj();

            // Events that arrive before the catalog is loaded, or after it failed to load, are
            // dropped without logging.
            if (allEarphones == null) {
                return;
            }
            Devicebind devicebind = new Devicebind(beaconBytes_bugly);
            // Every parsed record gets the same fixed company ID, plus the MAC taken from the
            // event.
            devicebind.setCompantID(21036);
            devicebind.setBleMac(bleMac);

            /**
             * get earphone info & set devicebind ;
             */
            boolean isDifferent = searchHeaderView.checkList(devicebind);
            // Catalog matching happens only when checkList returns false.
            if (!isDifferent) {
                int advVendorID = devicebind.getVendorIdInt();
                // These two vendor IDs are logged and dropped before matching, so the scan log
                // line at the end is skipped for them as well.
                if (advVendorID == 19750 || advVendorID == 19753) {
                    Log.e("DisplayService", "advVendorID " + advVendorID);
                    return;
                }
                JSONObject jsonObject = null;
                // Takes the first catalog entry whose integer vendorID equals the advertised one.
                // An entry lacking an integer flageID or vendorID makes getInt throw, and that
                // entry is logged and skipped.
                for (int i = 0; i < allEarphones.length(); i++) {
                    try {
                        JSONObject jsonObject1 = allEarphones.getJSONObject(i);
                        jsonObject1.getInt("flageID");
                        int vendorID = jsonObject1.getInt("vendorID");
                        if (vendorID == advVendorID) {
                            jsonObject = jsonObject1;
                            break;
                        }
                    } catch (Exception e) {
                        Log.e("DisplayService", "解析JSON错误。");
                    }
                }

                // With no match the device is not added to the header, but the event is still
                // logged below.
                if (jsonObject != null) {
                    try {
                        // hasSwitch, title, controlFile, animifile, icon, animationImgZip and step
                        // must all be present. The first missing key throws JSONException and the
                        // device is not added. A missing step is only found after the download has
                        // already been requested.
                        jsonObject.getInt("hasSwitch");
                        devicebind.setName(jsonObject.getString("title"));
                        devicebind.setControlPanPath(jsonObject.getString("controlFile"));
                        devicebind.setAnimationName(jsonObject.getString("animifile"));
                        devicebind.setIcon(jsonObject.getString("icon"));
                        //下载
                        MyApplication.downLoadOfflineCache(jsonObject.getString("animationImgZip"), devicebind.getAnimationName());
                        if (jsonObject.has("leftImg")) {
                            jsonObject.getString("leftImg");
                        }
                        if (jsonObject.has("rightImg")) {
                            jsonObject.getString("rightImg");
                        }
                        if (jsonObject.has("boxImg")) {
                            jsonObject.getString("boxImg");
                        }
                        if (jsonObject.has("animation")) {
                            jsonObject.getString("animation");
                        }
                        // The header receives the bound device and its catalog step string, and
                        // then the adapter is notified so the grid redraws.
                        searchHeaderView.addDeviceInfo(devicebind, jsonObject.getString("step"));
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // ByteUtils renders the beacon bytes as hex for the log.
            Log.e("AddDeviceActivity",
                "mac=" + bleMac + "; rssi=" + rssi + ";beaconByte=" + ByteUtils.byte2Hex(beaconBytes_bugly));
        }
    }

    /**
     * Builds a new JSONArray of trimmed copies of catalog entries. With acc true it keeps titles
     * equal to str, and with acc false it keeps titles containing str. Entries without a title
     * throw and are skipped. vendorID is copied as a string, and animifile is stored under both
     * animifile and animationName.
     */
    private JSONArray getJsons(String str, boolean acc) {
        JSONArray targetJson = new JSONArray();
        for (int i = 0; i < allEarphones.length(); i++) {
            try {
                JSONObject outJson = allEarphones.getJSONObject(i);
                if ((acc && str.equals(outJson.getString("title"))) || (!acc && outJson.getString("title").contains(str))) {
                    JSONObject temp = new JSONObject();
                    temp.put("title", outJson.optString("title"));
                    temp.put("vendorID", outJson.optString("vendorID"));
                    temp.put("animifile", outJson.optString("animifile"));
                    temp.put("flageID", outJson.optInt("flageID"));
                    temp.put("hasSwitch", outJson.optInt("hasSwitch"));
                    temp.put("animationName", outJson.optString("animifile"));
                    temp.put("icon", outJson.optString("icon"));
                    temp.put("info", outJson.optString("info"));
                    temp.put("step", outJson.optString("step"));
                    temp.put("controlFile", outJson.optString("controlFile"));
                    temp.put("new", outJson.optBoolean("new"));
                    temp.put("hot", outJson.optBoolean("hot"));
                    targetJson.put(temp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return targetJson;
    }
}
