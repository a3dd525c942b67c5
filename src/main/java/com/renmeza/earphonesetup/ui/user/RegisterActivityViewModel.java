/*
 * Builds the registration form state for one screen and publishes it through LiveData.
 * Construction fills a fresh RegisterViewData with a country matched to the device region and an
 * email-or-phone mode taken from the device language, then sets it as the first value. The
 * activity attaches with setObservers. Later changes mutate that same object and re-post it so
 * observers redraw.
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

public class RegisterActivityViewModel extends AndroidViewModel {
    private final MutableLiveData<RegisterViewData> mViewLiveData = new MutableLiveData<>();
    private RegisterViewData mViewData;

    /**
     * Returns the live shared instance; writing to it notifies no one until changeRegisterType or
     * setCurrentCountry posts.
     */
    public RegisterViewData getmViewData() {
        return mViewData;
    }

    public RegisterActivityViewModel(@NonNull Application application) {
        super(application);
        resetValue();
    }



    /**
     * Replaces the form with a new instance, dropping earlier input. setValue delivers
     * synchronously and must run on the main thread, and the constructor calls this method.
     */
    void resetValue() {
        mViewData = new RegisterViewData();
        ArrayList<Country> allCountry = Country.getAll(getApplication().getApplicationContext(), new ExceptionCallback() {
            @Override
            public void onIOException(IOException e) {

            }

            @Override
            public void onJSONException(JSONException e) {

            }
        });
        if(allCountry != null && allCountry.size() > 0){
            String country = Locale.getDefault().getCountry();
            for (Country itemCountry : allCountry
            ) {
                // Matched by region code. A default locale of en_US gives "US", so the entry whose
                // locale is "US" becomes the current country and sets the dial prefix.
                if(itemCountry.locale.equals(country)){
                    mViewData.setCurCountry(itemCountry);
                    if(country.contains("CN")){
                        mViewData.setRegisterWithEmail(false);
                    }
                    break;
                }
            }
            Log.e("RegisterActivity","country = "+country);
        }
        // Runs after the country loop and sets the flag in both branches, so the language alone
        // decides the initial mode: zh gives phone, anything else gives email.
        String language = Locale.getDefault().getLanguage();
        if(language.contains("zh")){
            mViewData.setRegisterWithEmail(false);
        }else {
            mViewData.setRegisterWithEmail(true);
        }
        mViewLiveData.setValue(mViewData);
    }

    /**
     * Tied to the owner's lifecycle; an observer that becomes active receives the value set during
     * construction.
     */
    void setObservers(@NonNull LifecycleOwner owner,
                      @NonNull Observer<RegisterViewData> observer){
        mViewLiveData.observe(owner,observer);
    }
    public void changeRegisterType(){
        mViewData.setRegisterWithEmail(!mViewData.isRegisterWithEmail());
        mViewLiveData.postValue(mViewData);
    }

    /**
     * country must not be null, because setCurCountry reads its code.
     */
    public void setCurrentCountry(Country country) {
        mViewData.setCurCountry(country);
        mViewLiveData.postValue(mViewData);
    }
}
