/*
 * Singleton in-memory cache of bound earphones keyed by BLE MAC, loaded from the LitePal database
 * and published through LiveData so observers redraw after each change. Loading takes the
 * logged-in user's rows, or all rows when nobody is logged in, and marks each device offline.
 * getInstance reloads whenever the cache is empty. addEarphone merges fresh status into a cached
 * entry or inserts a new one without touching the database, while deleteEarphone removes the
 * device from the database, the server and the cache. A current-device MAC is tracked, and the
 * special MAC "VirtualMAC" yields a freshly built demo device instead of a cache entry.
 */
package com.renmeza.earphonesetup.manager;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.utils.SPManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

/**
 * 描述：已连接耳机列表封装类
 */
public class EarphoneListManager {
    private HashMap<String, Devicebind> mDeviceMap; // 维护一个耳机列表缓存，提供查询，获取，设置当前耳机，获取当前耳机
    /**
     * Always carries the same map instance, so observers receive the live, mutated map rather than
     * a copy.
     */
    private MutableLiveData<HashMap<String, Devicebind>> listLiveData; //数据更新观察者
    /**
     * Only the MAC is kept; getCurDevice looks it up each time, so it returns null once that
     * device is removed.
     */
    private String curMac; // 当前耳机

    //获取观察者，自适应普通View/LifeCircleView
    public void setObservers(@NonNull LifecycleOwner owner, @NonNull Observer<HashMap<String, Devicebind>> observer){
        listLiveData.observe(owner,observer);
    }

    /**
     * 单例
     */
    private EarphoneListManager(){
        mDeviceMap = new HashMap<>();
        listLiveData = new MutableLiveData<>();
        // Loaded before setValue so the first observer already sees stored devices; setValue
        // requires the main thread, so the first getInstance call must be made there.
        loadListData();
        listLiveData.setValue(mDeviceMap);
    }
    private static volatile EarphoneListManager instance;

    public static EarphoneListManager getInstance(){
        if (instance == null){
            synchronized (EarphoneListManager.class){
                if (instance == null){
                    instance = new EarphoneListManager();
                }
            }
        }
        // Retries the load whenever the cache is empty, for example after a login, and notifies
        // observers only if something was found.
        if (instance.mDeviceMap == null || instance.mDeviceMap.isEmpty()){
            instance.loadListData();
            if (!instance.mDeviceMap.isEmpty()){
                instance.listLiveData.postValue(instance.mDeviceMap);
            }
        }
        return instance;
    }

    /**
     * 加载缓存数据
     */
    public void loadListData(){
        List<Devicebind> devicebinds = null;
        // The user id is matched as a string; with nobody logged in, every stored row is loaded
        // regardless of owner.
        if (UserManager.getInstance().isLogin()){
            devicebinds = LitePal.where("userId = ?", UserManager.getInstance().getUserInfo().getUserId() + "")
                    .find(Devicebind.class);
        }else {
            devicebinds = LitePal.findAll(Devicebind.class);
        }


        // Rebuilds the map from scratch; if two rows share a BLE MAC, the later row replaces the
        // earlier one.
        mDeviceMap.clear();
        for (Devicebind devicebind : devicebinds){
            // Every loaded device starts offline until live status says otherwise.
            devicebind.setOnline(0);
            mDeviceMap.put(devicebind.getBleMac(),devicebind);
        }
    }

    /**
     * Built anew on each call, so changes made to the demo device are never kept.
     */
    private Devicebind createVirtalDevice(){
        Devicebind devicebind = new Devicebind();
        devicebind.setName("虚拟体验");
        devicebind.setBleMac("VirtualMAC");
        devicebind.setLeftBattery(100);
        devicebind.setLeftCharging(true);
        devicebind.setRightBattery(100);
        devicebind.setRightCharging(true);
        devicebind.setVendorID(19569/*0x4C71*/);
        devicebind.setCompantID(21020 /*0x521C*/);
        return devicebind;
    }

    public Devicebind get(int position){
        return null;
    }

    /**
     * 根据mac查询耳机
     * @param bleMac
     * @return
     */
    public Devicebind getDeviceItemFromBleMac(String bleMac){
        if (bleMac == null){
            return null;
        }else {
            // Looking up the demo MAC also makes it current, so getCurDevice keeps returning a new
            // demo device afterwards.
            if (bleMac.equals("VirtualMAC")){
                curMac = bleMac;
                return createVirtalDevice();
            }

            if (mDeviceMap != null){
                return mDeviceMap.get(bleMac);
            }

            return null;
        }
    }

