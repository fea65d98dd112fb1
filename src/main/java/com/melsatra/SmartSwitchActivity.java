/*
 * Controls the current device node's smart switch through an NVIOTClient for the node's region.
 * Every action runs in a UnitsTask, which optionally sends a unit change and then reads the device
 * back. show() then updates the switch image, the on flag and the timer from the returned units.
 * The timer is edited in SettingSwitchTimerActivity as a SwitchTimerObj, returned through
 * onActivityResult and converted to a TimerBody. Read failures are reported with a toast, and the
 * previous state stays on screen.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.dorel.safety1.R;
import com.melsatra.iot.client.NVIOTClient;
import com.melsatra.iot.client.NVIOTClientFactory;
import com.melsatra.iot.client.exception.NVIOTClientException;
import com.melsatra.iot.common.device.units.impl.IndicatorBody;
import com.melsatra.iot.common.device.units.impl.TimerBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.iot.products.handler.SmartSwitchHandler;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.NVIOTClientKeyManager;
import com.melsatra.misc.SwitchTimerObj;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Map;

/**
 * Smart switch (serial prefix 2000) of the current device node, over the IoT client: a tap on the
 * switch turns it on or off, the timer row opens SettingSwitchTimerActivity and the edited timer is
 * sent to the device. After each change the units are read back and shown.
 */
public class SmartSwitchActivity extends Activity {

    /**
     * Request code for SettingSwitchTimerActivity; onActivityResult acts only on this code with
     * RESULT_OK.
     */
    private static final int REQUEST_TIMER = 1;

    private NVIOTClient client;
    private String deviceID;
    private final SmartSwitchHandler handler = new SmartSwitchHandler();
    private ImageView switchView;
    private TextView timerText;
    /**
     * Mirrors the switch status from the latest read, status 1 being on; a tap sends the opposite
     * status.
     */
    private boolean on;
    /**
     * Starts empty so the timer screen has an object to edit even before the first read returns.
     */
    private SwitchTimerObj timer = new SwitchTimerObj();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NVDeviceNode node = ProfileManager.getInstance().getCurrentDeviceNode();
        // Without a current device there is nothing to control. The return skips the layout and
        // client setup, which all depend on the node.
        if (node == null) {
            finish();
            return;
        }
        setContentView(R.layout.smartswitch_layout);
        ((TextView)findViewById(R.id.navbar_label_tv)).setText(node.deviceName);
        deviceID = node.deviceID.toString();
        NVUserCredential user = NVRestFactory.getKeyManager().loadUserCredential();
        // The IoT client factory is initialised with a key manager built from the stored user's
        // name and password hash before any client is requested.
        NVIOTClientFactory.init("YOUR_APP_ID", NVIOTClientKeyManager.getInstance(this, user.username, user.passhash));
        // The node's serverAddr selects the IoT region, so the client talks to the region that
        // holds this device.
        client = NVIOTClientFactory.getInstance().getClient(NVRegion.fromName(node.serverAddr));

        findViewById(R.id.navbar_back_button_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switchView = (ImageView)findViewById(R.id.smartswitch_switch_iv);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndicatorBody body = new IndicatorBody();
                // Sends the opposite of the last read state; the image only changes after the
                // read-back, not on the tap.
                body.status = on ? 0 : 1;
                new UnitsTask(handler.actionSet(SmartSwitchHandler.SWITCH, body)).execute();
            }
        });

        timerText = (TextView)findViewById(R.id.smartswitch_timer_tv);
        findViewById(R.id.smartswitch_timer_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartSwitchActivity.this, SettingSwitchTimerActivity.class);
                intent.putExtra(SettingSwitchTimerActivity.SWITCH_DATA, timer);
                startActivityForResult(intent, REQUEST_TIMER);
            }
        });
        // The first task sends no change and only loads the current switch and timer.
        new UnitsTask(null).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit sends nothing and keeps the current timer.
        if (requestCode == REQUEST_TIMER && resultCode == RESULT_OK) {
            SwitchTimerObj edited = (SwitchTimerObj)data.getSerializableExtra(SettingSwitchTimerActivity.SWITCH_DATA);
            TimerBody body = new TimerBody();
            body.hourOfDay = edited.hourOfDay;
            body.minute = edited.minute;
            body.isOn = edited.isOn;
            body.isRepeat = edited.isRepeat;
            // Only days marked true are sent; for example, {1=true, 3=false} sends days [1].
            for (Map.Entry<Integer, Boolean> day : edited.checkDays.entrySet()) {
                if (day.getValue()) {
                    body.days.add(day.getKey());
                }
            }
            new UnitsTask(handler.actionSet(SmartSwitchHandler.TIMER, body)).execute();
        }
    }

    /** Shows the switch and the timer the device reports. */
    private void show(DeviceUnits device) {
        handler.setUnits(device.getUnits());
        IndicatorBody state = handler.getSwitch();
        // A missing switch unit is shown as off.
        on = state != null && state.status == 1;
        switchView.setImageResource(on ? R.drawable.switch_on : R.drawable.switch_off);
        TimerBody body = handler.getTimer();
        // Without a timer unit, the previous timer object and text are kept.
        if (body == null) {
            return;
        }
        timer = new SwitchTimerObj();
        timer.hourOfDay = body.hourOfDay;
        timer.minute = body.minute;
        timer.isOn = body.isOn;
        timer.isRepeat = body.isRepeat;
        String days = "";
        for (Integer day : body.days) {
            timer.checkDays.put(day, true);
            // The weekday array is indexed 1 (Sunday) to 7 (Saturday); day % 7 + 1 maps 1 to
            // Monday, 6 to Saturday and 7 to Sunday.
            days += " " + new DateFormatSymbols().getShortWeekdays()[day % 7 + 1];
        }
        // The text is the on/off time string, then a comma, then either the repeat days such as "
        // Mon Wed" or " " followed by the once text.
        timerText.setText(getString(body.isOn ? R.string.smartswitch_timer_on : R.string.smartswitch_timer_off, body.hourOfDay,
                body.minute) + "," + (body.isRepeat ? days : " " + getString(R.string.smartswitch_timer_once)));
    }

    /** Sends a change (none: only reads), then reads the units back; a failure shows a toast. */
    private final class UnitsTask extends AsyncTask<Void, Void, DeviceUnits> {

        private final List<UnitObj> change;

        UnitsTask(List<UnitObj> change) {
            this.change = change;
        }

        @Override
        protected DeviceUnits doInBackground(Void... params) {
            try {
                // A null change makes the task a plain read.
                if (change != null) {
                    client.updateDeviceUnits(deviceID, change);
                }
                return client.getDevice(deviceID);
            } catch (NVIOTClientException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(DeviceUnits result) {
            // On failure the screen keeps showing the state from the last successful read.
            if (result == null) {
                Toast.makeText(SmartSwitchActivity.this, com.melsatra.netviewalibs.R.string.error_net_str, Toast.LENGTH_LONG).show();
            } else {
                show(result);
            }
        }
    }
}
