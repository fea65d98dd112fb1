/*
 * Shows and changes the unit states of the current device through an IOT client. A background read
 * fills four toggles and two spinners, and each user change sends one unit update in the
 * background. onCreate must find a current device node, set up the client for that node's region
 * and build the views before the first read starts. The read creates the PIRHandler that both
 * reading and writing use. Flags shared between tasks and listeners let code set a control without
 * that change being sent back. A failed write is reported and followed by a fresh read.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.iot.client.NVIOTClient;
import com.melsatra.iot.client.NVIOTClientFactory;
import com.melsatra.iot.client.exception.NVIOTClientException;
import com.melsatra.iot.client.exception.NVIOTServiceException;
import com.melsatra.iot.client.exception.NVIOTUserAuthFailedException;
import com.melsatra.iot.common.device.units.DeviceMessageUnit;
import com.melsatra.iot.common.device.units.impl.AlarmBody;
import com.melsatra.iot.common.device.units.impl.BatteryBody;
import com.melsatra.iot.common.device.units.impl.IndicatorBody;
import com.melsatra.iot.common.device.units.impl.TriggerBody;
import com.melsatra.iot.common.device.units.impl.WorkModeBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.iot.products.handler.PIRHandler;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.NVIOTClientKeyManager;

import java.util.List;

public class PIRActivity extends Activity {

    private final String TAG = PIRActivity.class.getSimpleName();
    /**
     * Same object as this; the task classes use it as the Context for their dialogs and toasts.
     */
    private PIRActivity mainActivity;
    private NVIOTClient IOTClient;
    private String deviceID;
    /**
     * Replaced by a new handler on every read, and null until the first read has begun.
     */
    private PIRHandler ph;
    private NVDeviceNode node;

    private ToggleButton beepTB, toneTB, led2TB, workmodeTB;
    private Spinner bellSP, led1SP;

    private int globalStatus = 0;
    /**
     * One flag shared by all four toggles. While it is false, the next toggle callback only sets
     * it back to true and sends nothing, which swallows a change made by code.
     */
    private boolean invokeFromUser = true;
    /**
     * While a flag is false, the next selection callback of its spinner is swallowed and sets the
     * flag to true. Starting false skips the selection callback a Spinner delivers when it is
     * first laid out.
     */
    private boolean canEnterBell = false, canEnterLED1 = false;
    private GetDeviceUnitsTask loadTask;
    private SetUnitStatusTask setTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pir_layout);
        mainActivity = this;
        node = ProfileManager.getInstance().getCurrentDeviceNode();
        // Without a selected device node nothing else is set up and the screen closes.
        if (node == null) {
            finish();
            return;
        }

        deviceID = node.deviceID.toString();
        
        NVIOTClientFactory instance = NVIOTClientFactory.getInstance();
        // The key manager is built from the username and password hash of the stored user
        // credential.
        instance.init("YOUR_APP_ID", NVIOTClientKeyManager.getInstance(mainActivity
                                                                      , NVRestFactory.getKeyManager()
                          .loadUserCredential().username
                                                                      , NVRestFactory.getKeyManager()
                          .loadUserCredential().passhash));
        // The client serves the region named by the node's server address.
        IOTClient = instance.getClient(NVRegion.fromName(node.serverAddr));
        
        // Views must exist before the read starts, since its onPostExecute writes to them; false
        // skips the refresh request.
        initViews();
        (loadTask = new GetDeviceUnitsTask()).execute(false);
    }

    private void initViews() {
        beepTB = (ToggleButton)findViewById(R.id.beep);
        toneTB = (ToggleButton)findViewById(R.id.tone);
        led2TB = (ToggleButton)findViewById(R.id.led2);
        workmodeTB = (ToggleButton)findViewById(R.id.workmode);

        beepTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "beep invoked onCheckedChanged..");
                if (!invokeFromUser) {
                    invokeFromUser = true;
                    return;
                }
                // Each toggle sends its own fixed unit tag, with 1 when checked and 0 when not.
                updateButtonStatus(isChecked, "17:1");
            }
        });

        toneTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "tone invoked onCheckedChanged..");
                if (!invokeFromUser) {
                    invokeFromUser = true;
                    return;
                }
                updateButtonStatus(isChecked, "17:2");
            }
        });

        led2TB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "led2 invoked onCheckedChanged..");
                if (!invokeFromUser) {
                    invokeFromUser = true;
                    return;
                }
                updateButtonStatus(isChecked, "17:4");
            }
        });

        workmodeTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "workmode invoked onCheckedChanged..");
                if (!invokeFromUser) {
                    invokeFromUser = true;
                    return;
                }
                updateButtonStatus(isChecked, "18:0");
            }
        });

        // Spinner positions serve as unit statuses in both directions, so the item order of each
        // array resource is tied to the values the device uses.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.bell,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner)findViewById(R.id.bell_sp)).setAdapter(adapter);

        bellSP = (Spinner)findViewById(R.id.bell_sp);
        bellSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "bellSP selected " + position);
                if (!canEnterBell) {
                    canEnterBell = true;
                    return;
                }
                // The selected position itself is sent as the status.
                updateButtonStatus(position, "17:0");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.led1,
                android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        led1SP = (Spinner)findViewById(R.id.led1_sp);
        led1SP.setAdapter(adapter2);
        led1SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "led1SP selected " + position);
                if (!canEnterLED1) {
                    canEnterLED1 = true;
                    return;
                }
                updateButtonStatus(position, "17:3");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A refresh first sends the handler's get action, then waits 1500 ms before reading the
        // device again.
        findViewById(R.id.refresh_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (loadTask = new GetDeviceUnitsTask()).execute(true);
            }
        });

    }

    /**
     * Maps checked to 1 and unchecked to 0.
     */
    private void updateButtonStatus(boolean isChecked, String utag) {
        updateButtonStatus(isChecked ? 1 : 0, utag);
    }

    /**
     * The status travels through globalStatus rather than as a task argument. The task keeps the
     * value the field holds when the task is made, so a later change cannot overwrite it.
     */
    private void updateButtonStatus(int status, String utag) {
        globalStatus = status;
        (setTask = new SetUnitStatusTask()).execute(utag);
    }

    /**
     * Needs ph, which is only created in getDeviceUnits. Every tag is sent with an IndicatorBody
     * carrying the given status. Returns false when the change was not sent.
     */
    private boolean setUnitStatus(String utag, int status) {
        DeviceUnits units = new DeviceUnits();
        units.setDeviceID(deviceID);
        // Failures are printed and reported to the caller.
        try {
            IndicatorBody body = new IndicatorBody();
            body.status = status;
            Log.e(TAG, "status: " + body.status + " utag: " + utag);
            // The handler builds the update for the tag from the body; only a call that completes
            // without an exception counts as success.
            IOTClient.updateDeviceUnits(deviceID, ph.actionSet(utag, body));
            return true;
        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
        } catch (NVIOTServiceException e) {
            e.printStackTrace();
        } catch (NVIOTClientException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the handler's get action for all units by passing null. Failures are only printed, and
     * the caller goes on to read anyway.
     */
    private void updateUnits() {
        try {
            IOTClient.updateDeviceUnits(deviceID, ph.actionGet(null));
        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
        } catch (NVIOTServiceException e) {
            e.printStackTrace();
        } catch (NVIOTClientException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread. A fresh PIRHandler replaces ph before the request, and null
     * is returned when any of the three client exceptions is thrown.
     */
    private DeviceUnits getDeviceUnits() {
        ph = new PIRHandler();
        DeviceUnits device = null;
        try {
            device = IOTClient.getDevice(deviceID);
        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
        } catch (NVIOTServiceException e) {
            e.printStackTrace();
        } catch (NVIOTClientException e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * Its Boolean parameter chooses whether a refresh request is sent before the read.
     */
    private final class GetDeviceUnitsTask extends AsyncTask<Boolean, Void, DeviceUnits> {
        ProgressDialog pd ;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mainActivity);
            pd.setMessage("Loading.");
            // The dialog stays up until onPostExecute, and touches outside it do not close it.
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected DeviceUnits doInBackground(Boolean... params) {
            if (params[0]) {
                updateUnits();
                try {
                    // Gives the device time to act on the refresh before the read. An interrupt is
                    // only printed and the read goes on.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return getDeviceUnits();
        }

        @Override
        protected void onPostExecute(DeviceUnits result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(mainActivity, "Fail to get data", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Fail to get data");
            } else {
                // Loads the units just read into the handler, from which each getter below takes
                // one unit. A missing unit is only logged, and its control keeps its state.
                List<UnitObj> unitObjs = result.getUnits();
                ph.setUnits(unitObjs);
                AlarmBody alarm = ph.getAlarm();
                if (alarm != null) {
                    Log.i(TAG, "alarm is on ?" + alarm.on);
                } else {
                    Log.e(TAG, "alarm == null");
                }
                IndicatorBody beep = ph.getBeep();
                if (beep != null) {
                    Log.i(TAG, "beep status: " + beep.status);
                    // Setting a toggle to its current state fires no callback, so the flag stays
                    // true; a real change fires one callback, which the false flag swallows.
                    // Example: beep status 1 with beepTB unchecked gives false, and
                    // setChecked(true) fires the listener, which resets the flag and sends
                    // nothing.
                    invokeFromUser = beep.status == (beepTB.isChecked() ? 1 : 0);
                    beepTB.setChecked(beep.status != 0);
                } else {
                    Log.e(TAG, "beep is null");
                }

                IndicatorBody tone = ph.getTone();
                if (tone != null) {
                    Log.i(TAG, "tone status: " + tone.status);
                    invokeFromUser = tone.status == (toneTB.isChecked() ? 1 : 0);
                    toneTB.setChecked(tone.status != 0);
                } else {
                    Log.e(TAG, "tone is null");
                }

                IndicatorBody led2 = ph.getLED2();
                if (led2 != null) {
                    Log.i(TAG, "led2 status: " + led2.status);
                    invokeFromUser = led2.status == (led2TB.isChecked() ? 1 : 0);
                    led2TB.setChecked(led2.status != 0);
                } else {
                    Log.e(TAG, "led2 is null");
                }

                WorkModeBody workMode = ph.getWorkMode();
                if (workMode != null) {
                    Log.i(TAG, "workMode " + workMode.workMode);
                    invokeFromUser = workMode.workMode == (workmodeTB.isChecked() ? 1 : 0);
                    workmodeTB.setChecked(workMode.workMode != 0);
                } else {
                    Log.e(TAG, "alarmTrigger == null");
                }

                IndicatorBody bell = ph.getBell();
                if (bell != null) {
                    Log.i(TAG, "bell status: " + bell.status);
                    // The same rule holds for a spinner: an unchanged position fires nothing, so
                    // the flag is true; a new position fires one callback, which the false flag
                    // swallows. Status 2 with position 0 gives false, so setSelection(2) is not
                    // sent back.
                    canEnterBell = bell.status == bellSP.getSelectedItemPosition();
                    bellSP.setSelection(bell.status);
                } else {
                    Log.e(TAG, "bell is null");
                }

                IndicatorBody led1 = ph.getLED1();
                if (led1 != null) {
                    Log.i(TAG, "led1 status: " + led1.status);
                    canEnterLED1 = led1.status == led1SP.getSelectedItemPosition();
                    led1SP.setSelection(led1.status);
                } else {
                    Log.e(TAG, "led1 is null");
                }

                TriggerBody alarmTrigger = ph.getAlarmTrigger();
                if (alarmTrigger != null) {
                    DeviceMessageUnit unit = alarmTrigger.unit;
                } else {
                    Log.e(TAG, "alarmTrigger == null");
                }

                // The battery level and the triggers are only logged, not shown on screen.
                BatteryBody battery = ph.getBattery();
                if (battery != null) {
                    Log.i(TAG, "battery: " + battery.battery);
                } else {
                    Log.e(TAG, "battery is null");
                }

                TriggerBody batteryTrigger = ph.getBatteryTrigger();
                if (batteryTrigger == null) {
                    Log.e(TAG, "batteryTrigger is null");
                }

            }
            // Dismissed on both the success and the failure path.
            pd.dismiss();
        }
    }

    /**
     * Sends one unit change. The status is fixed when the task is constructed, and the unit tag is
     * passed to execute.
     */
    private final class SetUnitStatusTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pd;
        final int status = globalStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mainActivity);
            pd.setMessage(getString(com.melsatra.netviewalibs.R.string.msg_loading));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return setUnitStatus(params[0], status);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Closed before the retry check, so a reload after a failure shows its own dialog.
            pd.dismiss();
            // A change that did not reach the device is reported, and the units are read again so
            // the controls show the device's state.
            if (!result) {
                Toast.makeText(mainActivity, "Fail to set data", Toast.LENGTH_LONG).show();
                (loadTask = new GetDeviceUnitsTask()).execute(false);
            }
        }

    }

    /**
     * A task still running when the screen goes is cancelled, so it touches no view of this
     * screen, and its dialog is closed with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(false) does not interrupt a running doInBackground, but a cancelled AsyncTask
            // runs onCancelled instead of onPostExecute, so no view is written afterwards.
            loadTask.cancel(false);
            loadTask.pd.dismiss();
        }
        if (setTask != null) {
            setTask.cancel(false);
            setTask.pd.dismiss();
        }
    }
}
