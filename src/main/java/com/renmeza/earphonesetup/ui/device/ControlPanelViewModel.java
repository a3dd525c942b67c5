/*
 * Builds and publishes the control panel's display state. A ControlerPanl description decides
 * which sections appear and whether the info banner shows. Battery levels and EQ/voice labels
 * arrive through separate setters. Most changes are pushed to observers registered via
 * setObservers as one shared ControlPanelViewData instance. enableVirtual, resetValue and the
 * call-show toggles change data without publishing, so observers see those changes only at the
 * next post, for example from refreshViewValue.
 */
package com.renmeza.earphonesetup.ui.device;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.utils.SPManager;

public class ControlPanelViewModel extends AndroidViewModel {
    private final MutableLiveData<ControlPanelViewData> mViewLiveData = new MutableLiveData<ControlPanelViewData>();
    private ControlPanelViewData mViewData;
    private Context mContext;
    private ControlerPanl controlerPanl;


    public ControlPanelViewModel(@NonNull Application application) {
        super(application);
        mContext = application.getApplicationContext();
        mViewData = new ControlPanelViewData();
        resetValue();
    }

    /**
     * Replaces the data object without posting it. The LiveData keeps the old instance until the
     * next post, and later posts publish this new one.
     */
    void resetValue(){
        mViewData = new ControlPanelViewData();
        mViewData.setFindEar(true);
    }

    public ControlerPanl getControlerPanl() {
        return controlerPanl;
    }

    public void enableVirtual(){
        mViewData.setVirtual(true);
    }

    // 设置电池
    public void setBattery(int left,int right,int ocharge){
        mViewData.setLeftBattery(left);
        mViewData.setRightBattery(right);
        mViewData.setBoxBattery(ocharge);
        // Unlike the postValue used elsewhere, setValue delivers synchronously and must run on the
        // main thread.
        mViewLiveData.setValue(mViewData);
    }

    // 初始化layout 厂商数据
    public void setControlerPanl(ControlerPanl controlerPanl,Devicebind devicebind){
        this.controlerPanl = controlerPanl;
        // The key-function section shows when either version of its layout exists.
        mViewData.setKeyFunLayoutShow(controlerPanl.getKfLayoutV1()!=null||controlerPanl.getKfLayoutV2()!=null);
        mViewData.setEQLayoutShow(controlerPanl.getEqLayout()!=null);

        mViewData.setTouchTestShow(controlerPanl.isTouchTest());
        mViewData.setVoiceLayoutShow(controlerPanl.getVoiceLayout()!=null);
        mViewData.setAncLayoutShow(controlerPanl.getAncLayout()!=null);
        mViewData.setFindEar(controlerPanl.getFindLayoutModel()!=null);

        if(controlerPanl.getInfoLayoutModel() != null){
            // The stored index is kept per vendor, so devicebind must be non-null whenever an info
            // layout exists. For example, a stored 2 with a panel info index of 3 shows the
            // banner, while a stored 3 hides it.
            int infoShowIndex = SPManager.getInstance().getIntValueFromSP("info_showindex"+devicebind.getVendorIdInt());
            int infoIndex =  controlerPanl.getInfoLayoutModel().getInfoIndex();
            mViewData.setInfoShow(infoIndex>infoShowIndex);
        }else {
            mViewData.setInfoShow(false);
        }

        // Titles are joined with no separator. With both sections shown, the EQ string is followed
        // directly by the tone string; with neither, the title stays empty.
        String title = "";
        if(mViewData.isEQLayoutShow()){
            title = title+mContext.getString(R.string.controlpan_eqlayout);
        }
        if(mViewData.isVoiceLayoutShow()){
            title = title+mContext.getString(R.string.controlpan_eqlayout_tone);
        }
        mViewData.setEqLayoutTitle(title);
        mViewData.setVolumeShow(controlerPanl.isVolume());
        mViewLiveData.postValue(mViewData);
    }

    void setObservers(@NonNull LifecycleOwner owner, @NonNull Observer<ControlPanelViewData> observer) {
        mViewLiveData.observe(owner, observer);
    }

    boolean isLeftCallShow(){
        return mViewData.isLeftMoreShow();
    }
    boolean isRightCallShow(){
        return mViewData.isRightMoreShow();
    }
    /**
     * These toggles do not post, so call refreshViewValue to publish the change.
     */
    void changeLeftCallShow(){
        mViewData.setLeftMoreShow(!mViewData.isLeftMoreShow());

    }
    void changeRightCallShow(){
        mViewData.setRightMoreShow(!mViewData.isRightMoreShow());
    }

    void refreshViewValue(){
        mViewLiveData.postValue(mViewData);
    }

    /**
     * Posting publishes every pending change in the shared data, not only the label.
     */
    void setEQString(String eqString){
        mViewData.setCurEQString(eqString);
        mViewLiveData.postValue(mViewData);
    }
    void setVoiceString(String voiceString){
        mViewData.setCurVoiceString(voiceString);
        mViewLiveData.postValue(mViewData);
    }
}
