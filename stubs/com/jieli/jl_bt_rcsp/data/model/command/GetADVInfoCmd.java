// Plain stand-in for the JieLi RCSP SDK's GetADVInfoCmd (id 193): reads the device settings, answered with an ADVInfoResponse.
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;
import com.jieli.jl_bt_rcsp.data.model.response.ADVInfoResponse;

public class GetADVInfoCmd extends CommandBase {
    private ADVInfoResponse response;

    public GetADVInfoCmd() {
        super(193, "GetADVInfoCmd");
    }

    public ADVInfoResponse getResponse() {
        return response;
    }

    public void setResponse(ADVInfoResponse response) {
        this.response = response;
    }
}
