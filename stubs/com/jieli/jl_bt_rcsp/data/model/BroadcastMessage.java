// Plain stand-in for the JieLi RCSP SDK's BroadcastMessage: a device broadcast (the stand-in sends none).
package com.jieli.jl_bt_rcsp.data.model;

public class BroadcastMessage {
}
