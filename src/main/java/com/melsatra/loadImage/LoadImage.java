package com.melsatra.loadImage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.amazonaws.util.IOUtils;
import com.melsatra.app.NetViewApp;
import com.melsatra.aws.android.AmazonClientManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image view fed from the local image cache, or from an S3 object that is saved into the cache.
 */
public class LoadImage extends ImageView {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public LoadImage(Context context) {
        super(context);
    }

    public LoadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture in the file; null clears the image. A shown picture also removes the
     * placeholder background. Either way a download under way is no longer shown here.
     */
    public void setImageFile(File file) {
        setTag(null);
        if (file == null) {
            setImageDrawable(null);
            return;
        }
        setBackgroundDrawable(null);
        try {
            InputStream in = new FileInputStream(file);
            setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }

    /**
     * Downloads bucket/key into localPath and shows it once done, if this view is still showing
     * link by then (its tag). The file appears whole: it is written beside and then renamed.
     */
    public void setImageUrl(String localPath, final String link, final AmazonClientManager clientManager, final String bucket,
            final String key, boolean saveToFile) {
        setTag(link);
        final File file = new File(localPath);
        NetViewApp.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = clientManager.s3().getObject(bucket, key).getObjectContent();
                    byte[] picture = IOUtils.toByteArray(in);
                    in.close();
                    file.getParentFile().mkdirs();
                    File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
                    OutputStream out = new FileOutputStream(part);
                    out.write(picture);
                    out.close();
                    part.renameTo(file);
                } catch (Exception e) {
                    Log.w("LoadImage", "no picture for " + key, e);
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (link.equals(getTag())) {
                            setImageFile(file);
                        }
                    }
                });
            }
        });
    }
}
