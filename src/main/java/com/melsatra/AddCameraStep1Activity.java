/*
 * Collects a camera serial number that is typed, passed in as an extra, or returned by a QR
 * scanner, and checks it locally before looking it up on the web API in a background task. The
 * lookup turns the serial into a device id, then fetches that device's open info for its current
 * firmware. On success the id, the serial as camera name and the firmware go to step 2 and this
 * screen finishes; on failure a warning dialog shows the exception. Starting a lookup cancels any
 * earlier one still held in getDeviceIDTask.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceIDRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceOpenInfoRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceIDResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.misc.WarningDialog;

import java.util.ArrayList;
import java.util.List;

public class AddCameraStep1Activity extends Activity implements View.OnClickListener {
	private static final int ACTION_GOTO_NEXT = 14;
	/**
	 * Extra key under which next passes the firmware string to step 2; the extra is put only when
	 * a firmware value is known.
	 */
	public static final String KEY_FOR_ROMVERSIONS = "key_for_romVersons";
	private AddCameraStep1Activity mainActivity;
	private EditText camera_id_et;
	private ProgressDialog pd ;
	private String deviceId, cameraName;
	/**
	 * Firmware reported by the last successful lookup; any edit to the serial field clears it, so
	 * a value found for one serial is not forwarded with another.
	 */
	private String romVersions;
	private String serialNumber;
	private List<ImageView> iList;
	/**
	 * The lookup currently held, or null; kept so a new lookup or onDestroy can cancel it.
	 */
	private AsyncTask<Void, Void, Boolean> getDeviceIDTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme comes before super.onCreate so the Holo Light theme applies to the views
		// inflated by setContentView, and requestWindowFeature must also precede setContentView.
		setTheme( android.R.style.Theme_Holo_Light);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainActivity = this;
		
		setContentView(R.layout.addcamera_step1_layout);
		camera_id_et = (EditText) findViewById(com.melsatra.dorel.safety1.R.id.camera_id_et);

		if(getIntent() != null){
			deviceId = getIntent().getStringExtra("deviceId");
			cameraName = getIntent().getStringExtra("cameraName");
			serialNumber = getIntent().getStringExtra("serialNumber");
			if(serialNumber != null){
				camera_id_et.setText(serialNumber.trim());
			}
		}
		
		// Enter starts a lookup; only ACTION_DOWN counts, so one key press, which sends a down and
		// then an up event, starts one lookup rather than two.
		camera_id_et.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// pressing 'Enter'?
				boolean flag = false;
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					getDeviceInfo(ACTION_GOTO_NEXT);
					flag = true;
				}
				// returns true if event was consumed
				return flag;
			}
		});

		final TextView help_btn = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.help_btn);
		help_btn.setOnClickListener(this);
		String html = getString(com.melsatra.netviewalibs.R.string.config_smartdevice_need_help);
		help_btn.setText(Html.fromHtml("<u>"+html+"</u>"));

		TextView label = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.navbar_label_tv);
		label.setText(com.melsatra.netviewalibs.R.string.navbar_label_addcamera_str);

		iList = new ArrayList<ImageView>();
		TextView backBtn = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.navbar_back_button_tv);
		TextView nextBtn = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.navbar_next_button_tv);
		View scanId = findViewById(com.melsatra.dorel.safety1.R.id.scan_id);

		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		scanId.setOnClickListener(this);
		
		findViewById(com.melsatra.dorel.safety1.R.id.addcamstep3_musicplayback_rl).setOnClickListener(this);
		findViewById(com.melsatra.dorel.safety1.R.id.addcamstep3_qrcode_rl).setOnClickListener(this);
		
		 String cameraId = getIntent().getStringExtra("cameraId");
         if(!TextUtils.isEmpty(cameraId)) 
        	 camera_id_et.setText(cameraId);
         
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		camera_id_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			// The watcher is added after the prefill, so the initial setText calls do not trigger
			// it, but later edits, including a scanned result, drop the firmware from an earlier
			// lookup.
			@Override
			public void afterTextChanged(Editable s) {
				romVersions = null;
			}
		});
	}

	/**
	 * Reached only from a successful lookup; when romVersions is null the firmware extra is left
	 * out, so step 2 finds nothing under that key.
	 */
	private void next() {
		Intent step2 = new Intent(this, AddCameraStep2Activity.class);
		step2.putExtra("deviceId", deviceId);
		step2.putExtra("cameraName", cameraName);
		step2.putExtra("serialNumber", serialNumber);
		if(romVersions != null){
			step2.putExtra(KEY_FOR_ROMVERSIONS, romVersions);
		}
		
		startActivity(step2);
		overridePendingTransition(com.melsatra.dorel.safety1.R.anim.in_right2left,
				com.melsatra.dorel.safety1.R.anim.out_right2left);
		finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		case com.melsatra.dorel.safety1.R.id.help_btn:
			Intent it = new Intent(AddCameraStep1Activity.this, CamHelpActivity.class);
			// The help mode is set through a static field on CamHelpActivity rather than an intent
			// extra, so it has to be assigned before that screen starts.
			CamHelpActivity.mode = CamHelpActivity.MODE_ADD_CAMERA_HELP1;
			startActivity(it);
			
			break;
			
		case com.melsatra.dorel.safety1.R.id.scan_id:
			startScanCode();
			break;
		case com.melsatra.dorel.safety1.R.id.addcamstep3_qrcode_rl:
			GetLocalWiFiListActivity.qrcodeConfigWifi(AddCameraStep1Activity.this);
			break;
		case com.melsatra.dorel.safety1.R.id.addcamstep3_musicplayback_rl:
			GetLocalWiFiListActivity.musicConfigWifi(AddCameraStep1Activity.this);
			break;
		case com.melsatra.dorel.safety1.R.id.navbar_next_button_tv:
			getDeviceInfo(ACTION_GOTO_NEXT);
			break;
		case com.melsatra.dorel.safety1.R.id.navbar_back_button_tv:
			finish();
			break;
		}
	}

	private void setImageStatus(ImageView i) {
		i.setVisibility(View.VISIBLE);
		for (ImageView iv : iList) {
			if (!i.equals(iv)) {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/***
	 * get cameraID information according to serials number
	 * @param code
	 */
	private void getDeviceInfo(int code){
		// The trimmed text is stored in serialNumber before validation, so for example "  ABC  "
		// becomes "ABC", and that is the value sent to the API and later forwarded. A result of
		// zero from validateCameraID means valid; any other code becomes the message of an error
		// dialog.
		serialNumber = camera_id_et.getText().toString().trim();
		int resultCode = NVBusinessUtilA.validateCameraID(serialNumber);
		if(resultCode == 0){
			getDeviceInfoTask(serialNumber, code);
		}else {
			// prompt to user
			String str = NVBusinessUtilA.getMessageByUtilCode(resultCode, this);
			AlertDialog dlg = NVBusinessUtilA.getErrorAlertDialogWithMessage(str, this);
			dlg.show();
		}
	}
	
	public void getDeviceInfoTask(final String serialNumber, final int goToNext) {
		// Cancelling the earlier lookup keeps two tasks from both calling next. Its dialog is
		// closed here because pd is about to be replaced by the new task's dialog.
		if (getDeviceIDTask != null) {
			getDeviceIDTask.cancel(true);
			getDeviceIDTask = null;
		}
		
		try{
		if ((pd != null) && pd.isShowing())
			pd.cancel();
		}catch(Exception e){}
		
		getDeviceIDTask = new AsyncTask<Void, Void, Boolean>(){
			private NVRestAPIGetDeviceIDResponse resp;
			private NVAPIException nVAPIException;
			private NVRestAPIGetDeviceOpenInfoResponse resInfo;
			@Override
			protected void onPreExecute(){
				pd = NVBusinessUtilA.getProgressDialogWithMessage(null, AddCameraStep1Activity.this);
				pd.show();
			}
			//Get Device Firmware version 
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The two calls run in sequence: the serial is exchanged for a device id,
					// which is then used to ask for open info. An NVAPIException from either call
					// stops the chain and returns false, keeping the exception for the dialog.
					NVRestAPIGetDeviceIDRequest req = new NVRestAPIGetDeviceIDRequest(serialNumber);
					resp = NVRestFactory.getRestClient().getDeviceID(req);
					NVRestAPIGetDeviceOpenInfoRequest reqInfo = new NVRestAPIGetDeviceOpenInfoRequest(resp.deviceID);
					resInfo = NVRestFactory.getRestClient().getDeviceOpenInfo(reqInfo);
				} catch (NVAPIException e) {
					nVAPIException = e;
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean success){
				// Runs on the main thread. On success the keyboard is hidden, then the fields that
				// next reads are filled from both responses before next starts step 2.
				if (!success) { 
					//error
					new WarningDialog(AddCameraStep1Activity.this, nVAPIException).show();	
				} else {
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(camera_id_et.getApplicationWindowToken(), 0);
					deviceId = resp.deviceID.toString();
					cameraName = serialNumber;
					romVersions = resInfo.currentFirmware;
					next();
				}
				
				try {
					if ((pd != null) && pd.isShowing())
						pd.cancel();
				}catch(Exception e){}
			}
			
			@Override
			protected void onCancelled() {
				// Once a newer lookup has started, pd is that lookup's dialog; this task's own was
				// closed then.
				try {
					if ((pd != null) && pd.isShowing() && getDeviceIDTask == this)
						pd.cancel();
				}catch(Exception e){}
			}
		};
		
		getDeviceIDTask.execute(new Void[]{null, null});
	}
	
	/**
	 * Launches a scanner through an implicit intent whose action is this app's package name,
	 * asking for QR codes; the result comes back under request code 12.
	 */
	public void startScanCode() {
		Intent intent=new Intent(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("SCAN_FORMATS", "QR_CODE");
		AddCameraStep1Activity.this
				.startActivityForResult(intent, 12);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-empty SCAN_RESULT replaces the field text, and that edit also clears
		// romVersions through the text watcher. Results for other request codes are only logged.
		if (requestCode == 12) {
        	if (resultCode == RESULT_OK) {
        		String contents=data.getStringExtra("SCAN_RESULT");
                if(contents != null && contents.length() > 0){
                	camera_id_et.setText(contents);
                }
            }
		} else {
			Log.e("Add", "recv unexpected result code, request code=" + requestCode);
		}
	}

	@Override
	protected void onDestroy() {
		// A lookup still running when the screen goes must not open step 2.
		if (getDeviceIDTask != null) {
			// After cancel the framework calls onCancelled instead of onPostExecute, which is the
			// only place next is called.
			getDeviceIDTask.cancel(true);
		}
		super.onDestroy();
	}
}
