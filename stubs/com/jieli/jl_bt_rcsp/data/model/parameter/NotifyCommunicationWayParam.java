// Plain stand-in for the JieLi RCSP SDK's NotifyCommunicationWayParam: the link to switch to.
package com.jieli.jl_bt_rcsp.data.model.parameter;

public class NotifyCommunicationWayParam {
    private final int way;

    public NotifyCommunicationWayParam(int way) {
        this.way = way;
    }
}
