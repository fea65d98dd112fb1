package com.melsatra.loadImage;

import java.io.File;

/**
 * File helpers for the image cache.
 */
public class ImageUtil {

    /** True when a non-empty file exists at the path. */
    public static boolean fileIsExists(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
