/*
 * Settings screen for the device that ProfileManager holds as current; it closes at once if there
 * is none. It shows the device's ID and name and links to ConfigSmartDevicesActivity and
 * RevokeActivity. Renaming goes from an input dialog through NVBusinessUtil.validateCameraName to
 * startChangeDeviceNameTask. That task sends an update request through NVRestFactory's REST client
 * on a background thread and, on success, writes the new name into node and the label. A Timer
 * toggles the soft keyboard half a second after the rename dialog opens and is cancelled in
 * onDestroy.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netview.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;

import java.util.Timer;
import java.util.TimerTask;

public class MySmartDeviceSettingActivity extends Activity
{
    private static final String            TAG           = MySmartDeviceSettingActivity.class.getSimpleName();
    private MySmartDeviceSettingActivity   mainActivity  = null;
    private NVDeviceNode                   node;
    private TextView                       deviceName;
    private AsyncTask<String, Void, Boolean>      changeCamNameTask;
    public static boolean                         invokeFromMycameraList = true;
    
    // 用于延时弹出软键盘
    Timer mTimer = new Timer();
    /** 定时任务线程 */
    private MyTimerTask   mTimerTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.my_smartdevice_setting_main_layout);
        node = ProfileManager.getInstance().getCurrentDeviceNode();
        // initViews reads deviceID and deviceName without checks, so the screen must not go on
        // with a null node.
        if (node == null)
        {
            finish();
            return;
        }
        
        initViews();
    }
    
    @Override
    protected void onDestroy()
    {
        // The keyboard timer's thread ends with the screen.
        mTimer.cancel();
        super.onDestroy();
    }
    
    
    private void initViews()
    {
        findViewById(R.id.my_smartdevice_setting_wifi_rl).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(mainActivity, ConfigSmartDevicesActivity.class));
            }
        });
        
        TextView doneView = (TextView) findViewById(R.id.navbar_next_button_tv);
        TextView backView = (TextView) findViewById(R.id.navbar_back_button_tv);
        TextView labelView = (TextView) findViewById(R.id.navbar_label_tv);
        
        // There is no next action here, so the shared navbar's right button is hidden and
        // disabled.
        doneView.setVisibility(View.INVISIBLE);
        doneView.setEnabled(false);
        labelView.setText(com.melsatra.netviewalibs.R.string.navbar_label_setting);
        
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        TextView deviceID = (TextView) findViewById(R.id.my_smartdevice_setting_deviceid);
        // The ID is appended straight after its prefix with no separator, while the name label
        // below inserts one space.
        deviceID.setText(getResources().getString(com.melsatra.netviewalibs.R.string.setting_caminfo_id_pre) + node.deviceID);
        
        deviceName = (TextView) findViewById(R.id.my_smartdevice_setting_devicename_tv);
        deviceName.setText(getResources().getString(com.melsatra.netviewalibs.R.string.setting_caminfo_name_pre) + " " + node.deviceName);
        
        findViewById(R.id.my_smartdevice_setting_devicename_rl).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeDeviceName();
            }
        });
        
        findViewById(R.id.my_smartdevice_setting_share_rl).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mainActivity, RevokeActivity.class);
                mainActivity.startActivity(intent);
            }
        });
    }
    
    protected void changeDeviceName()
    {
        final EditText cameditText = new EditText(mainActivity);
        cameditText.setSingleLine(true);
        new AlertDialog.Builder(mainActivity).setMessage(com.melsatra.netviewalibs.R.string.changeCamName_title_str).setView(cameditText)
                .setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        String newDeviceName = cameditText.getText().toString();
                        // A result of 0 accepts the name. Any other code is turned into text by
                        // getMessageByUtilCode and shown in an error alert, and no rename request
                        // is sent.
                        int validateCameraNamecode = NVBusinessUtil.validateCameraName(newDeviceName);
                        if (validateCameraNamecode != 0)
                        {
                            NVBusinessUtilA.getErrorAlertDialogWithMessage(
                                    NVBusinessUtilA.getMessageByUtilCode(validateCameraNamecode, mainActivity), mainActivity).show();
                        }
                        else
                        {
                            startChangeDeviceNameTask(newDeviceName);
                        }
                    }
                }).setNegativeButton(com.melsatra.netviewalibs.R.string.cancel_str, null).show();
        // Called right after the dialog is shown; the 500 ms delay in showInput puts the keyboard
        // toggle after the dialog is on screen.
        showInput();
    }
    
    protected void startChangeDeviceNameTask(final String newDeviceName)
    {
        // A previous rename task is cancelled first; the try/catch keeps an exception from cancel
        // from stopping the new request.
        if (changeCamNameTask != null)
        {
            try
            {
                changeCamNameTask.cancel(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        changeCamNameTask = new AsyncTask<String, Void, Boolean>()
        {
            // The device ID is captured when the task is created, so the request targets the
            // device that was current at that moment.
            private Long camID   = node.deviceID;
            NVAPIException nVAPIException;
            ProgressDialog pd;
            
            @Override
            protected void onPreExecute()
            {
                this.pd = new ProgressDialog(mainActivity);
                this.pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.pd.setMessage(mainActivity.getResources().getString(R.string.pd_message_loading_str));
                this.pd.show();
                super.onPreExecute();
            }
            
            @Override
            protected Boolean doInBackground(String... params)
            {
                String newDeviceName = params[0];
                NVRestAPIUpdateDeviceRequest request = new NVRestAPIUpdateDeviceRequest(newDeviceName, this.camID);
                try
                {
                    // The REST call runs on the worker thread; only NVAPIException is caught, and
                    // it turns the result into false.
                    NVRestFactory.getRestClient().updateDevice(request);
                }
                catch (NVAPIException e)
                {
                    // The exception is kept on the task, and the false result sends onPostExecute
                    // to the failure toast.
                    nVAPIException = e;
                    return false;
                }
                return true;
            }
            
            @Override
            protected void onPostExecute(Boolean result)
            {
                // The dialog is dismissed only if it still exists and is showing, before any toast
                // appears.
                if (this.pd != null && this.pd.isShowing())
                {
                    this.pd.dismiss();
                }
                if (result)
                {
                    // node and the label change only after the server call succeeds; on failure
                    // both keep the old name.
                    node.deviceName = newDeviceName;
                    Toast.makeText(mainActivity, getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
                    deviceName.setText(getResources().getString(com.melsatra.netviewalibs.R.string.setting_caminfo_name_pre) + " " + newDeviceName);
                }
                else
                {
                    Toast.makeText(mainActivity, getResources().getString(com.melsatra.netviewalibs.R.string.fail_str), Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
            
        };
        changeCamNameTask.execute(newDeviceName);
    }
    
    private void showInput()
    {
        // Cancelling a pending task first means two quick calls give one toggle, 500 ms after the
        // last call.
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        mTimerTask = this.new MyTimerTask();
        mTimer.schedule(mTimerTask, 500);    
    }
    
    /**
     * Runs on the Timer's own thread, not the UI thread. toggleSoftInput with no show flags and
     * HIDE_NOT_ALWAYS shows the keyboard when it is hidden and hides it when it is shown.
     */
    class MyTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
