// Plain stand-in for the awota OTA SDK's ReadImageFile: holds a whole image file as one image; its side comes from the file name (an "R" or "right" word means right, else left).
package com.awota.ota;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ReadImageFile {
    private static final Pattern RIGHT = Pattern.compile("(^|[^a-z])(r|right)([^a-z]|$)");

    public String Filename;
    private final byte[] data;

    public ReadImageFile(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    /** One entry for a non-empty image, none for an empty file. */
    public List<ImageInfo> getListImageInfo() {
        List<ImageInfo> list = new ArrayList<>();
        if (data.length > 0) {
            list.add(new ImageInfo(0, data.length));
        }
        return list;
    }

    public boolean isLeft() {
        return Filename == null || !RIGHT.matcher(Filename.toLowerCase(Locale.US)).find();
    }

    public int ImageLength() {
        return data.length;
    }

    public byte[] getImageData() {
        return data;
    }

    public static class ImageInfo {
        public final int offset;
        public final int length;

        ImageInfo(int offset, int length) {
            this.offset = offset;
            this.length = length;
        }
    }
}
