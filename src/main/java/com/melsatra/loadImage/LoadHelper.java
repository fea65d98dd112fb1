package com.melsatra.loadImage;

import java.io.File;

/**
 * Image download helper; holds the progress callback contract of a download.
 */
public class LoadHelper {

    /** Progress of one download, identified by its link. */
    public interface LoaderProgess {
        void onPostStart(String link);

        void onPostProgess(String link, int progress);

        void onPostLoaderError(String link, String msg);

        void onPostLoaderDone(String link, File file);
    }
}
