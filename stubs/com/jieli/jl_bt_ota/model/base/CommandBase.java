// Plain stand-in for the JieLi OTA SDK's CommandBase: a command sent through BluetoothOTAManager.
package com.jieli.jl_bt_ota.model.base;

public abstract class CommandBase {
}
