/*
 * Edits the signed-in user's profile. onCreate loads a province/city list from the asset
 * prov-county.json with Gson, fills the fields from UserManager's UserInfo, and hides the province
 * and city rows unless the device language is "zh". provinceList, the provinces name array and
 * cityList are shared by the two pickers: choosing a province rebuilds cityList, and the city
 * picker then offers it. saveAction writes the fields back into the same UserInfo object, sends it
 * through HTTPApi.changeUserInfo, and stores it as JSON under "UserInfo" on success.
 * deleteUserAction asks for confirmation, calls HTTPApi.deletUser, clears the stored token, user
 * info and ID, and then opens LoginActivity.
 */
package com.renmeza.earphonesetup.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.Province;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.ui.user.LoginActivity;
import com.renmeza.earphonesetup.utils.DialogUtils;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.utils.FileStorageHelper;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.manager.ToastManager;
import com.renmeza.utils.SPManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    private EditText nickeName, realName, addressName;
    private TextView phoneName, birthText, provinceText, cityText;
    private UserInfo userInfo;
    private RadioGroup radioGroup;
    private RadioButton boyRadio, girlRadio, defaultRadio;
    /**
     * Holds province names in the same index order as provinceList, so a picker index can be used
     * on both.
     */
    String[] provinces;
    /**
     * Names of the cities of the province currently chosen. It stays null until the saved province
     * matches a name or a province is picked.
     */
    String[] cityList;
    List<Province> provinceList;
    private LinearLayout provinceLayout, cityLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String jsonString = getJson("prov-county.json", this);
        // The anonymous TypeToken subclass keeps the generic List<Province> type, so Gson builds
        // Province objects rather than generic maps.
        Type goodType = new TypeToken<List<Province>>() {
        }.getType();
        Gson gson = new Gson();
        provinceList = gson.fromJson(jsonString, goodType);// json转对象
        userInfo = UserManager.getInstance().getUserInfo();
        nickeName = (EditText) findViewById(R.id.nickename_edit);
        realName = (EditText) findViewById(R.id.realname_edit);
        phoneName = (TextView) findViewById(R.id.phone_edit);
        addressName = (EditText) findViewById(R.id.address_edit);
        radioGroup = (RadioGroup) findViewById(R.id.sex_group);
        boyRadio = (RadioButton) findViewById(R.id.sex_boy);
        girlRadio = (RadioButton) findViewById(R.id.sex_girl);
        defaultRadio = (RadioButton) findViewById(R.id.sex_default);

        birthText = (TextView) findViewById(R.id.birth_text);
        provinceText = (TextView) findViewById(R.id.province_text);
        cityText = (TextView) findViewById(R.id.city_text);
        provinceLayout = (LinearLayout) findViewById(R.id.province_layout);
        cityLayout = (LinearLayout) findViewById(R.id.city_layout);
        // Only the language code is compared; any language other than "zh" hides both rows. Their
        // text views are still filled and saved.
        if (!Locale.getDefault().getLanguage().equals("zh")) {
            provinceLayout.setVisibility(View.GONE);
            cityLayout.setVisibility(View.GONE);
        }
        nickeName.setText(userInfo.getNickeName());
        realName.setText(userInfo.getRealName());
        phoneName.setText(userInfo.getPhone());
        addressName.setText(userInfo.getAddress());
        String sex = userInfo.getGender();
        // If the gender string is null or non-numeric, parsing fails and sexTag stays 0, so the
        // default button is checked. Values other than 0, 1 or 2 leave every button unchecked.
        int sexTag = 0;
        try {
            sexTag = Integer.parseInt(sex);
        } catch (Exception e) {

        }
        if (sexTag == 0) {
            defaultRadio.setChecked(true);
        } else if (sexTag == 1) {
            boyRadio.setChecked(true);
        } else if (sexTag == 2) {
            girlRadio.setChecked(true);
        }
        // The birth date is kept in the remarks field. onBirthAction writes it into birthText, and
        // saveAction stores it back.
        birthText.setText(userInfo.getRemarks());
        provinceText.setText(userInfo.getProvince());
        cityText.setText(userInfo.getCity());
        addressName.setText(userInfo.getAddress());
        provinces = new String[provinceList.size()];
        // This single pass fills the provinces array and, when a name matches the saved province,
        // builds cityList from that province's cities.
        for (int i = 0; i < provinces.length; i++) {
            provinces[i] = provinceList.get(i).name;
            if (userInfo.getProvince().equals(provinces[i])) {
                Province.City[] cities = provinceList.get(i).city;
                cityList = new String[cities.length];
                for (int j = 0; j < cityList.length; j++) {
                    cityList[j] = cities[j].name;
                }
            }
        }
    }


    public void backClick(View view) {
        onBackPressed();
    }

    public void onBirthAction(View view) {
        // The picker opens on the current date, not on the stored birth date.
        final Calendar c = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so one is added before formatting. For example,
                // month 2 and day 7 are formatted as "-03-07".
                String day_Str = String.format("%d-%02d-%02d", year, (month + 1), dayOfMonth);
                birthText.setText(day_Str);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public void onPorvinceClick(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setItems(provinces, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cityList is rebuilt from the chosen province every time, even when the
                        // same province is picked again.
                        Province.City[] cities = provinceList.get(which).city;
                        cityList = new String[cities.length];
                        for (int i = 0; i < cityList.length; i++) {
                            cityList[i] = cities[i].name;
                        }
                        // The city resets to the province's first city only when the province
                        // actually changes; picking the current province again keeps the existing
                        // city text.
                        if (!provinceText.getText().toString().equals(provinces[which])) {
                            provinceText.setText(provinces[which]);
                            cityText.setText(cityList[0]);
                        }

                    }
                })
                .setTitle(R.string.userinfo_select_province).create();
        alertDialog.show();
    }

    public void onCityAction(View view) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setItems(cityList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cityText.setText(cityList[which]);
                    }
                })
                .setTitle(R.string.userinfo_select_city).create();
        alertDialog.show();
    }

    /**
     * Reads the asset line by line and joins the lines without separators, which JSON parsing
     * tolerates. On an IOException it returns whatever was read so far, possibly an empty string,
     * and the reader is closed in finally.
     */
    public static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        //获取assets资源管理器
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            //通过管理器打开文件并读取
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileStorageHelper.closeQuietly(bf);
        }
        return stringBuilder.toString();
    }

    public void gsonFromJson(String json) {
        JSONObject data;
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveAction(View view) {
        userInfo.setUserName(nickeName.getText().toString());
        userInfo.setRealName(realName.getText().toString());
        // Maps the checked button to the same gender codes parsed in onCreate: 1 for boy, 2 for
        // girl, 0 for default. If no button is checked, the gender is left unchanged.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.sex_boy:
                userInfo.setGender("1");
                break;
            case R.id.sex_girl:
                userInfo.setGender("2");
                break;
            case R.id.sex_default:
                userInfo.setGender("0");
                break;
            default:
        }
        userInfo.setRemarks(birthText.getText().toString());
        userInfo.setProvince(provinceText.getText().toString());
        userInfo.setCity(cityText.getText().toString());
        userInfo.setAddress(addressName.getText().toString());
        // userInfo has already been changed in memory before the request is sent. Only a
        // successful response persists it to SPManager.
        HTTPApi.changeUserInfo(userInfo, new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, final int error, final String errMsg) {
                Log.e("TAG", "changeUserinfo error " + errMsg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Error -1 shows the no-network dialog, and any other error shows an
                            // update-error toast; exceptions while showing either one are ignored.
                            if (error == -1) {
                                DialogUtils.createSimpleDialog(mContext, getResources().getString(R.string.common_tip),
                                        getString(R.string.dialog_nonetwork), null).show();
                            } else {
                                ToastManager.show(UserInfoActivity.this, R.string.userinfo_update_error);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, JSONObject response) throws IOException {

                Log.e("TAG", "changeUserinfo success " + response.toString());
                // The success work is moved to the main thread because it shows a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(UserInfoActivity.this, R.string.userinfo_update_success);
                        Gson gson = new Gson();
                        // The profile is saved as JSON under the "UserInfo" key, the same key that
                        // deleteUserAction clears.
                        SPManager.getInstance().setStringValueToSP("UserInfo", gson.toJson(userInfo));
                    }
                });

            }
        });
    }

    public void onPhoneClick(View view) {
        DialogUtilsV2.createBindPhoneDialog(mContext, new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onOk() {
                // After OK, the phone text is read again from userInfo on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        phoneName.setText(userInfo.getPhone());
                    }
                });
                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }
        }).show();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_userinfo;
    }

    /**
     * 删除用户
     */
    public void deleteUserAction(View view) {
        DialogUtils.createCommonDialog(mContext, getString(R.string.dialog_alarm),
                getString(R.string.dialog_delete_user_msg), new DialogUtils.CommonDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {

                        // A failed delete does nothing, so the stored credentials stay in place.
                        HTTPApi.deletUser(new HTTPApi.JsonCallback() {
                            @Override
                            public void onFailure(Call call, int error, final String errMsg) {
                            }

                            @Override
                            public void onResponse(Call call, final JSONObject response) throws IOException {
                                // The stored token, user info and user ID are cleared (ID set to
                                // 0) before LoginActivity is started; this activity itself is not
                                // finished here.
                                SPManager.getInstance().setStringValueToSP("TOKEN", "");
                                SPManager.getInstance().setStringValueToSP("UserInfo", "");
                                SPManager.getInstance().setIntValueToSP("userID", 0);
                                try {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                } catch (Exception e) {
                                }

                            }
                        });
                    }
                }).show();

    }

    public void onRootClick(View view) {
    }
}
