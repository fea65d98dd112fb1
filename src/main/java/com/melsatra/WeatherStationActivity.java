/*
 * Shows the readings of the profile's current device node and lets the user push an update to it.
 * onCreate picks the node, builds an IoT client for the node's region and starts
 * GetDeviceInfoTask. That task fetches the device units off the main thread, stores them in the
 * handler wh and fills the text views and bars. The refresh button runs updateDeviceInfo, which
 * sends the handler's action for the units of the last load, waits, then starts a new load.
 * onDestroy cancels whichever tasks were last started.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.iot.client.NVIOTClient;
import com.melsatra.iot.client.NVIOTClientFactory;
import com.melsatra.iot.client.exception.NVIOTClientException;
import com.melsatra.iot.client.exception.NVIOTServiceException;
import com.melsatra.iot.client.exception.NVIOTUserAuthFailedException;
import com.melsatra.iot.common.device.units.impl.AtmBody;
import com.melsatra.iot.common.device.units.impl.CO2Body;
import com.melsatra.iot.common.device.units.impl.HumidityBody;
import com.melsatra.iot.common.device.units.impl.PM25Body;
import com.melsatra.iot.common.device.units.impl.TemperatureBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.iot.products.handler.WeatherStationHandler;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.NVIOTClientKeyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeatherStationActivity extends Activity {

    private static final String TAG = "WeatherStationActivity";
    /**
     * Set to this in onCreate so the anonymous listeners and inner tasks can pass the activity as
     * a Context.
     */
    private WeatherStationActivity mainActivity = null;
    private NVDeviceNode node;
    private NVIOTClient IOTClient;
    private String deviceID;
    /**
     * Replaced by a new handler on each fetch and filled with units in
     * GetDeviceInfoTask.onPostExecute; updateServiceUnits reads it, so a refresh sends what the
     * last load stored.
     */
    private WeatherStationHandler wh;
    private ImageView weatherImage;
    private ImageView onlineStatus;
    private TextView pm25Text;
    private TextView co2Text;
    private TextView atmoText;
    private TextView humiText;
    private TextView tempText;
    private TextView timeText;
    private TextView weatherText;
    /**
     * Used only from initViews and onPostExecute, both on the main thread.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat ("MM-dd-yyyy HH:mm:ss");
    private SeekBar pm25Bar;
    private SeekBar co2Bar;
    private View refresh;
    private View setting;
    /**
     * Newest lastSync seen over all loads; each load keeps the larger value and nothing resets it,
     * so it never goes down.
     */
    private long lastRefreshTime = 0l;
    /**
     * Both references hold only the latest task of each kind so onDestroy can cancel it and
     * dismiss its dialog.
     */
    private GetDeviceInfoTask loadTask;
    private updateDeviceInfo refreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        ProfileManager profileManager = ProfileManager.getInstance();
        node = profileManager.getCurrentDeviceNode();
        // The return stops setup before node.deviceID would be read from a null node.
        if(node == null){
            this.finish();
            return;
        }

        deviceID = node.deviceID.toString();
        setContentView(R.layout.weatherstation_layout);
        initViews();
        NVIOTClientFactory clientFactory = NVIOTClientFactory.getInstance();
        // The factory is initialised with the app id and a key manager built from the stored
        // username and passhash before a client is requested.
        NVIOTClientFactory.init("YOUR_APP_ID", NVIOTClientKeyManager.getInstance(mainActivity, NVRestFactory.getKeyManager().loadUserCredential().username,
                NVRestFactory.getKeyManager().loadUserCredential().passhash));
        // The client is chosen by the region whose name is the node's serverAddr.
        IOTClient = clientFactory.getClient(NVRegion.fromName(node.serverAddr));
        (loadTask = new GetDeviceInfoTask()).execute();

    }

    private void initViews() {
        onlineStatus = (ImageView)this.findViewById(R.id.navbar_online_status_iv);
        TextView titleText = (TextView)this.findViewById(R.id.navbar_label_tv);
        titleText.setText(com.melsatra.netviewalibs.R.string.add_device_weather);
        atmoText = (TextView)this.findViewById(R.id.weather_atm_tv);
        co2Text = (TextView)this.findViewById(R.id.weather_co2_tv);
        humiText = (TextView)this.findViewById(R.id.weather_humi_tv);
        pm25Text = (TextView)this.findViewById(R.id.weather_pm25_tv);
        tempText = (TextView)this.findViewById(R.id.weather_temp_tv);
        timeText = (TextView)this.findViewById(R.id.weather_time_tv);
        // The current time shows until a load replaces it with the newest sync time.
        timeText.setText(formatter.format(new Date()));
        weatherText = (TextView)this.findViewById(R.id.weather_weather_tv);
        weatherImage = (ImageView)this.findViewById(R.id.weather_weather_iv);

        refresh = this.findViewById(R.id.weather_refresh);
        // Each click starts a new task and overwrites refreshTask, so only the last one is
        // tracked.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (refreshTask = new updateDeviceInfo()).execute();
            }
        });
        setting = this.findViewById(R.id.weather_setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings open only when the static flag of MySmartDeviceSettingActivity is set;
                // otherwise an error dialog is shown.
                if(!MySmartDeviceSettingActivity.invokeFromMycameraList){
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(com.melsatra.netviewalibs.R.string.device_is_not_own, mainActivity).show();
                } else{
                    startActivity(new Intent(mainActivity, MySmartDeviceSettingActivity.class));
                }
            }
        });
        this.findViewById(R.id.navbar_back_button_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pm25Bar = (SeekBar)this.findViewById(R.id.weather_pm25_sb);
        // The bars are disabled, so they only display; their progress is set in onPostExecute
        // against these maxima.
        pm25Bar.setMax(485);
        pm25Bar.setEnabled(false);
        co2Bar = (SeekBar)this.findViewById(R.id.weather_co2_sb);
        co2Bar.setMax(3000);
        co2Bar.setEnabled(false);
    }

    /**
     * Runs on the background thread; any of the three client exceptions is printed and null is
     * returned, which onPostExecute reports as a failed fetch.
     */
    private DeviceUnits getDeviceUnits() {
        wh = new WeatherStationHandler();
        DeviceUnits deviceUnits = null;
        try {
            deviceUnits = IOTClient.getDevice(deviceID);

        } catch (NVIOTUserAuthFailedException e) {
            e.printStackTrace();
        } catch (NVIOTServiceException e) {
            e.printStackTrace();
        } catch (NVIOTClientException e) {
            e.printStackTrace();
        }
        return deviceUnits;
    }

    /**
     * Runs on the background thread; any exception is printed and dropped, so updateDeviceInfo
     * goes on to reload either way.
     */
    private void updateServiceUnits() {
        try {
            IOTClient.updateDeviceUnits(deviceID, wh.actionGet(null));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private final class GetDeviceInfoTask extends AsyncTask<Void, Void, DeviceUnits> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mainActivity);
            pd.setMessage(getString(R.string.pd_message_loading_str));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected DeviceUnits doInBackground(Void... params) {
            return getDeviceUnits();
        }

        @Override
        protected void onPostExecute(DeviceUnits deviceUnits) {
            super.onPostExecute(deviceUnits);
            // Null here means getDeviceUnits caught an exception.
            if (deviceUnits == null) {
                Toast.makeText(mainActivity, "Fail to get data", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Fail to get data");
            } else {
                List<UnitObj> units = deviceUnits.getUnits();
                if (units != null) {
                    wh.setUnits(units);
                    Long time = 0l;
                    // Keeps the maximum, e.g. lastRefreshTime 1500 with syncs 1000 and 2000 ends
                    // at 2000.
                    for(UnitObj unit : units){
                        time = unit.getLastSync();
                        lastRefreshTime = lastRefreshTime > time ? lastRefreshTime : time;
                    }
                    timeText.setText(formatter.format(new Date(lastRefreshTime)));
                    Log.i(TAG, "lastTime: " + lastRefreshTime);
                    CO2Body co2 = wh.getCO2();
                    PM25Body pm25 = wh.getPM25();
                    TemperatureBody temp = wh.getTemperature();
                    HumidityBody humi = wh.getHumidity();
                    AtmBody atm = wh.getAtm();
                    Log.i(TAG, "co2: " + (co2 == null ? "null" : co2.co2) + " pm25: " + (pm25 == null ? "null" : pm25.pm25) + " temp: " + (temp == null ? "null" : temp.temperature) + " humi: " + (humi == null ? "null" : humi.humidity) + " atm: " + (atm == null ? "null" : atm.atm));
                    // Progress is the raw value minus 15, e.g. 100 gives 85; a missing reading
                    // gives 0.
                    pm25Bar.setProgress(pm25 == null ? 0 : pm25.pm25 - 15);
                    co2Bar.setProgress(co2 == null ? 0 : co2.co2);
                    // With no reading the ternary yields a null Integer, so String.valueOf shows
                    // the text "null".
                    pm25Text.setText(String.valueOf(pm25 == null ? null : pm25.pm25));
                    // The text is co2 * 5 / 3 in integer division, e.g. 400 gives 666, while the
                    // bar above uses the raw 400.
                    co2Text.setText(String.valueOf(co2 == null ? null : Integer.valueOf(co2.co2 * 5 / 3)));
                    String tempStr = "";
                    if(temp != null) {
                        // Raw reading is in tenths of a degree
                        float curTp = ((float)temp.temperature) / 10;
                        // Worked values: raw 253 gives 25.3, then 24.3; raw 1305 gives 130.5,
                        // above 128, then 1.5.
                        if(curTp > 128) {
                            curTp = curTp - 128 - 1;
                        } else {
                            curTp = curTp - 1;
                        }
                        tempStr = String.format("%.1f", curTp);
                    }
                    tempText.setText(tempStr);
                    // Tenths plus 4 with a percent sign, e.g. raw 523 gives "56.3%"; no reading
                    // gives "null".
                    humiText.setText(String.valueOf(humi == null ? null : String.format("%.1f", (float)humi.humidity / 10 + 4) + "%"));
                    // Raw tenths, e.g. 10132 gives "1013.2".
                    atmoText.setText(String.valueOf(atm == null ? null : String.format("%.1f", (float)atm.atm / 10)));
                }
            }
            // The dialog is dismissed on both the failure and success paths.
            pd.dismiss();
        }
    }

    private final class updateDeviceInfo extends AsyncTask<Void, Void, Void>{

        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mainActivity);
            pd.setMessage(getString(R.string.pd_message_loading_str));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the handler's action for the units of the last load, so the reload below reads
            // the device after the update.
            updateServiceUnits();
            // Keeps the dialog up 1.5 seconds before the reload begins.
            SystemClock.sleep(1500);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();
            (loadTask = new GetDeviceInfoTask()).execute();
        }
    }

    /**
     * A task still running is cancelled, so it touches no view of this screen, and its dialog is
     * closed with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadTask is null when onCreate finished early, and refreshTask is null until the first
        // refresh click.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask.pd.dismiss();
        }
        if (refreshTask != null) {
            refreshTask.cancel(false);
            refreshTask.pd.dismiss();
        }
    }
}
