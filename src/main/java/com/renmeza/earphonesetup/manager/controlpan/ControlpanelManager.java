/*
 * Lazily created singleton that holds the current ControlerPanl, which callers store with
 * setControlerPanl and later read back with getControlerPanl.
 */
package com.renmeza.earphonesetup.manager.controlpan;

import android.content.Context;

import com.renmeza.earphonesetup.model.ControlerPanl;

/**
 * 控制面板的管理类
 */
public class ControlpanelManager {
    private static ControlpanelManager instance;
    public static ControlpanelManager getInstance() {
        // The second null check runs under the class lock, so the instance is created once there
        // even if several threads pass the first check.
        if(instance == null){
            synchronized (ControlpanelManager.class){
                if(instance == null){
                    instance = new ControlpanelManager();
                }
            }
        }
        return instance;
    }
    private ControlpanelManager(){};
    private Context mContext;

    private ControlerPanl controlerPanl;

    public ControlerPanl getControlerPanl() {
        // Returns null until setControlerPanl has been called.
        return controlerPanl;
    }

    public void setControlerPanl(ControlerPanl controlerPanl) {
        this.controlerPanl = controlerPanl;
    }
}
