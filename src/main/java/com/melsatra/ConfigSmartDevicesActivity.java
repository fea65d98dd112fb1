/*
 * Sends the entered Wi-Fi name and password to a waiting device through FirstTimeConfig, aimed at
 * the phone's current gateway address, and reports the outcome in a dialog. A non-null firstConfig
 * means a transmission is running, so the one navbar button either starts or stops it. Library
 * events are turned into MSG_SUCCESS or MSG_FAILURE and posted to the main-thread handler. The
 * handler always ends the transmission first and then shows the dialog. Leaving the screen
 * (onStop) also ends it.
 */
package com.melsatra;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.integrity_project.smartconfiglib.FirstTimeConfig;
import com.integrity_project.smartconfiglib.FirstTimeConfigListener;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.dorel.safety1.R;
import com.melsatra.fragmet.MyCamFragment;
import com.melsatra.misc.CC3XWifiManager;

/**
 * Hands the Wi-Fi network the user enters to a smart device waiting for setup (SmartConfig) and
 * shows whether the device joined. Started with "bind_flag" true when a new device is added (the
 * device list is then refreshed on return), without it to re-configure the current device.
 */
public class ConfigSmartDevicesActivity extends Activity implements FirstTimeConfigListener {

    /** Name the device announces once it has joined the network. */
    private static final String DEVICE_NAME = "NetView Cloud Device";

    /**
     * Only these two "what" values are posted; the handler treats anything other than MSG_SUCCESS
     * as a failure.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;

    private boolean bindFlag;
    private EditText ssidText;
    private EditText passwordText;
    private TextView startButton;
    private View progress;
    /** Non-null while the settings are being sent. */
    private FirstTimeConfig firstConfig;

    /** Library events arrive on any thread; the outcome is shown on the UI thread. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Resets the button and spinner before the dialog appears. When startTransmitting
            // failed before firstConfig was assigned, this call does nothing.
            stopTransmitting();
            if (msg.what == MSG_SUCCESS) {
                if (bindFlag) {
                    // Only a new binding marks the camera list for a refresh; re-configuring the
                    // current device leaves it alone.
                    MyCamFragment.needRefresh = true;
                }
                NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.alert_successfully_connected,
                        ConfigSmartDevicesActivity.this).show();
            } else {
                NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.alert_connection_failed,
                        ConfigSmartDevicesActivity.this).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_smartdevices_layout);
        bindFlag = getIntent().getBooleanExtra("bind_flag", false);

        ssidText = (EditText)findViewById(R.id.config_smartdevice_ssid_et);
        passwordText = (EditText)findViewById(R.id.config_smartdevice_password_et);
        progress = findViewById(R.id.navbar_pb);

        findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startButton = (TextView)findViewById(R.id.navbar_next_button_tv);
        startButton.setText(R.string.mysocket_start_config);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles on firstConfig alone, so a second tap while sending cancels
                // the transmission without showing a dialog.
                if (firstConfig == null) {
                    startTransmitting();
                } else {
                    stopTransmitting();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Stops the transmission so it does not keep running while the screen is hidden; when
        // nothing is being sent this does nothing.
        stopTransmitting();
        super.onStop();
    }

    @Override
    public void onFirstTimeConfigEvent(FtcEvent event, Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
        // Every event other than FTC_SUCCESS, with or without an exception, counts as a failure.
        // Posting the message moves the result onto the UI thread.
        handler.sendEmptyMessage(event == FtcEvent.FTC_SUCCESS ? MSG_SUCCESS : MSG_FAILURE);
    }

    private void startTransmitting() {
        // The SSID is trimmed, but the password is passed exactly as typed, so an empty or
        // space-padded password is sent as it stands.
        String ssid = ssidText.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.please_input_ssid, this).show();
            return;
        }
        try {
            firstConfig = new FirstTimeConfig(this, passwordText.getText().toString(), null,
                    new CC3XWifiManager(this).getGatewayIpAddress(), ssid, DEVICE_NAME);
            // The UI switches to sending mode before transmitSettings. If that call throws,
            // firstConfig is already set, so the failure message's stopTransmitting resets the UI.
            // If the constructor throws instead, the UI was never changed.
            startButton.setText(R.string.mysocket_stop_config);
            progress.setVisibility(View.VISIBLE);
            firstConfig.transmitSettings();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_FAILURE);
        }
    }

    private void stopTransmitting() {
        if (firstConfig == null) {
            return;
        }
        try {
            firstConfig.stopTransmitting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when stopTransmitting threw, so the next tap always builds a fresh
        // FirstTimeConfig.
        firstConfig = null;
        startButton.setText(R.string.mysocket_start_config);
        progress.setVisibility(View.INVISIBLE);
    }
}
