// Plain stand-in for the Realsil DFU SDK's BinFactory: reads the image file whole; status 0 when it is non-empty and has the asked suffix.
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.exception.LoadFileException;
import com.realsil.sdk.dfu.model.BinInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class BinFactory {
    public static BinInfo loadImageBinInfo(LoadParams params) throws LoadFileException {
        File file = params.filePath == null ? null : new File(params.filePath);
        if (file == null || !file.isFile()) {
            throw new LoadFileException("no image file: " + params.filePath);
        }
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        } catch (IOException e) {
            throw new LoadFileException(e.getMessage());
        }
        BinInfo info = new BinInfo();
        info.supportBinInputStreams = new ArrayList<>();
        boolean suffixOk = params.fileSuffix == null || file.getName().endsWith("." + params.fileSuffix);
        info.status = data.length > 0 && suffixOk ? 0 : 1;
        if (info.status == 0) {
            info.supportBinInputStreams.add(new ByteArrayInputStream(data));
        }
        return info;
    }
}
