// Plain stand-in for the JieLi OTA SDK's NotifyCommunicationWayCmd: tells the device which link (0 BLE, 1 SPP) to use.
package com.jieli.jl_bt_ota.model.command;

import com.jieli.jl_bt_ota.model.base.CommandBase;
import com.jieli.jl_bt_ota.model.parameter.NotifyCommunicationWayParam;

public class NotifyCommunicationWayCmd extends CommandBase {
    private final NotifyCommunicationWayParam param;

    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        this.param = param;
    }
}
