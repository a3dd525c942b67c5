/*
 * Owns the main screen's view data and keeps its four red flags in step with persisted
 * preferences. Construction rebuilds the data from the keys flage0 to flage3 and resets the
 * selection to 0. setRedFlag and clsRedFlag change one flag both in memory and in storage. Every
 * mutator then posts the same data object to observers registered through setObservers.
 */
package com.renmeza.earphonesetup.ui;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import com.renmeza.utils.SPManager;

public class MainControlViewModel extends AndroidViewModel{
    private final MutableLiveData<MainControlViewData> mViewLiveData = new MutableLiveData<MainControlViewData>();
    private MainControlViewData mViewData;

    public MainControlViewModel(@NonNull Application application) {
        super(application);
        resetView();
    }
    private void resetView(){
        mViewData = new MainControlViewData();
        mViewData.setRedFlageDevice(SPManager.getInstance().getBooleanValueFromSP("flage0",false));
        mViewData.setRedFlageFound(SPManager.getInstance().getBooleanValueFromSP("flage1",false));
        mViewData.setRedFlageWeb(SPManager.getInstance().getBooleanValueFromSP("flage2",false));
        mViewData.setRedFlageUser(SPManager.getInstance().getBooleanValueFromSP("flage3",false));
        mViewData.setCurSelectIndex(0);
        // setValue delivers synchronously and must be called on the main thread. The later
        // mutators use postValue instead.
        mViewLiveData.setValue(mViewData);
    }


    /**
     * Indexes map as 0 device, 1 found, 2 web and 3 user, matching the key suffix in
     * "flage"+index. An index outside 0..3 changes no field, but it still writes a preference (for
     * example "flage7") and reposts the data.
     */
    void setRedFlag(int index){
        switch (index){
            case 0:
                mViewData.setRedFlageDevice(true);
                break;
            case 1:
                mViewData.setRedFlageFound(true);
                break;
            case 2:
                mViewData.setRedFlageWeb(true);
                break;
            case 3:
                mViewData.setRedFlageUser(true);
                break;
        }
        SPManager.getInstance().setBooleanValueToSP("flage"+index,true);
        // postValue hands delivery to the main thread, so this may run on any thread. Several
        // posts before delivery collapse into one, and observers still see the latest state
        // because the same object is posted each time.
        mViewLiveData.postValue(mViewData);
    }
    /**
     * Mirror of setRedFlag: it clears the flag in memory and writes false under the same key.
     */
    void clsRedFlag(int index){
        switch (index){
            case 0:
                mViewData.setRedFlageDevice(false);
                break;
            case 1:
                mViewData.setRedFlageFound(false);
                break;
            case 2:
                mViewData.setRedFlageWeb(false);
                break;
            case 3:
                mViewData.setRedFlageUser(false);
                break;
        }
        SPManager.getInstance().setBooleanValueToSP("flage"+index,false);
        mViewLiveData.postValue(mViewData);
    }

    /**
     * The index is stored unchecked, so any int reaches isYelloStatusBackground.
     */
    void setCurrentSelectIndex(int index){
        mViewData.setCurSelectIndex(index);
        mViewLiveData.postValue(mViewData);
    }

    void setObservers(@NonNull LifecycleOwner owner, @NonNull Observer<MainControlViewData> observer) {
        mViewLiveData.observe(owner, observer);
    }
}
