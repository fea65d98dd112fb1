/*
 * An Android screen for one camera's settings, backed by the device node that ProfileManager
 * reports as current. onCreate fills the header, wires every row and switch through setEvents, and
 * then attaches the alarm listeners. Each server call runs in its own AsyncTask and shares one
 * loading dialog: reading the function setting on every resume, writing the motion, sound and
 * temperature/humidity alarm flags, renaming the camera, and polling online and SD card state. The
 * function setting loaded last is kept in currFunctionSetting; toggles edit it, and the alarm and
 * temperature screens read it.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.netview.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.common.NVUtils;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceFunctionSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDeviceRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceFunctionSettingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.function.NVDeviceFunctionSetting;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.SwitchButton;

import org.json.JSONException;

public class MycamSettingNewActivity extends Activity {
    /**
     * Constant true, so onCreate always shows the alarm section and always calls initAlarmView.
     */
    private final boolean isShowAlarmSetting = true;
    /**
     * Set to this in onCreate so the anonymous listeners and tasks can pass the activity as a
     * Context.
     */
    private MycamSettingNewActivity mainActivity = null;
    private final String TAG = MycamSettingNewActivity.class.getSimpleName();
    /**
     * Taken once from ProfileManager in onCreate; rename writes the new name back into this same
     * object, and refreshView reads it again.
     */
    private NVDeviceNode cameraNode;
    TextView camid;
    private TextView disname;
    /**
     * One loading dialog shared by all four tasks; each new request dismisses the old one before
     * onPreExecute replaces this reference.
     */
    private ProgressDialog pd;
    CheckBox aduio_cb;
    private View camera_status_rl;
    private ImageView camera_status_im;
    private TextView camera_status_tv;
    SwitchButton aduio_sb;
    private TextView setting_push_tv;
    CheckBox push_cb;
    /**
     * Null until getCameraSettingInfo succeeds; changeAlertState edits its flags in place and
     * sends the whole object, so the other alarm values it holds go back to the server unchanged.
     */
    NVDeviceFunctionSetting currFunctionSetting;
    private View setting_localfunc_motion_tv;
    private View setting_localfunc_audio_tv;
    SwitchButton move_sb;
    private View setting_caminfo_rl;
    private View storage_rl;
    SwitchButton th_sb;
    private TextView romVersion;
    private TextView storageText;

    /**
     * Each field keeps the latest task of its kind, so starting a request of the same kind first
     * cancels the previous one.
     */
    private AsyncTask<String, Void, Boolean> changeCamNameTask;
    private AsyncTask<Void, Void, Boolean> getDeviceSettingState;
    private AsyncTask<Void, Void, Boolean> getDeviceOnlineState;
    private AsyncTask<Void, Void, Boolean> changeAlertState;
    
    private int[] data             = new int[]{18,25,40,60};

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Called before super.onCreate and setContentView so the layout is inflated with this
    	// theme.
    	setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        Log.d("MyLog", "onCreate " + this);
        this.mainActivity = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ocam_setting_main_layout);
        // With no current device there is nothing to show; finish and return skip all the view
        // setup, which reads fields of the node.
        cameraNode = ProfileManager.getInstance().getCurrentDeviceNode();
        if (cameraNode == null) {
            finish();
            return;
        }

        camid = (TextView) findViewById(R.id.setting_caminfo_textView2);
        camid.setText(new StringBuilder().append(getResources().getString(com.melsatra.netviewalibs.R.string.setting_caminfo_id_pre)).append(
                cameraNode.serialNumber).toString());
        disname = (TextView) findViewById(R.id.setting_caminfo_textView3);
        disname.setText(new StringBuilder().append(getResources().getString(com.melsatra.netviewalibs.R.string.setting_caminfo_name_pre))
                .append(cameraNode.deviceName.toString()).toString());
        setting_caminfo_rl = findViewById(R.id.setting_caminfo_rl);
        setting_caminfo_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCameraName();
			}
		});
        // Must run before initAlarmView, because setEvents assigns move_sb, aduio_sb and th_sb,
        // and initAlarmView attaches listeners to them.
        setEvents();

        /** setting alarm menu display or hidden */
        if (isShowAlarmSetting) {
            findViewById(R.id.alarm_ll).setVisibility(View.VISIBLE);
            initAlarmView();
        }
    }

    /**
     * attach the listeners of the alarm settings
     */
    private void initAlarmView() {
        // The id of this view has no case in alarmSettingListener, so its clicks fall to the
        // default branch and do nothing.
        findViewById(R.id.setting_localfunc_motion_tv).setOnClickListener(alarmSettingListener);
        findViewById(R.id.setting_audio_alert_tv).setOnClickListener(alarmSettingListener);
        findViewById(R.id.setting_temp_wet_tv).setOnClickListener(alarmSettingListener);
        move_sb.setOnCheckedChangeListener(checkChangeListener);
        aduio_sb.setOnCheckedChangeListener(checkChangeListener);
        th_sb.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * Shows a server-side setting on the three switches; the listeners are detached first so the
     * programmatic setChecked calls do not send a new update request.
     */
    private void setAlarmView(NVDeviceFunctionSetting setting){
        /*
         * Detach the listeners while updating the switches so no request is sent
         */
        move_sb.setOnCheckedChangeListener(null);
        aduio_sb.setOnCheckedChangeListener(null);
        th_sb.setOnCheckedChangeListener(null);

        // Unboxes the three on flags, so each sub-setting and its flag must be non-null.
        move_sb.setChecked(setting.motionSetting.on);
        aduio_sb.setChecked(setting.spSetting.on);
        th_sb.setChecked(setting.thSetting.on);
        move_sb.setOnCheckedChangeListener(checkChangeListener);
        aduio_sb.setOnCheckedChangeListener(checkChangeListener);
        th_sb.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * Each case builds the full alarm state: the new value for the switch that changed, and the
     * current checked state of the other two. Ids that match no case, such as the audio CheckBox
     * that setEvents also binds here, send nothing.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
            case R.id.setting_audio_alert_box:
                // Example: turning sound on while motion is on and temperature is off sends
                // motion=true, sound=true, temperature=false, and passes aduio_sb so a failure can
                // undo this switch.
                changeAlertState(move_sb.isChecked(), isChecked, th_sb.isChecked(), aduio_sb);
                break;
            case R.id.setting_localfunc_motion_box1:
                changeAlertState(isChecked, aduio_sb.isChecked(), th_sb.isChecked(), move_sb);
                break;
            case R.id.setting_thstate_sb:
                changeAlertState(move_sb.isChecked(), aduio_sb.isChecked(), isChecked, th_sb);
            default:
                break;
            }
        }
    };

    /**
     * Writes the three alarm flags into currFunctionSetting and uploads it; sb is the switch the
     * user touched, so it can be reverted if the server rejects the change.
     */
    protected void changeAlertState(boolean moveCheck, boolean aduioCheck, boolean thCheck, 
            final SwitchButton sb) {
        // Toggling before the settings have loaded uses a new, empty setting object instead of the
        // server's copy.
        if(currFunctionSetting == null){
            currFunctionSetting = new NVDeviceFunctionSetting();
        }
        currFunctionSetting.motionSetting.on = moveCheck;
        currFunctionSetting.spSetting.on = aduioCheck;
        currFunctionSetting.thSetting.on = thCheck;
        // AsyncTask.cancel(true) keeps onPostExecute of the old task from running, so it can no
        // longer dismiss the new dialog or change the switches.
        if (changeAlertState != null) {
            try {
                changeAlertState.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.pd != null && this.pd.isShowing()) {
            this.pd.dismiss();
        }
        changeAlertState = new AsyncTask<Void, Void, Boolean>() {
            private NVAPIException nVAPIException;

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(mainActivity);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(mainActivity.getResources().getString(R.string.pd_message_loading_str));
                // The spinner cannot be dismissed by the user, which blocks further toggles until
                // the request finishes.
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Reads currFunctionSetting when the worker runs, so it sends the flags written
                // just before execute.
                NVRestAPIUpdateDeviceFunctionSettingRequest rq = 
                        new NVRestAPIUpdateDeviceFunctionSettingRequest(cameraNode.deviceID, currFunctionSetting);
                try {
                    NVRestFactory.getRestClient().updateDeviceFunctionSetting(rq);
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    this.nVAPIException = e;
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // On success all three switches are synced to the values just sent, with the
                // listeners detached by setAlarmView.
                if (result) {
                    setAlarmView(currFunctionSetting);
                    Toast.makeText(mainActivity, getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
                } else {
                    // On failure only the touched switch is flipped back, with its listener
                    // removed so the undo does not start another request.
                    sb.setOnCheckedChangeListener(null);
                    // Example: motion was turned on and the request failed; move_sb is checked, so
                    // it is set back to unchecked.
                    sb.setChecked(sb.isChecked() ? false : true);
                    sb.setOnCheckedChangeListener(checkChangeListener);
                    new WarningDialog(mainActivity, this.nVAPIException).show();
                }
                super.onPostExecute(result);
            }

        };
        // The task ignores its parameters; this array only satisfies execute.
        changeAlertState.execute(new Void[] { null, null });
    }


    /*
     * 修改名称
     */
       public void changeCameraName() {
        // Single-line input so the dialog yields a one-line name.
        final EditText cameditText = new EditText(mainActivity);
        cameditText.setSingleLine(true);
        new AlertDialog.Builder(mainActivity).setMessage(com.melsatra.netviewalibs.R.string.changeCamName_title_str).setView(cameditText)
                .setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String newCameraName = cameditText.getText().toString(); 
                        // A nonzero code from the name check means the name was rejected; the code
                        // is turned into a message and shown, and no request is sent.
                        int validateCameraNamecode = NVBusinessUtil.validateCameraName(newCameraName);
                        if (validateCameraNamecode != 0) {
                            NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(
                                    validateCameraNamecode, mainActivity), mainActivity).show();
                        } else {
                            startChangeCamNameTask(newCameraName);
                        }
                    }
                }).setNegativeButton(com.melsatra.netviewalibs.R.string.cancel_str, null).show();
    }
        
     /**
      * Sends the rename request and, on success, updates both the shared device node and the name
      * label.
      */
     public void startChangeCamNameTask(final String newCameraName) {
            if (this.changeCamNameTask != null) {
                try {
                    this.changeCamNameTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.pd != null && this.pd.isShowing()) {
                this.pd.dismiss();
            }
            this.changeCamNameTask = new AsyncTask<String, Void, Boolean>() {
                NVAPIException           nVAPIException;
                // Initialized when the task object is built, so it holds the device id at the time
                // of the click.
                private Long             camID = cameraNode.deviceID;

                @Override
                protected void onPreExecute() {
                    pd = new ProgressDialog(mainActivity);
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    pd.setMessage(mainActivity.getResources().getString(R.string.pd_message_loading_str));
                    // Unlike the other tasks' dialogs, this one keeps the default cancelable
                    // setting.
                    pd.show();
                    super.onPreExecute();
                }

                @Override
                protected Boolean doInBackground(String... params) {
                    String newCameraName = params[0];
                    NVRestAPIUpdateDeviceRequest request = new NVRestAPIUpdateDeviceRequest(newCameraName, camID);
                    try {
                        NVRestFactory.getRestClient().updateDevice(request);
                    } catch (NVAPIException e) {
                        e.printStackTrace();
                        this.nVAPIException = e;
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (result) {
                    	// Written back into the node so that the refreshView calls that follow, on
                    	// later resumes, show the new name too.
                    	cameraNode.deviceName = newCameraName;
                        Toast.makeText(mainActivity, getResources().getString(R.string.succ_str),
                                Toast.LENGTH_SHORT).show();
                        disname.setText(new StringBuilder().append(getResources().getString(com.melsatra.netviewalibs.R.string.setting_caminfo_name_pre))
                                .append(newCameraName).toString());
                    } else {
                    	// A failed rename only shows a toast; the label keeps the old name.
                    	Toast.makeText(mainActivity, getResources().getString(com.melsatra.netviewalibs.R.string.fail_str),
                        		Toast.LENGTH_SHORT).show();
                    	
                    }
                    super.onPostExecute(result);
                }

            };
            changeCamNameTask.execute(new String[] { newCameraName });
        } 
    /**
     * Finds and wires all rows, switches and the nav bar; it also assigns the switch fields that
     * initAlarmView and setAlarmView use later, so it must run first.
     */
    public void setEvents() {
        aduio_cb =  (CheckBox) findViewById(
                R.id.setting_localfunc_audio_box0);
        // Seeds the CheckBox from the device node; its listener matches no case in
        // checkChangeListener.
        aduio_cb.setChecked(cameraNode.audio);
        aduio_cb.setOnCheckedChangeListener(checkChangeListener);
        /*
         * 当前在线状态显示
         * */
        camera_status_rl = findViewById(R.id.camera_status_rl);
        camera_status_im = (ImageView) findViewById(R.id.camera_status_im);
        camera_status_tv = (TextView) findViewById(R.id.camera_status_tv);
        // A placeholder green state, which refreshOnline below always overwrites from
        // cameraNode.online.
        camera_status_im.setImageResource(R.drawable.green_dot);
        camera_status_tv
                .setText(com.melsatra.netviewalibs.R.string.camera_status_online);
        //sd卡显示
        storage_rl = findViewById(R.id.camera_storage_rl);
        storageText =(TextView) findViewById(R.id.setting_storage_tv);
        // A null sdcard flag is shown the same as false: not available.
        if( cameraNode.sdcard != null && cameraNode.sdcard == true) {
            storageText.setText(getString(com.melsatra.netviewalibs.R.string.setting_sd_card_available));
        } else {
            storageText.setText(getString(com.melsatra.netviewalibs.R.string.setting_sd_card_unavailbale));
        }
        // storageText has to be assigned before this call, because an unknown online state also
        // rewrites the storage text.
        refreshOnline(cameraNode);
        /**
         * Temperature and humidity
         */
        th_sb = (SwitchButton)findViewById(R.id.setting_thstate_sb);
       //NavBar
        TextView doneView = (TextView) findViewById(R.id.navbar_next_button_tv);
        TextView backView = (TextView) findViewById(R.id.navbar_back_button_tv);
        TextView labelView = (TextView) findViewById(R.id.navbar_label_tv);

        // Hides and disables the right nav button; this screen only has a back action.
        doneView.setVisibility(View.INVISIBLE);
        doneView.setEnabled(false);
        labelView.setText(com.melsatra.netviewalibs.R.string.navbar_label_camera_setting_str);
        
        // Both the status row and the storage row re-query live info for the device.
        camera_status_rl.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				getDeviceOnlineOrStorageState(cameraNode.deviceID);
			}
		});
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK with an empty intent; the hardware back key in onKeyDown does
                // the same.
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                mainActivity.finish();
            }
        });
        View configCameraWifi = findViewById(R.id.setting_camera_wifi_rl);
        configCameraWifi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {			
				// Boolean.TRUE.equals treats a null online flag as offline, so an unknown state
				// also shows the error dialog.
				if(Boolean.TRUE.equals(cameraNode.online)){
					Intent intent = new Intent(mainActivity, ConfigWifiWifiListActivity.class);
					// Request code 2 is the only one onActivityResult handles.
					mainActivity.startActivityForResult(intent, 2);
				}else{
				    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            mainActivity.getString(com.melsatra.netviewalibs.R.string.error_notonline_str), mainActivity).show();
				}
			}});
        View qrcodeConfig = findViewById(R.id.setting_qrcode_rl);
        qrcodeConfig.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//判断当前版本是否支持二维码配置
				String romVer = cameraNode.currentFirmware;	
				Intent i = new Intent(mainActivity,GetLocalWiFiListActivity.class);						 
				// The flag is stored before the support check, so it is written even when the next
				// screen does not open; the QR and music rows open the same activity and differ
				// only by this value.
				try {
					//功能标示 二维码
					ProfileManager.getInstance().getsKVDB().put("configtype", "qrcode");
				} catch (JSONException e) {				
					e.printStackTrace();
				}
				
				// Opens the setup only when NVUtils.supportMusicConfig accepts the current
				// firmware; otherwise the click has no visible effect.
				if(NVUtils.supportMusicConfig(romVer, mainActivity) == true){
				    startActivity(i);
				}
			}});
        
        View musicPlayConfig = findViewById(R.id.setting_musicplayback_rl);
        musicPlayConfig.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Stores "musicplay" as the config type for the next screen to read.
				try {
					//功能标示 音乐播放
					ProfileManager.getInstance().getsKVDB().put("configtype", "musicplay");
				} catch (JSONException e) {				
					e.printStackTrace();
				}
				//判断当前版本是否支持音乐播放配置
				String romVer = cameraNode.currentFirmware;
				boolean supportMusicConfig = NVUtils.supportMusicConfig(romVer, mainActivity);
				if(supportMusicConfig == true){
					Intent intent = new Intent(mainActivity, GetLocalWiFiListActivity.class);
					startActivity(intent);
				}
			}});
        /*
         * 语音报警
         * */
        
        aduio_sb = (SwitchButton) findViewById(R.id.setting_audio_alert_box);
        
        // 判断是否支持喇叭
        if(NVBusinessUtilA.getCameraRomVerNum(cameraNode.currentFirmware) == 0){
            // A firmware version number of 0 marks a camera without sound alarm support: the sound
            // switch is disabled, the music row is hidden, and the QR row gets the bottom
            // background so it closes the group.
            aduio_sb.setEnabled(false);
            if (setting_localfunc_audio_tv != null) {
        	    setting_localfunc_audio_tv.setEnabled(false);
            }
        	findViewById(R.id.setting_musicplayback_rl).setVisibility(View.GONE);//不支持隐藏报警分割线
        	findViewById(R.id.setting_qrcode_rl).setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_bottom_white_background));
        }
    	
    	
        
        /*
         * 移动侦测
         * */
        move_sb = (SwitchButton) findViewById(R.id.setting_localfunc_motion_box1);  
        // push_cb is only read, to decide whether to prompt for GCM registration when the push row
        // is clicked.
        setting_push_tv = (TextView) findViewById(R.id.setting_push_tv);
        push_cb = (CheckBox) findViewById(R.id.setting_push_box2);
        setting_push_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mainActivity, PushSettingActivity.class);
                startActivity(i);
                // The push settings screen always opens. The registration prompt appears only when
                // push_cb is unchecked and the GCM registration id is null or empty.
                if (push_cb.isChecked()) {
                } else {
                    if(GCMRegistrar.getRegistrationId(mainActivity)==null || GCMRegistrar.getRegistrationId(mainActivity).equals("")){
                        GCMIntentService.getAlertDialog(mainActivity).show();
                    }

                }
            }
        });
        /* 
         * 固件版本
         * */
        romVersion =(TextView)findViewById(R.id.setting_caminfo_version);
        // Shows the firmware string as stored on the device node, after the label prefix and a
        // space.
        romVersion.setText(new StringBuilder().append(getString(com.melsatra.netviewalibs.R.string.addCamstep4_firmware_version_pre)).append(" ").append(cameraNode.currentFirmware).toString());
        storage_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	getDeviceOnlineOrStorageState(cameraNode.deviceID);
            }
        });
    }
    
    protected void onStart() {
        Log.d("MyLOG", "onStart "+this);
        super.onStart();
    }

    protected void onRestart() {
        Log.d("MyLOG", "onRestart "+this);
        super.onRestart();
    }
    /**
     * Runs on every return to this screen, so settings changed elsewhere, such as on the
     * temperature screen, are loaded again.
     */
    protected void onResume() {
        Log.d("MyLOG", "onResume "+this);
        super.onResume();
        /*
         * re-get camera alert and temperature and humidity setting.
         */
        if(cameraNode != null && NVRestFactory.getKeyManager().loadUserCredential()!=null){
        // Fetches only when a device is set and a user credential is stored; with none, the
        // switches keep their current state.
        getCameraSettingInfo(cameraNode.deviceID);
        }
    }

    protected void onPause() {
        super.onPause();
    }


    protected void onStop() {
        Log.d("MyLOG", "onStop "+this);
        super.onStop();
    }

     protected void onDestroy() {
         Log.d("MyLOG", "onDestroy "+this);
        super.onDestroy();
    }
     
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {    	
        // Handles only the result of the Wi-Fi setup started with request code 2; other results go
        // straight to super.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {        	
        	// A missing type extra defaults to 0 and is ignored; only type 1 carries a status.
        	int type = intent.getIntExtra("type", 0);      
        	if(type == 1){
        		 boolean status  = intent.getBooleanExtra("status", false);
        		 String emsg = intent.getStringExtra("errorMsg");
        		 if(status == true){
        			 camera_status_im.setImageResource(R.drawable.green_dot);
        			 camera_status_tv.setText(com.melsatra.netviewalibs.R.string.camera_status_online);
        			 Toast.makeText(mainActivity, getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
     				
        		 }else{
        			 camera_status_im.setImageResource(R.drawable.red_dot);
        			 camera_status_tv.setText(com.melsatra.netviewalibs.R.string.camera_status_offline);
        			 // Shows the error text from the result when there is one, and a generic Wi-Fi
        			 // setup error otherwise.
        			 if(emsg != null){
        				 NVBusinessUtilA.getErrorAlertDialogWithMessage(emsg, mainActivity).show(); 
        			 }else{
        			 NVBusinessUtilA.getErrorAlertDialogWithMessage(
        					 getResources().getString(com.melsatra.netviewalibs.R.string.setting_config_wifi_err), mainActivity).show();
        			 }
        		 }
        	}
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    //系统返回
     public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only the key-down of back sets RESULT_OK and finishes; the event is still passed to
	        // super.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	            Intent intent = new Intent();
	            setResult(Activity.RESULT_OK, intent);
	            mainActivity.finish();
	        }
	        return super.onKeyDown(keyCode, event);
	    }


    /**
     * Loads the device's function setting and, on success, makes it currFunctionSetting and
     * redraws the labels and switches; called from onResume.
     */
    protected void getCameraSettingInfo(final Long deviceId){
        if(getDeviceSettingState != null){
            try {
                getDeviceSettingState.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.pd!=null&&this.pd.isShowing()) {
            this.pd.dismiss();
        }
        this.getDeviceSettingState = new AsyncTask<Void, Void, Boolean>(){
            private String camID;
            private NVAPIException nVAPIException;
            private NVRestAPIGetDeviceFunctionSettingResponse res;
            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(mainActivity);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(mainActivity.getResources().getString(
                        R.string.pd_message_loading_str));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                super.onPreExecute();
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                NVRestAPIGetDeviceFunctionSettingRequest request = 
                        new NVRestAPIGetDeviceFunctionSettingRequest(deviceId);
                try {
                    res = NVRestFactory.getRestClient().getDeviceFunctionSetting(request);
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    this.nVAPIException = e;
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (pd!=null&&pd.isShowing()) {
                    pd.dismiss();
                }
                if (result) {
                    // Replaces the local copy, so later toggles edit the server's object rather
                    // than an empty one.
                    currFunctionSetting = res.functionSetting;
                    refreshView(res);
                } else {
                    // A failure leaves currFunctionSetting and the switches as they were and shows
                    // a warning dialog.
                    new WarningDialog(mainActivity, this.nVAPIException).show();
                }
                super.onPostExecute(result);
            }
        };
        getDeviceSettingState.execute(new Void[]{ null, null });
    }
    /**
     * 刷新摄像机的配置信息
     * @param res 配置信息
     */
    private void refreshView(NVRestAPIGetDeviceFunctionSettingResponse res) {
        // A null response changes nothing on screen.
        if(res != null){
            res.functionSetting.spSetting.on.booleanValue();
            // Name and id are reread from cameraNode, so a rename done earlier shows here too.
            disname.setText(new StringBuilder()
                    .append(getResources().getString(com.melsatra.netviewalibs.R.string.setting_caminfo_name_pre))
                    .append(cameraNode.deviceName.toString()).toString());
            camid.setText(new StringBuilder()
                    .append(getResources().getString(com.melsatra.netviewalibs.R.string.setting_caminfo_id_pre))
                    .append(cameraNode.serialNumber).toString());
            // Last step: syncs the three switches without triggering uploads.
            setAlarmView(res.functionSetting);
        }
    }

    /**
     * Draws the online state from the cached node: null gives gray/unknown and also resets the
     * storage text, true gives green and false gives red.
     */
    private void refreshOnline(NVDeviceNode cameraNode) {
        if (cameraNode.online == null) {
            camera_status_im.setImageResource(R.drawable.gray_dot);
            camera_status_tv.setText(com.melsatra.netviewalibs.R.string.camera_status_unknown);
            storageText.setText(com.melsatra.netviewalibs.R.string.setting_storage_unavailable);
        } else if (cameraNode.online) {
            camera_status_im.setImageResource(R.drawable.green_dot);
            camera_status_tv.setText(getString(com.melsatra.netviewalibs.R.string.camera_status_online));
        } else {
            camera_status_im.setImageResource(R.drawable.red_dot);
            camera_status_tv.setText(getString(com.melsatra.netviewalibs.R.string.camera_status_offline));
        }
    }
  //更改在线状态
    private void refreshOnlineOrSdView(NVRestAPIGetDeviceLiveinfoResponse res) {
        // The unknown state gray dot also marks storage unavailable, which matches refreshOnline's
        // null case.
        if (res == null) {
            camera_status_im.setImageResource(R.drawable.gray_dot);
            camera_status_tv.setText(com.melsatra.netviewalibs.R.string.camera_status_unknown);
            storageText.setText(com.melsatra.netviewalibs.R.string.setting_storage_unavailable);
        } else {
        	// Both values come from the live info response, so the online dot and the storage text
        	// can change independently.
        	if (res.liveinfo.online) {
                camera_status_im.setImageResource(R.drawable.green_dot);
                camera_status_tv.setText(getString(com.melsatra.netviewalibs.R.string.camera_status_online));
            } else {
                camera_status_im.setImageResource(R.drawable.red_dot);
                camera_status_tv.setText(getString(com.melsatra.netviewalibs.R.string.camera_status_offline));
            }
        	if(res.liveinfo.sdcard) {
                storageText.setText(getString(com.melsatra.netviewalibs.R.string.setting_sd_card_available));
            } else {
                storageText.setText(getString(com.melsatra.netviewalibs.R.string.setting_sd_card_unavailbale));
            }
        }
    }

    
    /**
     * Asks the server for live info on the device and updates the online dot and SD card text; the
     * status row and the storage row both call it.
     */
    private void getDeviceOnlineOrStorageState(final Long deviceId){
        if(getDeviceOnlineState != null){
            try {
            	getDeviceOnlineState.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.pd!=null&&this.pd.isShowing()) {
            this.pd.dismiss();
        }
        this.getDeviceOnlineState = new AsyncTask<Void, Void, Boolean>(){
            private NVAPIException nVAPIException;
            private NVRestAPIGetDeviceLiveinfoResponse res;
            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(mainActivity);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(mainActivity.getResources().getString(
                        R.string.pd_message_loading_str));
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                super.onPreExecute();
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                NVRestAPIGetDeviceLiveinfoRequest request = 
                        new NVRestAPIGetDeviceLiveinfoRequest(deviceId);
                try {
                    res = NVRestFactory.getRestClient().getDeviceLiveinfo(request);
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    this.nVAPIException = e;
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (pd!=null&&pd.isShowing()) {
                    pd.dismiss();
                }
                if (result) {                  					
					refreshOnlineOrSdView(res);
					// A success toast appears even when the state did not change, as confirmation
					// that the refresh ran.
					Toast.makeText(mainActivity, getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
                } else {
                    new WarningDialog(mainActivity, this.nVAPIException).show();
                }
                super.onPostExecute(result);
            }
        };
        getDeviceOnlineState.execute(new Void[]{ null, null });
    }
  //报警事件监听
	View.OnClickListener alarmSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches clicks on the alarm labels; the motion label is attached too but matches
			// no case.
			switch (v.getId()) {
			case R.id.setting_audio_alert_tv:
				// Forwards the click to the enclosing row so it behaves like a click on the row
				// itself.
				findViewById(R.id.setting_audio_alert_rl).performClick();
				break;
			case R.id.setting_temp_wet_tv:
				findViewById(R.id.setting_temp_wet_rl).performClick();
				// The settings reach the next screen through a static field, so the screen opens
				// only after currFunctionSetting has been loaded.
				Intent intent = new Intent(mainActivity, TemperatureAndWetSettingActivity.class);
				if(currFunctionSetting != null){					
					TemperatureAndWetSettingActivity.currSetting = currFunctionSetting;
					startActivity(intent);	
               }
				break;
			default:
				break;
			}
		}
	};
}
