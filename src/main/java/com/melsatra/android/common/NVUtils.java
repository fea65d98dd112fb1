package com.melsatra.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melsatra.dorel.safety1.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small helpers for bitmaps, plain HTTP device commands and firmware features.
 */
public class NVUtils {

    /** The source scaled into a width x height oval (a circle when both are equal). */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        return output;
    }

    /**
     * GETs the url and returns the number the device answers (1 = done / on). Any failure, a
     * status other than 200 or a body that is not a number gives -1. Blocks: not for the UI thread.
     */
    public static int sendHttpCommand(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String body = reader.readLine();
                return body == null ? -1 : Integer.parseInt(body.trim());
            } finally {
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * True when the camera firmware can be configured by sound or QR code: the same gate that
     * shows the music-playback row (a firmware number above 0). Otherwise a notice is shown.
     */
    public static boolean supportMusicConfig(String firmware, Context context) {
        if (NVBusinessUtilA.getCameraRomVerNum(firmware) > 0) {
            return true;
        }
        NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.util_firmware_not_support_str, context).show();
        return false;
    }
}
