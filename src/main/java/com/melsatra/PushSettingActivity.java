/*
 * Lets the user view and change push-notification settings for the device currently selected in
 * ProfileManager. The screen has an email switch with two addresses, a mobile switch and three
 * event switches. Each onResume fetches the device's current setting on a background task and
 * fills the views through refreshView. Submit validates any non-empty addresses, rebuilds a
 * complete NVDevicePNSSetting from the views, sends it, and closes the screen on success. Both
 * tasks share the one progress dialog field, and starting a task cancels the previous run of the
 * same kind; when setSettingFlag(true) preceded a resume and no GCM registration id exists, GCM
 * registration is started before the fetch.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.netview.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicePNSSettingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateDevicePNSSettingRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicePNSSettingResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSetting;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSettingEmail;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSettingEvents;
import com.melsatra.common.webapi.pojo.device.pns.NVDevicePNSSettingMobile;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.SwitchButton;

public class PushSettingActivity extends Activity {
	/**
	 * Holds this activity so the anonymous listeners and tasks, where this means the inner object,
	 * can use it as the Context.
	 */
	private PushSettingActivity mainActivity = null;

	EditText push_email_et1;
	EditText push_email_et2;
	private TextView submit;
	private NVDeviceNode cameraNode;
	private ProgressDialog pd;
	private SwitchButton motion_box ;
	private SwitchButton TH_box ;
	private SwitchButton aduio_box ;
	private SwitchButton boxEmail;
	private SwitchButton boxMobile;
	/**
	 * Each field keeps the latest task of its kind so the next call can cancel it before starting
	 * a new one.
	 */
	private AsyncTask<Void, Void, Boolean> getPushState;
	private AsyncTask<Void, Void, Boolean> changePushState;
	/**
	 * Set only through setSettingFlag and cleared in onResume once GCM registration has been
	 * started, so one true value triggers at most one start.
	 */
	private boolean settingFlag = false;
	private final String TAG = "PushSettingActivity";
	boolean ison = false;
	/**
	 * Initial switch states taken from the intent extras; they stay on screen only until the fetch
	 * in onResume replaces them.
	 */
	boolean isEmailEnable = false;
	boolean isMobileEnable = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushsetting_main_layout);
		mainActivity = this;
		// Without a selected device the screen finishes, because both tasks read
		// cameraNode.deviceID.
		cameraNode = ProfileManager.getInstance().getCurrentDeviceNode();
		if(cameraNode == null)
			finish();
		try {
			// When the intent has no extras, all three flags keep their false defaults.
			if(getIntent().getExtras() != null){
				ison = getIntent().getExtras().getBoolean("ison", false);
				isEmailEnable = getIntent().getExtras().getBoolean("isemail", false);
				isMobileEnable = getIntent().getExtras().getBoolean("ismobile", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();

	}
	@Override
	protected void onResume() {
		// An empty id is treated the same as a null id, so either one counts as not registered.
		if((GCMRegistrar.getRegistrationId(mainActivity) == null || GCMRegistrar.getRegistrationId(mainActivity).equals(""))&&settingFlag) {
			GCMIntentService.startGCM(mainActivity);
			this.settingFlag = false;
		}
		// Runs on every resume, so coming back to this screen reloads the server state and
		// replaces any edits that were not submitted.
		getPushState();
		super.onResume();
	}

	private void initView() {
		findViewById(R.id.navbar_back_button_tv).setVisibility(View.VISIBLE);

		findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The field names and view ids are crossed here: push_email_et1 shows the view with id
		// push_email_et2, and the other field the reverse, so emailAddr1 appears in the
		// push_email_et2 view.
		push_email_et1 = (EditText) findViewById(R.id.push_email_et2);
		push_email_et2 = (EditText) findViewById(R.id.push_email_et1);

		// As with the email fields, names and ids are crossed: motion_box uses the audio view id,
		// and aduio_box (below) uses the motion view id.
		this.motion_box =  (SwitchButton)findViewById(R.id.setting_localfunc_audio_box0);

		TH_box = (SwitchButton)findViewById(R.id.TH_push_box0);

		aduio_box = (SwitchButton)findViewById(R.id.setting_localfunc_motion_box1);

		this.submit = (TextView) findViewById(R.id.navbar_next_button_tv);
		this.submit.setText(com.melsatra.netviewalibs.R.string.navbar_button_submit_str);

		this.submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changePushState();
			}
		});

		TextView pushBar = (TextView) findViewById(R.id.push_tv);

		pushBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		this.boxEmail = (SwitchButton)findViewById(R.id.push_email_box);
		boxEmail.setChecked(isEmailEnable);
		View v = findViewById(R.id.push_email_tv);
		// Tapping the label toggles the switch, so the whole row acts as one control.
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				boxEmail.setChecked(!boxEmail.isChecked());
			}
		});

		this.boxMobile = (SwitchButton)findViewById(R.id.push_mobile_box);
		boxMobile.setChecked(isMobileEnable);
		View mv = findViewById(R.id.push_mobile_tv);
		mv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boxMobile.setChecked(!boxMobile.isChecked());
			}
		});
	}


	private void getPushState(){
		// A fetch that is still running is cancelled so its onPostExecute does not overwrite the
		// newer result.
		if(getPushState != null){
			try {
				getPushState.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The old dialog is dismissed before pd is pointed at a new one; otherwise it would stay
		// on screen with no reference left to close it.
		if(pd != null && pd.isShowing())pd.dismiss();
		getPushState = new AsyncTask<Void, Void, Boolean>(){
			private Long camID;
			NVRestAPIGetDevicePNSSettingResponse res;
			NVAPIException nVAPIException;
			@Override
			protected void onPreExecute() {
				// The device id is read on the UI thread before the request is built in the
				// background.
				camID = cameraNode.deviceID;
				pd = new ProgressDialog(mainActivity);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setMessage(mainActivity.getResources().getString(
						R.string.pd_message_loading_str));
				// The spinner cannot be dismissed by the user; only onPostExecute closes it.
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(false);
				pd.show();

				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				NVRestAPIGetDevicePNSSettingRequest request = new NVRestAPIGetDevicePNSSettingRequest(camID);

				try {
					// Only NVAPIException is caught; on that path res stays null and false is
					// returned.
					res = NVRestFactory.getRestClient().getDevicePNSSetting(request);
				} catch (NVAPIException e) {
					e.printStackTrace();
					nVAPIException = e;
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(pd != null && pd.isShowing())pd.dismiss();
				if(result){
					refreshView(res);
				}else{
					// nVAPIException is always set here, because false is returned only from the
					// catch block.
					WarningDialog dialog = new WarningDialog(mainActivity, nVAPIException);
					dialog.show();
				}

				super.onPostExecute(result);
			}
		};
		getPushState.execute();
	}

	private void refreshView(NVRestAPIGetDevicePNSSettingResponse res) {
		// A null response leaves the views as they are, but the nested email, mobile and events
		// objects are expected to be non-null.
		if(res != null){
			boxEmail.setChecked(res.pnsSetting.emailSetting.on);
			boxMobile.setChecked(res.pnsSetting.mobileSetting.on);
			motion_box.setChecked(res.pnsSetting.eventsSetting.motionEvent);
			TH_box.setChecked(res.pnsSetting.eventsSetting.thEvent);
			aduio_box .setChecked(res.pnsSetting.eventsSetting.spEvent);
			push_email_et1.setText(res.pnsSetting.emailSetting.emailAddr1);
			push_email_et2.setText(res.pnsSetting.emailSetting.emailAddr2);
		}
	}
	protected void changePushState() {
		if( changePushState != null){
			try {
				changePushState.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Both addresses are read before validation because the task captures them as final
		// locals.
		final String email1 = push_email_et1.getText().toString();
		final String email2 = push_email_et2.getText().toString();

		int validateEmailcode = NVBusinessUtil.validateEmail(email1);
		int validateEmailcode2 = NVBusinessUtil.validateEmail(email2);
		// An empty address is skipped, and the first invalid one aborts with an alert. For
		// example, an empty email1 and an invalid email2 skip the first check and show the message
		// for validateEmailcode2.
		if(email1==null || email1.equals("")){
			//do nothing
		}else{
			if(validateEmailcode != 0){
				NVBusinessUtilA.getErrorAlertDialogWithMessage(
						NVBusinessUtilA.getMessageByUtilCode(validateEmailcode, mainActivity), mainActivity).show();
				return;
			}
		}
		if(email2==null || email2.equals("")){
			//do nothing
		}else{
			if(validateEmailcode2 != 0){
				NVBusinessUtilA.getErrorAlertDialogWithMessage(
						NVBusinessUtilA.getMessageByUtilCode(validateEmailcode2, mainActivity), mainActivity).show();
				return;
			}
		}

		changePushState = new AsyncTask<Void, Void, Boolean>(){
			private Long camID;
			NVDevicePNSSetting pnsSetting;
			NVAPIException nVAPIException;
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread, so the switches can be read here; every field of the
				// setting is rebuilt from the current views, so the whole setting is replaced.
				pnsSetting = new NVDevicePNSSetting();
				pnsSetting.emailSetting = new NVDevicePNSSettingEmail();
				pnsSetting.emailSetting. emailAddr1 = email1;
				pnsSetting.emailSetting. emailAddr2 = email2;
				pnsSetting.emailSetting.on = boxEmail.isChecked();
				pnsSetting.mobileSetting = new NVDevicePNSSettingMobile();
				pnsSetting.mobileSetting.on = boxMobile.isChecked();
				pnsSetting.eventsSetting = new NVDevicePNSSettingEvents();
				pnsSetting.eventsSetting.spEvent = aduio_box.isChecked();
				pnsSetting.eventsSetting.thEvent = TH_box.isChecked();
				pnsSetting.eventsSetting.motionEvent = motion_box.isChecked();
				camID = cameraNode.deviceID;

				// Submit stays disabled while the request is in flight so a second tap cannot send
				// a duplicate update; onPostExecute enables it again.
				submit.setClickable(false);
				pd = new ProgressDialog(mainActivity);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.show();

				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				NVRestAPIUpdateDevicePNSSettingRequest request = new NVRestAPIUpdateDevicePNSSettingRequest(camID, pnsSetting);

				try {
					// The response is not used; only whether NVAPIException was thrown decides the
					// result.
					NVRestFactory.getRestClient().updateDevicePNSSetting(request);
				} catch (NVAPIException e) {
					e.printStackTrace();
					nVAPIException = e;
					return false;
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				submit.setClickable(true);
				if(pd != null && pd.isShowing())pd.dismiss();
				if(result){
					Toast.makeText(mainActivity, getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
					// On success the screen closes, so the next fetch happens only if the user
					// opens it again.
					finish();
				}else{
					WarningDialog dialog = new WarningDialog(mainActivity, nVAPIException);
					dialog.show();
				}
				super.onPostExecute(result);
			}
		};
		changePushState.execute();
	}


	/**
	 * Lets other code request a GCM registration check on the next onResume.
	 */
	public void setSettingFlag(boolean settingFlag) {
		this.settingFlag = settingFlag;
	}

}
