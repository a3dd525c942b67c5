/*
 * Lists the bundled earphone catalog so that a chosen model opens in ControlPanelVirtualActivity.
 * onCreate loads the raw JSON into allEarphones and into a title-deduplicated listData that the
 * adapter renders. The search box rebuilds listData from substring matches through reShowDevices
 * and getJsons, both of which read allEarphones. The grid has no header view, so a grid position
 * is used directly as a listData index.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.ListEarphoneAdapter;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ui.device.ControlPanelVirtualActivity;
import com.renmeza.earphonesetup.view.HeaderGridView;
import com.renmeza.utils.FileUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceVirtualActivity extends BaseActivity {
    private EditText searchEditView;
    private HeaderGridView gridView;
    /**
     * Grid rows, one map per distinct title. The list is shared with the adapter, so it is cleared
     * and refilled in place.
     */
    private CopyOnWriteArrayList<HashMap<String, Object>> listData;
    private ListEarphoneAdapter adapter;
    private String searchString;
    /**
     * The raw catalog array; search reads it through getJsons.
     */
    private JSONArray allEarphones;

    public void backClick(View view) {
        onBackPressed();
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEditView = (EditText) findViewById(R.id.search_editview);
        searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // An Enter key event or an IME action (null event) runs the search, then the
                // keyboard is hidden. Returning false keeps default editor handling.
                if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchString = view.getText().toString();
                    reShowDevices(searchString);
                }
                hideInputMethod(view);
                return false;
            }
        });
        gridView = (HeaderGridView) findViewById(R.id.gridview);
        listData = new CopyOnWriteArrayList<>();
        adapter =
            new ListEarphoneAdapter(this, listData, R.layout.item_addlist_earphone, new String[] { "title" }, new int[] { R.id.item_title });
        gridView.setAdapter(adapter);
        // The list is filled before the first layout pass, so no notify call is needed here.
        loadListData();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the title, vendorID, flageID and icon URL are passed on. The position
                // indexes listData directly because nothing is added ahead of the rows.
                Intent intent = new Intent(AddDeviceVirtualActivity.this, ControlPanelVirtualActivity.class);
                intent.putExtra("title", (String) listData.get(position).get("title"));
                intent.putExtra("vendorID", (int) listData.get(position).get("vendorID"));
                intent.putExtra("flageID", (int) listData.get(position).get("flageID"));
                intent.putExtra("imgurl", (String) listData.get(position).get("icon"));
                AddDeviceVirtualActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Upper-cases the query and keeps catalog entries whose title contains it as written; for
     * example, "t5" becomes "T5". An empty query matches every title. A null catalog makes
     * getJsons throw NullPointerException, which is caught after the list was already cleared.
     */
    private void reShowDevices(String title) {
        title = title.toUpperCase();
        JSONArray searchJsons = getJsons(title, false);
        try {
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
                    // getJsons copied vendorID as a string, and optInt converts it back, giving 0
                    // if it cannot be parsed.
                    temp.put("vendorID", searchJsons.getJSONObject(i).optInt("vendorID"));
                    temp.put("flageID", searchJsons.getJSONObject(i).optInt("flageID"));
                    temp.put("animationName", searchJsons.getJSONObject(i).optString("animifile"));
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
     * Reads the catalog once. The first entry for each title goes into listData, and allEarphones
     * keeps the full array. A missing "earphones" array makes the loop throw NullPointerException,
     * which is caught, leaving the grid empty.
     */
    private void loadListData() {
        InputStream in_s = getResources().openRawResource(R.raw.qcy_earphone);
        JSONObject jsonObject = FileUtils.INSTANCE.readJsonFromInputStream(in_s);
        JSONArray jsonArray = jsonObject.optJSONArray("earphones");
        allEarphones = jsonArray;

        try {
            listData.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A duplicate title later in the file is skipped, so the earliest entry is shown.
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
     * Matches on title only. If an entry's title cannot be read as a string, the exception is
     * logged and the entry counts as not present.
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

    /**
     * With acc true it selects exact title matches, and with acc false substring matches. Each
     * match is copied with a subset of fields, with animifile also stored as animationName and
     * vendorID kept as a string. Entries without a title throw and are skipped.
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

    @Override public int getLayoutID() {
        return R.layout.activity_adddevice;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventBusMessage message) {

    }
}
