/*
 * Holds the login screen's state in one LoginViewData object and publishes it through LiveData.
 * The constructor calls resetValue, which builds fresh data and selects the Country whose locale
 * matches the device's default country. It also picks email login unless the default language
 * contains "zh". The activity subscribes through setObservers, while changeLoginType and
 * setCurrentCountry change that same object in place and post it again.
 */
package com.renmeza.earphonesetup.ui.user;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.util.Log;

import com.sahooz.library.Country;
import com.sahooz.library.ExceptionCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;

public class LoginActivityViewModel extends AndroidViewModel {
    /**
     * The one instance that every emission carries; callers of getmViewData get this same object,
     * not a copy.
     */
    private LoginViewData mViewData;
    private final MutableLiveData<LoginViewData> mViewLiveData = new MutableLiveData<>();

    public LoginActivityViewModel(@NonNull Application application) {
        super(application);
        resetValue();
    }

    public LoginViewData getmViewData() {
        return mViewData;
    }

    void resetValue() {
        mViewData = new LoginViewData();
        ArrayList<Country> dataList = Country.getAll(getApplication().getApplicationContext(), new ExceptionCallback() {
            @Override
            public void onIOException(IOException e) {

            }

            @Override
            public void onJSONException(JSONException e) {

            }
        });
        // When Country.getAll returns null or an empty list, curCountry is left unset on the new
        // data and the login type is still chosen below.
        if (dataList!=null&&dataList.size()>0){
            String localeStr = Locale.getDefault().getCountry();
            for (Country country:dataList){
                // Compares each entry's locale with the default locale's country code, e.g. a
                // device in en_US looks for "US"; the first match wins and the loop stops.
                if (country.locale.equals(localeStr)){
                    mViewData.setCurCountry(country);
                    break;
                }
            }
            Log.e("RegisterActivity","country = "+localeStr);
        }
        String language = Locale.getDefault().getLanguage();
        mViewData.setLoginWithEmail(!language.contains("zh"));//中文的
        // setValue must run on the main thread, unlike the postValue calls in the methods below.
        mViewLiveData.setValue(mViewData);
    }

    void setObservers(@NonNull LifecycleOwner owner, @NonNull Observer<LoginViewData> observer){
        mViewLiveData.observe(owner, observer);
    }

    public void changeLoginType(){
        mViewData.setLoginWithEmail(!mViewData.isLoginWithEmail());
        // postValue may be called from any thread; delivery happens later on the main thread, and
        // several posts before delivery collapse to the last value.
        mViewLiveData.postValue(mViewData);
    }

    public void setCurrentCountry(Country country){
        mViewData.setCurCountry(country);
        mViewLiveData.postValue(mViewData);
    }


}
