// Plain stand-in for the Realsil DFU SDK's BinInfo: a loaded image, its status (0 ok) and its streams.
package com.realsil.sdk.dfu.model;

import java.io.InputStream;
import java.util.List;

public class BinInfo {
    public int status;
    public List<InputStream> supportBinInputStreams;
}
