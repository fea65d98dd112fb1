/*
 * Reads the SSID and password saved in the "qrcodeconfig" preferences, turns them into the Wi-Fi
 * message and draws it as a black-on-white QR bitmap. The code is sized to three quarters of the
 * screen's shorter side. Back returns to the network entry screen, help opens CamHelpActivity in
 * Wi-Fi config mode, and done simply closes.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.dorel.safety1.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the Wi-Fi network saved in the "qrcodeconfig" preferences as a QR code (of
 * NVBusinessUtilA.getWiFiConfigMessage) for the camera lens to read.
 */
public class QRCodeConfigWifiGuideActivity extends Activity {

    /**
     * A reference to this activity for the anonymous listeners, set in onCreate before any
     * listener can fire.
     */
    private QRCodeConfigWifiGuideActivity mainActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and before the content view so that it
        // applies to this window.
        setTheme(android.R.style.Theme_Holo_Light);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qrcodeconfigwifi_guide3_layout);
        mainActivity = this;

        // Missing keys read as empty strings; an empty password yields the open-network "nopass"
        // message.
        SharedPreferences sp = getSharedPreferences("qrcodeconfig", Context.MODE_PRIVATE);
        String ssid = sp.getString("ssid", "");
        String password = sp.getString("password", "");

        View back = findViewById(R.id.navbar_back_button_tv);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reopens the network entry screen in QR mode.
                GetLocalWiFiListActivity.qrcodeConfigWifi(mainActivity);
                finish();
            }
        });

        findViewById(R.id.help_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode is static and sticky, so it is set on every launch.
                CamHelpActivity.mode = CamHelpActivity.MODE_WIFI_CONFIG_HELP;
                startActivity(new Intent(mainActivity, CamHelpActivity.class));
            }
        });

        TextView doneView = (TextView) findViewById(R.id.navbar_next_button_tv);
        doneView.setText(com.melsatra.netviewalibs.R.string.navbar_button_done_str);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, 1080 × 1920 gives min 1080 and a size of 810, so the code fits in either
        // orientation.
        int size = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
        try {
            ((ImageView) findViewById(R.id.qrcode_iv)).setImageBitmap(makeQRCode(NVBusinessUtilA.getWiFiConfigMessage(ssid, password), size));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private static Bitmap makeQRCode(String text, int size) throws WriterException {
        // UTF-8 lets non-ASCII SSIDs encode correctly; a margin of 2 keeps a quiet border of two
        // modules around the code.
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        // The writer scales the code to fill the requested size, so the matrix is at least size ×
        // size and the bitmap uses the matrix's own dimensions.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major fill: the pixel (x, y) sits at y * width + x, matching setPixels with
                // a stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
