// Plain stand-in for the JieLi RCSP SDK's DataCmd: a data command from the device (the stand-in sends none).
package com.jieli.jl_bt_rcsp.data.model.command;

import com.jieli.jl_bt_rcsp.data.model.base.CommandBase;

public class DataCmd extends CommandBase {
    public DataCmd() {
        super(1, "DataCmd");
    }
}
