/*
 * Shows one device's formaldehyde and TVOC readings as two rotating gauge pointers with text
 * values. The device is the node the profile manager holds as current. onCreate builds an IoT
 * client for the node's region and starts a background load. The refresh button starts a second
 * task: it pushes the handler's units back to the service, waits two seconds and loads again. Both
 * tasks finish on the UI thread in constructValues, which turns the units into foValue and
 * tvocValue, and then in initAnimView, which draws them. Each load replaces the handler in ah, and
 * a forced refresh reads the one left by the load before.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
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
import com.melsatra.iot.common.device.units.impl.FormaldehydeBody;
import com.melsatra.iot.common.device.units.impl.TVOCBody;
import com.melsatra.iot.common.model.NVRegion;
import com.melsatra.iot.common.model.device.DeviceUnits;
import com.melsatra.iot.common.model.device.UnitObj;
import com.melsatra.iot.products.handler.AirPollutionDetectorHandler;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.NVIOTClientKeyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AirQualityActivity extends Activity {
    private static final String TAG = "AirQualityActivity";
    /**
     * Client for the node's region, built once in onCreate and used from the tasks' background
     * threads.
     */
    private NVIOTClient IOTClient;
    private Activity mainActivity = null;
    /**
     * Every getDeviceUnits call replaces this with a new handler. constructValues fills it with
     * the fetched units, and ForceRefreshDeviceData reads units from it.
     */
    private AirPollutionDetectorHandler ah;
    private NVDeviceNode node;
    private ImageView onlineStatus;
    private TextView formaldehyde;
    private TextView tvoc;
    private ImageView foPointer;
    private ImageView tvocPointer;
    private View setting;
    private View refresh;
    private TextView refreshText;
    /**
     * Newest lastSync seen across all loads, in epoch milliseconds; it only grows, since
     * constructValues keeps the larger of it and each unit's time.
     */
    private long lastRefreshTime;
    private String deviceID;
    private int degree = 0;
    /**
     * Low byte of the TVOC reading, 0 to 255; initAnimView shows it as thousandths of mg/m3.
     */
    private int tvocValue = 0;
    /**
     * Half the raw formaldehyde reading; a raw 50 gives 25.0, which drives both the gauge and the
     * ppm text.
     */
    private float foValue = 0;
    private GetDeviceUnitsTask loadTask;
    private ForceRefreshDeviceDataTask refreshTask;
    /**
     * The pattern uses the device's default locale and formats both the time the screen opened and
     * lastRefreshTime.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        node = ProfileManager.getInstance().getCurrentDeviceNode();
        // Without a current node there is no device to show, so the screen closes before any view
        // or client is set up.
        if(node == null){
            finish();
            return;
        }
        deviceID = node.deviceID.toString();
        setContentView(R.layout.airquality_layout);
        initView();
        NVIOTClientFactory clientFactory = NVIOTClientFactory.getInstance();
        // The key manager is built from the stored user credential, so a user must be signed in
        // before this screen opens.
        NVIOTClientFactory.init("f57ad0e472", NVIOTClientKeyManager.getInstance(mainActivity, NVRestFactory.getKeyManager().loadUserCredential().username, NVRestFactory.getKeyManager().loadUserCredential().passhash));
        // The node's server address names the region whose client is used.
        IOTClient = clientFactory.getClient(NVRegion.fromName(node.serverAddr));
        loadTask = new GetDeviceUnitsTask();
        loadTask.execute();
    }
    
    private void initView(){
        View backView = findViewById(R.id.navbar_back_button_iv);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        onlineStatus = (ImageView) findViewById(R.id.navbar_online_status_iv);
        TextView textViewLabel = (TextView) findViewById(R.id.navbar_label_tv);
        textViewLabel.setText(com.melsatra.netviewalibs.R.string.add_device_tvoc);
        formaldehyde = (TextView) findViewById(R.id.airquality_fo_percentage_tv);
        tvoc = (TextView) findViewById(R.id.airquality_tvoc_percentage_tv);
        foPointer = (ImageView) findViewById(R.id.airquality_fo_pointer);
        tvocPointer = (ImageView) findViewById(R.id.airquality_tvoc_pointer);
        setting = findViewById(R.id.airquality_setting);
        refresh = findViewById(R.id.airquality_refresh);
        refreshText = (TextView) findViewById(R.id.airquality_refresh_time_tv);
        refreshText.setText(formatter.format(new Date()));
        setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Settings open only when the static flag on MySmartDeviceSettingActivity is set;
				// otherwise an alert says the device is not owned.
				if(!MySmartDeviceSettingActivity.invokeFromMycameraList){
					NVBusinessUtilA.getErrorAlertDialogWithMessage(com.melsatra.netviewalibs.R.string.device_is_not_own, mainActivity).show();
                } else {
                    startActivity(new Intent(mainActivity, MySmartDeviceSettingActivity.class));
                }
			}
		});
        refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap makes a new task, since an AsyncTask can run only once; refreshTask
				// keeps the newest one for onDestroy.
				refreshTask = new ForceRefreshDeviceDataTask();
				refreshTask.execute();
			}
		});
    }
    
    /**
     * The formaldehyde gauge uses foValue directly, and its text is foValue / 50. For example,
     * foValue 25 gives 0.50, shown as "0.5ppm" because parseFloat drops the trailing zero. The
     * rounding is formatted with a dot whatever the device locale, as parseFloat reads it.
     */
    private void initAnimView(){
        Animation animation = getAnimation(foValue);
        foPointer.startAnimation(animation);
        formaldehyde.setText(String.valueOf(Float.parseFloat(String.format(Locale.US, "%.2f", (foValue / 50.0f))))+"ppm");
        // The TVOC gauge takes tvocValue / 20, so 200 gives 10 and a pointer at -120 degrees. The
        // text is tvocValue / 1000, so 200 shows 0.20mg/m3, with the decimal sign of the default
        // locale.
        animation = getAnimation(tvocValue / 20.0f);
        tvocPointer.startAnimation(animation);
        tvoc.setText(String.format("%.2f", (tvocValue / 1000.0f))+"mg/m3");
    }
    
    private final class ForceRefreshDeviceDataTask extends AsyncTask< Void, Void, DeviceUnits > {
        private ProgressDialog pd;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mainActivity);
            pd.setMessage("Loading.");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        
        @Override
        protected DeviceUnits doInBackground( Void... params ) {
        	// ForceRefreshDeviceData catches its own exceptions, so the reload below runs even
        	// when the push fails.
        	ForceRefreshDeviceData();
        	try {
				// The pause gives the pushed update time to land before the reload; an interrupt
				// only cuts the wait short.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            return getDeviceUnits();
        }
        
        @Override
        protected void onPostExecute( DeviceUnits result ) {
            super.onPostExecute(result);
            pd.dismiss();
            // On failure the previous values stay and are redrawn, unlike the first load, which
            // resets them to zero.
            if(result == null) {
                Toast.makeText(mainActivity, "Fail to get data", Toast.LENGTH_LONG).show();
            } else {
                constructValues(result);
            }
            initAnimView();
            // Set again here so the shown time is current even after a failed reload.
            refreshText.setText(formatter.format(new Date(lastRefreshTime)));
        }
    }
    
    private final class GetDeviceUnitsTask extends AsyncTask< Void, Void, DeviceUnits > {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(mainActivity);
            pd.setMessage("Loading.");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected DeviceUnits doInBackground( Void... params ) {
            return getDeviceUnits();
        }
        @Override
        protected void onPostExecute( DeviceUnits result ) {
            super.onPostExecute(result);
            // A failed first load draws both gauges at zero.
            if(result == null) {
                Toast.makeText(mainActivity, "Fail to get data", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Fail to get data");
                tvocValue = 0;
                foValue = 0;
            } else {
                constructValues(result);
            }
            pd.dismiss();
            initAnimView();
        }
    }

    /**
     * Runs on the UI thread from both tasks' onPostExecute, turning fetched units into the refresh
     * time and the two gauge values.
     */
    private void constructValues(DeviceUnits unit) {
        List<UnitObj> dataList = unit.getUnits();
        for(UnitObj unitObj : dataList){
            Long time = unitObj.getLastSync();
            // Keeps the newest sync time across this load and earlier ones.
            lastRefreshTime = (lastRefreshTime > time) ? lastRefreshTime : time;
        }
        refreshText.setText(formatter.format(new Date(lastRefreshTime)));
        Log.i(TAG, "lastTime: " + lastRefreshTime);
        
        // The handler parses the unit list, and the formaldehyde and TVOC bodies come from it;
        // either may be null when no such unit is reported.
        ah.setUnits(dataList);
        FormaldehydeBody fbody = ah.getFormaldehyde();
        TVOCBody tbody = ah.getTVOC();
        if(tbody != null) {
            // Masking keeps only the low byte: a value of 300 (0x12C) becomes 44 (0x2C).
            tvocValue = tbody.value.intValue()&0x00FF;
        } else {
            tvocValue = 0;
        }
        
        if(fbody != null) {
            // A raw zero leaves foValue as it was, while a missing body sets it to 0; a raw 50
            // gives 25.0.
            if(fbody.value.shortValue() != 0) {
                Log.e(TAG, "resValue:" + fbody.value);
                foValue = fbody.value.shortValue() / 2.0f;
            }
        } else {
            foValue = 0;
        }
        Log.i(TAG, "tvoc: " + tvocValue + " fo:" + foValue);
    }
    
    /**
     * Creates a fresh handler, then fetches the device's units by ID. Each of the three client
     * exceptions is logged and yields null, which both tasks treat as a failed load.
     */
    private DeviceUnits getDeviceUnits() {
        DeviceUnits device = null;
        ah = new AirPollutionDetectorHandler();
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
     * Asks the handler for its units with a null argument, logs each tag and ID, and sends the
     * units to the service for this device; any exception is only logged.
     */
    public void ForceRefreshDeviceData() {
    	try {
			List<UnitObj> units = ah.actionGet(null);
			for(UnitObj obj: units){
				Log.i(TAG, "utag: " + obj.getUnitTag() + " id: " + obj.getUnitID());
			}
			IOTClient.updateDeviceUnits(this.deviceID, units);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    }
    
    /**
     * Turns a gauge value into a rotation about the view's centre, from -150 degrees to value * 3
     * - 150. So 0 stays at -150, 50 ends at 0 and 100 at 150. Fill-after holds the pointer at its
     * end angle after the 500 ms turn.
     */
    private Animation getAnimation(float degree){
        RotateAnimation rAni = new RotateAnimation(-150.0f, degree*3-150.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rAni.setDuration(500);
        rAni.setFillAfter(true);
        return rAni;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With no current node onCreate closed the screen before the views were looked up.
        if(tvocPointer != null) {
            tvocPointer.clearAnimation();
            formaldehyde.clearAnimation();
        }
        // A task still running is cancelled, so it touches no view of this screen, and its dialog
        // is closed with the screen.
        if(loadTask != null) {
            loadTask.cancel(false);
            loadTask.pd.dismiss();
        }
        if(refreshTask != null) {
            refreshTask.cancel(false);
            refreshTask.pd.dismiss();
        }
    }
}
