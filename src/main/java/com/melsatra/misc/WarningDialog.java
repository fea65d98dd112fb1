/*
 * Shows the user a dialog for a failed API call. The CREDENTIAL_INVALID and TOKEN_INVALID codes
 * get the same login-mismatch message, and its OK button logs the user out through NetViewApp. Any
 * other code gets an error dialog built by NVBusinessUtilA from the exception.
 */
package com.melsatra.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.NVRestAPIReturnErrorCode;
import com.melsatra.netviewalibs.R;

public class WarningDialog {

	Activity activity;
	NVAPIException nVAPIException;
	
	public WarningDialog(Activity activity, NVAPIException nVAPIException) {
		this.nVAPIException = nVAPIException;
		this.activity = activity;
	}
	
	/**
	 * The exception must be non-null, since its error code is read before any branch.
	 */
	public void show() {
		
		if (nVAPIException.getReturnErrorCode() == NVRestAPIReturnErrorCode.CREDENTIAL_INVALID) {
			
			gotoLoginDialog(activity, activity.getString(R.string.rr_err_user_pwd_not_match_login));
		}
		else if (nVAPIException.getReturnErrorCode() == NVRestAPIReturnErrorCode.TOKEN_INVALID) {
			
			gotoLoginDialog(activity, activity.getString(R.string.rr_err_user_pwd_not_match_login));
		}
		else {
			Dialog dlg = NVBusinessUtilA
				.getErrorAlertDialogWithMessage(
						NVBusinessUtilA
							.getAPIReturnMessage(
									nVAPIException,
									activity), 
									activity);
		
			dlg.show();
		}
	}
	
	
	/**
	 * The logout runs only from the OK button's handler.
	 */
	private void gotoLoginDialog(final Activity activity, String msg) {
			
		Dialog dlg = new AlertDialog.Builder(activity)
			
			.setTitle(com.melsatra.dorel.safety1.R.string.util_err_alert_title_str)
			.setMessage(msg)
			.setPositiveButton(com.melsatra.dorel.safety1.R.string.util_err_alert_button_ok_str, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					NetViewApp.app.logout(activity, true);
				}
			})
			.create();
		
		dlg.show();
	}
}
