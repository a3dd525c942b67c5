// Plain stand-in for the JieLi OTA SDK's NotifyCommunicationWayParam: the link to switch to.
package com.jieli.jl_bt_ota.model.parameter;

public class NotifyCommunicationWayParam {
    private final int way;

    public NotifyCommunicationWayParam(int way) {
        this.way = way;
    }
}