    /**
     * 从缓存里按Devicebind（equals）查询耳机
     * @param devicebind
     * @return
     */
    public Devicebind getDeviceItemFromDeviceBind(Devicebind devicebind){
        // containsValue and the scan rely on Devicebind.equals, not on the MAC; if an equal device
        // is stored under key "AA" while the argument's MAC is "BB", get("BB") misses and the scan
        // finds the "AA" entry.
        if (mDeviceMap != null && mDeviceMap.containsValue(devicebind)){
            Devicebind item = mDeviceMap.get(devicebind.getBleMac());
            if (item == null){
                Set<String> keySet = mDeviceMap.keySet();
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()){
                    String next = iterator.next();
                    Devicebind compareDevice = mDeviceMap.get(next);
                    if (compareDevice.equals(devicebind)){
                        item = mDeviceMap.get(next);
                        break;
                    }
                }
            }
            return item;
        }else {
            return null;
        }
    }

    /**
     * get devicelist
     * @return
     */
    public HashMap<String,Devicebind> getDevicemap(){
        return mDeviceMap;
    }

    /**
     * 增加耳机后数据更新
     * @param
     */
    public void addEarphone(Devicebind devicebind){
        // A missing map is recreated and the device falls through to a plain insert.
        if (mDeviceMap == null){
            mDeviceMap = new HashMap<>();
        }else {
            if (mDeviceMap.containsValue(devicebind)){
                Devicebind item = mDeviceMap.get(devicebind.getBleMac());
                if (item == null){
                    //再查一次避免mac地址匹配不了
                    Set<String> keySet = mDeviceMap.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()){
                        String next = iterator.next();
                        Devicebind compareDevice = mDeviceMap.get(next);
                        if (compareDevice.equals(devicebind)){
                            item = mDeviceMap.get(next);
                            break;
                        }
                    }
                }

                //如果updatedevice和查询到的device相等,更新item
                if (item != null){
                    item.setBleMac(devicebind.getBleMac());
                    item.setRightBattery(devicebind.getRightBatterySrc());
                    item.setLeftBattery(devicebind.getLeftBatterySrc());
                    item.setBoxBattery(devicebind.getBoxBatterySrc());
                    item.setLeftCharging(devicebind.isLeftCharging());
                    item.setRightCharging(devicebind.isRightCharging());
                    item.setBoxCharging(devicebind.isBoxCharging());
                    item.setVarsionInfo(devicebind.getVarsionInfo());
                    listLiveData.postValue(mDeviceMap);
                    return ;
                }
            }
        }

        //如果缓存里面不存在
        mDeviceMap.put(devicebind.getBleMac(),devicebind);
        listLiveData.postValue(mDeviceMap);
    }

    /**
     * 删除耳机（数据库和缓存）
     * @param devicebind
     */
    public Devicebind deleteEarphone(Devicebind devicebind){
        // Removed from the local database before the cache, and even when it was never cached.
        devicebind.delete();
        // The binding on the server goes as well while a user is logged in, as saveToDB uploads it.
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user != null) {
            // No callback is passed, so the server's answer is not observed.
            HTTPApi.deleteEarphone(devicebind.getBleMac(), user.getAccount(), null);
        }
        Devicebind remove = mDeviceMap.remove(devicebind.getBleMac());
        //更新数据
        listLiveData.postValue(mDeviceMap);
        // The cached entry that was removed, or null if that MAC was not cached.
        return remove;
    }

    public int getSize(){
        return mDeviceMap != null ? mDeviceMap.size() : 0;
    }

    public Devicebind getCurDevice(){
        return getDeviceItemFromBleMac(curMac);
    }

    public void setCurDevice(Devicebind device){
        curMac = device.getBleMac();
    }

    /**
     * Observers are not notified here; they see the empty map only on the next post.
     */
    public void clear(){
        if (mDeviceMap != null){
            mDeviceMap.clear();
        }
    }

    public boolean checkHasNew(String blemac){
        // The flag lives in shared preferences under "hasNew" plus the MAC and defaults to false;
        // clearNew deletes the key so this returns false again.
        return SPManager.getInstance().getBooleanValueFromSP("hasNew" + blemac,false);
    }

    public void clearNew(String blemac){
        SPManager.getInstance().removeKey("hasNew" + blemac);
    }
}
