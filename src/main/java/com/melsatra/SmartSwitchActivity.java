package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.SwitchTimerObj;

/**
 * Smart switch (serial prefix 2000) of the current device node: shows its name and opens the timer
 * editor. The edited timer is kept for the next edit while the screen lives.
 */
public class SmartSwitchActivity extends Activity {

    private static final int REQUEST_TIMER = 1;

    private SwitchTimerObj timer = new SwitchTimerObj();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NVDeviceNode node = ProfileManager.getInstance().getCurrentDeviceNode();
        if (node == null) {
            finish();
            return;
        }
        setContentView(R.layout.smartswitch_layout);
        ((TextView)findViewById(R.id.navbar_label_tv)).setText(node.deviceName);

        findViewById(R.id.navbar_back_button_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.smartswitch_timer_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartSwitchActivity.this, SettingSwitchTimerActivity.class);
                intent.putExtra(SettingSwitchTimerActivity.SWITCH_DATA, timer);
                startActivityForResult(intent, REQUEST_TIMER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TIMER && resultCode == RESULT_OK) {
            timer = (SwitchTimerObj)data.getSerializableExtra(SettingSwitchTimerActivity.SWITCH_DATA);
        }
    }
}
