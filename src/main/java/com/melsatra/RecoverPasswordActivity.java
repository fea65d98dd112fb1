/*
 * Shows a password-recovery form, checks the entered username and email on the device, and on
 * success sends a reset request in the background. onCreate inflates the layout and wires both
 * navbar buttons to onClick. The submit branch validates the input and passes the values to
 * startSubmitGetpasswordTask. That task shows a spinner, calls the REST client off the UI thread,
 * and then shows either a success dialog that ends the screen with RESULT_OK or an error dialog
 * built from the API exception. onDestroy cancels a request that is still running.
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
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPasswordResetRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.dorel.safety1.R;

import java.util.ArrayList;
import java.util.List;

public class RecoverPasswordActivity extends Activity implements View.OnClickListener {

    /**
     * Holds this activity itself, so the anonymous listener and task code can pass it as a Context
     * without qualifying this.
     */
    private Activity                mainActivity;
    private TextView                getpassword_back_button_id;
    private TextView                getpassword_navbar_label_id;
    private TextView                getpassword_submit_button_id;

    private EditText                getpd_username;
    private EditText                getpd_mail;

    /**
     * Static, so the response of the last successful reset call outlives this instance and is
     * shared by every instance of the activity.
     */
    private static NVRestAPICreateUserPasswordResetResponse forgetPasswordRes;
    private ProgressDialog                                  pd;
    /**
     * The one reset request in flight; a new submit replaces it and onDestroy cancels it.
     */
    private AsyncTask<List<String>, Void, Boolean>          submitGetpasswordTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recoverpassword_main_layout);

        initView();
    }

    public void initView() {

        getpassword_back_button_id = (TextView)mainActivity.findViewById(R.id.navbar_back_button_tv);
        getpassword_submit_button_id = (TextView)mainActivity.findViewById(R.id.navbar_next_button_tv);
        getpassword_submit_button_id.setText(com.melsatra.netviewalibs.R.string.navbar_button_submit_str);

        getpassword_navbar_label_id = (TextView)mainActivity.findViewById(R.id.navbar_label_tv);
        getpassword_navbar_label_id.setText(com.melsatra.netviewalibs.R.string.navbar_label_recoverpassword_str);

        getpd_username = (EditText) mainActivity.findViewById(R.id.getpd_username);
        getpd_mail = (EditText) mainActivity.findViewById(R.id.getpd_mail);

        // Both navbar buttons share this activity's onClick, which tells them apart by view id.
        getpassword_back_button_id.setOnClickListener(this);
        getpassword_submit_button_id.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_next_button_tv:
                String getpd_username_str = getpd_username.getText().toString();
                String getpd_mail_str = getpd_mail.getText().toString();
                // A validator returns 0 for a valid value and a nonzero code otherwise; that code
                // is mapped to a message below. Both codes are computed up front, but only the
                // first failure is reported, username before email, because each failing check
                // breaks out of the switch.
                int validateUsernamecode = NVBusinessUtil.validateUsername(getpd_username_str);
                int validateEmailcode = NVBusinessUtil.validateEmail(getpd_mail_str);

                if (validateUsernamecode != 0) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            NVBusinessUtilA.getMessageByUtilCode(validateUsernamecode, mainActivity),
                            mainActivity).show();
                    break;
                }

                if (validateEmailcode != 0) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            NVBusinessUtilA.getMessageByUtilCode(validateEmailcode, mainActivity),
                            mainActivity).show();
                    break;
                }
                // The background task reads these values by position: index 0 is the username and
                // index 1 is the email.
                List<String> data = new ArrayList<String>();
                data.add(getpd_username_str);
                data.add(getpd_mail_str);
                startSubmitGetpasswordTask(data);
                break;
            case R.id.navbar_back_button_tv:
                // Finishing without calling setResult leaves RESULT_CANCELED for a caller that
                // waits on a result.
                mainActivity.finish();
                break;
            default:
                break;
        }
    }




    public void startSubmitGetpasswordTask(List<String> data) {

        // Cancels an earlier request so that two taps do not both report back; a cancelled
        // AsyncTask delivers onCancelled instead of onPostExecute, so its dialogs are never shown.
        if (submitGetpasswordTask != null) {
            try {
                submitGetpasswordTask.cancel(true);
                submitGetpasswordTask = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // The anonymous task keeps its own spinner and exception in fields, and its pd shadows the
        // activity's pd field.
        submitGetpasswordTask = new AsyncTask<List<String>, Void, Boolean>() {
            ProgressDialog pd;
            NVAPIException nVAPIException;
            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before doInBackground, so the spinner is
                // visible before the network call starts.
                pd = new ProgressDialog(mainActivity);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(mainActivity.getResources().getString(R.string.pull_to_refresh_refreshing_label));
                pd.show();

                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(List<String>... params) {
                List<String> data = params[0];
                String name = data.get(0);
                // The request is built from the username at index 0 alone; the email at index 1 is
                // not read here.
                NVRestAPICreateUserPasswordResetRequest request = new NVRestAPICreateUserPasswordResetRequest(
                        name);
                try {
                    // Runs on a worker thread. Only NVAPIException is caught, so a false result
                    // always comes with nVAPIException set.
                    forgetPasswordRes = NVRestFactory.getRestClient()
                            .createUserPasswordReset(request);
                    return true;
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    nVAPIException = e;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The spinner is dismissed before either dialog is built, so it never covers the
                // outcome.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                if (result) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle(R.string.util_info_alert_title_str)
                            .setMessage(com.melsatra.netviewalibs.R.string.recoverpassword_success_str)
                            .setPositiveButton(R.string.util_info_alert_button_ok_str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The result is set only when the user acknowledges the
                                    // success dialog, and the screen closes right after.
                                    setResult(RESULT_OK);
                                    mainActivity.finish();
                                }
                            })
                            .show();
                } else {
                    // The API exception is turned into a user-facing message by the shared helper
                    // and shown as an error dialog.
                    if (nVAPIException != null) {
                        String errorMsg = NVBusinessUtilA.getAPIReturnMessage(nVAPIException,
                                mainActivity);
                        NVBusinessUtilA.getErrorAlertDialogWithMessage(errorMsg,
                                mainActivity).show();
                    }
                }
                super.onPostExecute(result);
            }
        };
        submitGetpasswordTask.execute(data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left while the reset runs: its result must not show a dialog on this finished screen.
        if (submitGetpasswordTask != null) {
            submitGetpasswordTask.cancel(true);
        }
    }
}
