/*
 * Keeps one DeviceMainFragmentViewData instance and publishes it to the fragment through a
 * LiveData. resetValue refills the user name, help flag, empty flag and device count from the
 * user, preference and earphone managers, while each status setter changes one tip flag. Every
 * publish sends the same object, so an observer always sees the latest value of every field.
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
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.utils.SPManager;

public class DeviceMainFragmentViewModel extends AndroidViewModel {
    private DeviceMainFragmentViewData mViewData;
    private Context mContext;
    private final MutableLiveData<DeviceMainFragmentViewData> mViewLiveData = new MutableLiveData<>();

    public DeviceMainFragmentViewModel(@NonNull Application application) {
        super(application);
        mContext = application.getApplicationContext();
        mViewData = new DeviceMainFragmentViewData();
        resetValue();
    }

    /**
     * Uses the nickname, falling back to the user name when it is null or empty; a missing
     * UserInfo is replaced by a blank one. setValue needs the main thread and delivers at once.
     * Example: with 3 devices, empty is false and the count text is device_adddevicecount
     * formatted with 3.
     */
    void resetValue() {
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        if (userinfo == null) userinfo = new UserInfo();
        String userName = userinfo.getNickeName();
        if (userName == null || userName.isEmpty()) {
            userName = userinfo.getUserName();
        }
        mViewData.setUserName(mContext.getString(R.string.device_username, userName));

        //默认为false
        boolean isHideHelp = SPManager.getInstance().getBooleanValueFromSP("closeHelpTool", false);
        mViewData.setHideHelp(isHideHelp);
        int size = EarphoneListManager.getInstance().getSize();
        mViewData.setEmpty(size <= 0);
        if(mViewData.isEmpty()){
            mViewData.setDeviceCount(mContext.getString(R.string.device_noadddevice));
        }else{
            mViewData.setDeviceCount(mContext.getString(R.string.device_adddevicecount,size));
        }
        mViewLiveData.setValue(mViewData);
    }

    DeviceMainFragmentViewData getViewData() {
        return mViewData;
    }

    /**
     * postValue may be called from any thread and delivers on a later main-loop pass; several
     * quick calls collapse into one delivery.
     */
    void setBluetoothStatus(boolean status){
        mViewData.setBluetoothOpen(status);
        mViewLiveData.postValue(mViewData);
    }

    void setGpsStatus(boolean status){
        mViewData.setGPSOpen(status);
        mViewLiveData.postValue(mViewData);
    }

    void setFlowwindowStatus(boolean status){
        mViewData.setFlowWindowOpen(status);
        mViewLiveData.postValue(mViewData);
    }

    void setObservers(@NonNull LifecycleOwner owner, @NonNull Observer<DeviceMainFragmentViewData> observer){
        mViewLiveData.observe(owner,observer);
    }

}
