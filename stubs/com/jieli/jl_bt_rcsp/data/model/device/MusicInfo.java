// Plain stand-in for the JieLi RCSP SDK's MusicInfo: a music-state report (the stand-in sends none).
package com.jieli.jl_bt_rcsp.data.model.device;

public class MusicInfo {
}
