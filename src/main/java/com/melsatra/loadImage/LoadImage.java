package com.melsatra.loadImage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melsatra.aws.android.AmazonClientManager;

import java.io.File;

/**
 * Image view fed from the local image cache, or from an S3 object that is saved into the cache.
 */
public class LoadImage extends ImageView {

    public LoadImage(Context context) {
        super(context);
    }

    public LoadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture in the file; null clears the image. A shown picture also removes the
     * placeholder background.
     */
    public void setImageFile(File file) {
        if (file == null) {
            setImageDrawable(null);
            return;
        }
        setBackgroundDrawable(null);
        setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    /**
     * Downloads bucket/key into localPath and shows it once done, if this view is still showing
     * link by then.
     */
    public void setImageUrl(String localPath, String link, AmazonClientManager clientManager, String bucket,
            String key, boolean saveToFile) {
        throw new UnsupportedOperationException("waiting for the S3 image download");
    }
}
