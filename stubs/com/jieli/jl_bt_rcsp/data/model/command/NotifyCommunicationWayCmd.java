// Plain stand-in for the JieLi RCSP SDK's NotifyCommunicationWayCmd: tells the device which link (0 BLE, 1 SPP) to use.
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.parameter.NotifyCommunicationWayParam;

public class NotifyCommunicationWayCmd extends CommandBase {
    private final NotifyCommunicationWayParam param;

    public NotifyCommunicationWayCmd(NotifyCommunicationWayParam param) {
        super(11, "NotifyCommunicationWayCmd");
        this.param = param;
    }
}
