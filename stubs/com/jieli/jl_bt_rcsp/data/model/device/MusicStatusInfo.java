// Plain stand-in for the JieLi RCSP SDK's MusicStatusInfo: a music-state report (the stand-in sends none).
package com.jieli.jl_bt_rcsp.data.model.device;

public class MusicStatusInfo {
}
