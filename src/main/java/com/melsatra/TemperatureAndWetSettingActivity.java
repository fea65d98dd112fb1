/*
 * Edits a device's temperature and humidity bounds and on/off switch, then uploads them. initView
 * loads the bounds from the static currSetting into four seek bars, and their listeners keep each
 * minimum at or below its maximum. The submit button starts SubmitTempAndWetTask, which writes the
 * fields back into currSetting on the main thread and sends it with the current device's ID in the
 * background. The screen finishes only when the upload succeeds. When currSetting is null, the
 * bars start at zero and the task copies nothing.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;

public class TemperatureAndWetSettingActivity extends Activity {
    private final String TAG = "TemperatureAndWetSettingActivity";
    private Activity mainActivity;
    private ProgressDialog pd;
    private CheckBox onOffcheckBox;
    private TextView onOffText;
    private TextView submit;
    /**
     * Working bounds shared by the seek bar listeners and copied into currSetting on submit. Each
     * bar commits its own value when a drag ends and re-reads the opposite bound when one starts.
     */
    int minTemp;
    int maxTemp;
    int minWet;
    int maxWet;
    /**
     * Static and public, so it is filled from outside before this screen starts, and the task
     * edits this same object in place.
     */
    public static NVDeviceFunctionSetting currSetting = null;
    /**
     * Its deviceID goes into the update request.
     */
    private NVDeviceNode cameraNode;
    /**
     * Only one upload runs at a time, because a new tap cancels the previous task first.
     */
    private SubmitTempAndWetTask<Void,Void,Void> stwt = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.temperature_wet_setting_main_layout);
        this.mainActivity = this;
        cameraNode = ProfileManager.getInstance().getCurrentDeviceNode();
        if (cameraNode == null) {
            finish();
        }
        initView();
    }

    private void initView() {
        TextView title = (TextView)findViewById(R.id.navbar_label_tv);
        title.setText("Setting");
        View back = findViewById(R.id.navbar_back_button_tv);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        submit = (TextView)findViewById(R.id.navbar_next_button_tv);
        submit.setText(getString(com.melsatra.netviewalibs.R.string.navbar_button_submit_str));
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelled task gets onCancelled instead of onPostExecute, so the new task's
                // onPreExecute dismisses any dialog the old one left showing.
                if (stwt != null) {
                    stwt.cancel(true);
                    stwt = null;
                }
                stwt = new SubmitTempAndWetTask<Void, Void, Void>();
                stwt.execute();
            }
        });
        findViewById(R.id.temp_wet_setting_temperature_tv);
        findViewById(R.id.temp_wet_temp_max_value_rl);
        findViewById(R.id.temp_wet_temp_min_value_rl);
        findViewById(R.id.temp_wet_setting_wet_tv);
        findViewById(R.id.temp_wet_wet_max_value_rl);
        findViewById(R.id.temp_wet_wet_min_value_rl);
        findViewById(R.id.temp_wet_temp_min_value_rl);
        onOffcheckBox = (CheckBox)findViewById(R.id.temp_wet_setting_onoff_cb);
        onOffText = (TextView)findViewById(R.id.temp_wet_setting_onoff_tv);
        // The initial state comes from the saved on flag, and without currSetting the switch
        // starts off.
        if (currSetting != null && currSetting.thSetting.on) {
            onOffcheckBox.setChecked(true);
            onOffText.setText("On");
        } else {
            onOffcheckBox.setChecked(false);
            onOffText.setText("Off");
        }
        // Tapping the label toggles the checkbox so the two stay in step; the checkbox state is
        // what gets submitted.
        onOffText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOffcheckBox.isChecked()) {
                    onOffcheckBox.setChecked(false);
                    onOffText.setText(getString(com.melsatra.netviewalibs.R.string.temp_wet_setting_off));
                } else {
                    onOffcheckBox.setChecked(true);
                    onOffText.setText(getString(com.melsatra.netviewalibs.R.string.temp_wet_setting_on));
                }
            }
        });
        final TextView minTempText = (TextView)findViewById(R.id.temp_wet_temp_min_value_tv);
        final TextView maxTempText = (TextView)findViewById(R.id.temp_wet_temp_max_value_tv);
        final TextView minWetText = (TextView)findViewById(R.id.temp_wet_wet_min_value_tv);
        final TextView maxWetText = (TextView)findViewById(R.id.temp_wet_wet_max_value_tv);
        // Without currSetting, the four bounds keep their default of 0.
        if (currSetting != null) {
            minTemp = currSetting.thSetting.mint;
            maxTemp = currSetting.thSetting.maxt;
            minWet = currSetting.thSetting.minh;
            maxWet = currSetting.thSetting.maxh;
        }
        minTempText.setText(String.valueOf(minTemp));
        maxTempText.setText(String.valueOf(maxTemp));
        minWetText.setText(String.valueOf(minWet));
        maxWetText.setText(String.valueOf(maxWet));
        final SeekBar maxTempBar = (SeekBar)findViewById(R.id.temp_wet_temp_max_value_sb);
        // Progress is the temperature plus 40, so -40 maps to progress 0 and a bound of 25 to
        // progress 65.
        maxTempBar.setProgress(maxTemp + 40);
        maxTempBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Commits the value shown in the label once the drag ends; a parse failure is
                    // only logged, and the previous value is kept.
                    maxTemp = Integer.valueOf(maxTempText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Re-reads the minimum from its label at drag start so the clamp below uses the
                // value currently on screen.
                minTemp = Integer.valueOf((String)minTempText.getText());
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                // temperature progress is shifted by 40
                int temp = progress - 40;
                // With minTemp 18, dragging to progress 50 gives 10, so temp becomes 18 and the
                // bar is pushed back to 58. That setProgress fires this listener again with 18,
                // which no longer triggers the clamp.
                if (temp < minTemp) {
                    temp = minTemp;
                    maxTempBar.setProgress(temp + 40);
                }
                maxTempText.setText(String.valueOf(temp));
            }
        });

        final SeekBar minTempBar = (SeekBar)findViewById(R.id.temp_wet_temp_min_value_sb);
        minTempBar.setProgress(minTemp + 40);
        minTempBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    minTemp = Integer.valueOf(minTempText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                maxTemp = Integer.valueOf((String)maxTempText.getText());
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                // This mirrors the max bar: with maxTemp 30, progress 80 gives 40, so the value is
                // held at 30 and the bar is reset to 70.
                int temp = progress - 40;
                if (temp > maxTemp) {
                    temp = maxTemp;
                    minTempBar.setProgress(temp + 40);
                }
                minTempText.setText(String.valueOf(temp));
            }
        });

        final SeekBar maxWetBar = (SeekBar)findViewById(R.id.temp_wet_wet_max_value_sb);
        // Humidity uses progress directly with no offset, so a bound of 55 is progress 55.
        maxWetBar.setProgress(maxWet);
        maxWetBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    maxWet = Integer.valueOf(maxWetText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                minWet = Integer.valueOf((String)minWetText.getText());
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                int temp = progress;
                // With minWet 40, dragging to 30 snaps the bar and label back to 40.
                if (temp < minWet) {
                    temp = minWet;
                    maxWetBar.setProgress(temp);
                }
                maxWetText.setText(String.valueOf(temp));
            }
        });

        final SeekBar minWetBar = (SeekBar)findViewById(R.id.temp_wet_wet_min_value_sb);
        minWetBar.setProgress(minWet);
        minWetBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    minWet = Integer.valueOf(minWetText.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                maxWet = Integer.valueOf((String)maxWetText.getText());
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                int temp = progress;
                // With maxWet 70, dragging to 85 snaps the bar and label back to 70.
                if (temp > maxWet) {
                    temp = maxWet;
                    minWetBar.setProgress(temp);
                }
                minWetText.setText(String.valueOf(temp));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pause lets the upload end, so its result closes the dialog; only a destroyed screen
        // cancels it.
        if (stwt != null) {
            stwt.cancel(true);
            stwt = null;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground. The views are
     * read and the dialog shown before the network call, and the dialog is dismissed after it.
     */
    private final class SubmitTempAndWetTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Boolean>{
        /**
         * Keeps the failure from the REST call, while onPostExecute receives only false.
         */
        NVAPIException nVAPIException;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }

            // Values are copied here on the main thread because doInBackground does not read the
            // views. Without currSetting, nothing is copied and no dialog is shown.
            if (currSetting != null) {
                currSetting.thSetting.maxh = maxWet;
                currSetting.thSetting.minh = minWet;
                currSetting.thSetting.maxt = maxTemp;
                currSetting.thSetting.mint = minTemp;
                currSetting.thSetting.on = onOffcheckBox.isChecked();
                submit.setEnabled(false);
                pd = new ProgressDialog(mainActivity);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setTitle(R.string.pull_to_refresh_refreshing_label);
                // The dialog cannot be dismissed by the user, so it blocks further input until
                // onPostExecute dismisses it.
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }
        @Override
        protected Boolean doInBackground(Params ... params) {
            // Sends the same currSetting object that onPreExecute just updated.
            NVRestAPIUpdateDeviceFunctionSettingRequest rq = new NVRestAPIUpdateDeviceFunctionSettingRequest(
                    cameraNode.deviceID, currSetting);
            try {
                NVRestFactory.getRestClient().updateDeviceFunctionSetting(rq);
            } catch (NVAPIException e) {
                e.printStackTrace();
                nVAPIException = e;
                // Returning false makes onPostExecute keep the screen open, so the user can submit
                // again.
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            // Submit was disabled in onPreExecute to stop repeat taps during the upload.
            submit.setEnabled(true);
            Log.e(TAG, "result: " + result);
            // Only success closes the screen; on failure the edited bounds stay shown.
            if (result) {
                finish();
            }
        }
    }
}
