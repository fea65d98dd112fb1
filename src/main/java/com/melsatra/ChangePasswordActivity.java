/*
 * Lets a signed-in user change their password. onCreate loads the stored credential and keeps its
 * passhash in passWord. The submit button checks three things: the MD5 of the old-password entry
 * against that hash, that the two new entries match, and that the new password passes validation.
 * When all pass, a background task sends the MD5 of the new password in an update-user request. On
 * success an info dialog's OK button sets RESULT_OK and logs the user out; on an API failure a
 * warning dialog shows the exception. The click handler and the task share pd and
 * submitNewpasswordTask.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.netview.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIUpdateUserRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.dorel.safety1.R;
import com.melsatra.misc.WarningDialog;

public class ChangePasswordActivity extends Activity implements View.OnClickListener{

	private Activity mainActivity;
	private TextView repassword_back_button_id;
	private TextView repassword_submit_button_id;
	private TextView repassword_navbar_label_id;
	private AsyncTask<String, Void, Boolean> submitNewpasswordTask;
	private ProgressDialog pd;
	private EditText more_username_old;
	private EditText more_username_new;
	private EditText more_username_new2;
	private NVUserCredential nvUserCredentials;
	private String passWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepassword_main_layout);
		// The credential is loaded before initView. If none is stored, passWord stays null and the
		// old-password check below has no stored hash to match.
		this.nvUserCredentials = NVRestFactory.getKeyManager().loadUserCredential();
		initView();
		if(null != this.nvUserCredentials )
		{
			this.passWord = this.nvUserCredentials.passhash;
		}
		
	}
	
	public void initView(){
		repassword_back_button_id = (TextView)mainActivity.findViewById(R.id.navbar_back_button_tv);
		repassword_submit_button_id = (TextView)mainActivity.findViewById(R.id.navbar_next_button_tv);
		repassword_submit_button_id.setText(com.melsatra.netviewalibs.R.string.navbar_button_submit_str);
		repassword_navbar_label_id = (TextView)mainActivity.findViewById(R.id.navbar_label_tv);
		repassword_navbar_label_id.setText(com.melsatra.netviewalibs.R.string.navbar_label_changepassword_str);
		more_username_old = (EditText)mainActivity.findViewById(R.id.more_username_old);
		more_username_new = (EditText)mainActivity.findViewById(R.id.more_username_new);
		more_username_new2 = (EditText)mainActivity.findViewById(R.id.more_username_new2);

		
		repassword_back_button_id.setOnClickListener(this);
		repassword_submit_button_id.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {
		// Only the back and submit views register this listener, so the default branch does
		// nothing.
		switch (v.getId()) {
		case R.id.navbar_back_button_tv:
			mainActivity.finish();
			break;
		case R.id.navbar_next_button_tv:
			String old_password = more_username_old.getText().toString();
			String new_password = more_username_new.getText().toString();
			String renew_password = more_username_new2.getText().toString();
			
			// Computed up front but only consulted after the old-password and match checks. 0
			// means valid; any other code is turned into text by getMessageByUtilCode.
			int validatePasswordCode = NVBusinessUtil.validatePassword(new_password);
			
			// The checks run in order and only the first failure is shown, so a wrong old password
			// hides a mismatch or a weak new password.
			if(!NVBusinessUtilA.getMD5(old_password).equals(this.passWord)){
				NVBusinessUtilA.getErrorAlertDialogWithMessage(getResources().getString(com.melsatra.netviewalibs.R.string.changepassword_error_old_password_incorrect), mainActivity).show();
			}else if (!new_password.equals(renew_password)) {
				NVBusinessUtilA.getErrorAlertDialogWithMessage(getResources().getString(com.melsatra.netviewalibs.R.string.changepassword_error_two_new_password_unmatch), mainActivity).show();
			}else if (validatePasswordCode != 0) {
				NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(validatePasswordCode, mainActivity), mainActivity).show();
			}else {
				startSubmitNewpasswordTask(new_password);
			}
			
			break;
		default:
			break;
		}
	}

	
	public void startSubmitNewpasswordTask(String newpd) {
		// Cancels an earlier submission still in flight, so at most one update task is referenced
		// at a time. The cancel call is wrapped so a failure there does not stop the new
		// submission.
		if (submitNewpasswordTask != null) {
			try {
				submitNewpasswordTask.cancel(true);
				submitNewpasswordTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Closes any progress dialog left from an earlier run before onPreExecute replaces pd with
		// a new one.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		submitNewpasswordTask = new AsyncTask<String, Void, Boolean>() {
			// doInBackground stores a caught exception here and onPostExecute reads it on the UI
			// thread to choose the warning dialog.
			NVAPIException nVAPIException = null;
			NVRestAPICreateUserPasswordResetResponse rsp;

			@Override
			protected void onPreExecute() {
				pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
				pd.show();
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				String newPassword = params[0];
				// The new password is sent as its MD5, the same form as the stored passhash that
				// onClick compares against.
				NVRestAPIUpdateUserRequest request = new NVRestAPIUpdateUserRequest(NVBusinessUtilA.getMD5(newPassword));
				try {
					NVRestFactory.getRestClient().updateUser(request);
				} catch (NVAPIException e) {
					nVAPIException = e;
					// This is the only path that returns false, so a false result always comes
					// with nVAPIException set.
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Nothing changes in the app until the user taps OK, which then sets RESULT_OK and
				// logs out.
				if (result) {
					new AlertDialog.Builder(mainActivity)
						.setTitle(R.string.util_info_alert_title_str)
						.setMessage(R.string.succ_str)
						.setPositiveButton(R.string.util_info_alert_button_ok_str, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
					    		ChangePasswordActivity.this.setResult(RESULT_OK);
								NetViewApp.app.logout(mainActivity, true);
								
							}
						})
						.show();
				} else if (nVAPIException != null) {
					new WarningDialog(mainActivity, nVAPIException).show();
				}
				super.onPostExecute(result);
			}
		};
		submitNewpasswordTask.execute(newpd);
	}
	
	
}
