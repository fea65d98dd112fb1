/*
 * Shows a registration form, validates it on the device, and creates the account through the REST
 * client in the background. onCreate inflates the layout; initView wires the submit button and the
 * already-have-account link to onClick, and wires the terms text to open the agreement screen. A
 * valid submit passes username, password and email to startSubmitRegisterTask. Its AsyncTask reads
 * the device id, sends the create-user request, and on success stores the returned credential and
 * token through the key manager before routing to the next screen. Leaving through the link or
 * hardware Back replaces this screen with the login screen.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.netview.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;
import com.melsatra.dorel.safety1.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterNewActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "RegisterNewActivity";

    private Activity mainActivity;
    private EditText reg_username;
    private EditText reg_password;
    private EditText reg_password2;
    private EditText reg_email;

    private CheckBox  termBox;
    private TextView  terms;

    private TextView  regButton;
    private TextView  backButton;

    /**
     * Hold the values read on the last submit; the password here is the typed text, while the task
     * sends a value derived from it.
     */
    private String username;
    private String password;
    private AsyncTask<List<String>, Void, Boolean>          submitRegisterTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reg_main_layout_bak);
        initView();
    }

    public void initView() {
        reg_username = (EditText) findViewById(R.id.login_user_id);
        reg_password = (EditText) findViewById(R.id.login_password_id);
        reg_password2 = (EditText) findViewById(R.id.login_verify_password_id);
        reg_email = (EditText) findViewById(R.id.reg_email);

        terms = (TextView) findViewById(R.id.terms_tv);
        // Sets the underline flag on the paint, so the terms text is drawn underlined like a link.
        terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        terms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the agreement screen without touching the checkbox; the user still has to
                // tick it before submitting.
                startActivity(new Intent(mainActivity, AgreementActivity.class));
            }
        });
        termBox = (CheckBox) findViewById(R.id.term_cb);
        termBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            }
        });


        TextView navbarLabel = (TextView) findViewById(R.id.navbar_label_tv);
        navbarLabel.setText(com.melsatra.netviewalibs.R.string.navbar_label_register_str);
        regButton = (TextView) findViewById(R.id.navbar_next_button_tv);
        regButton.setText(com.melsatra.netviewalibs.R.string.navbar_button_submit_str);
        regButton.setOnClickListener(this);


        backButton = (TextView) findViewById(R.id.navbar_back_button_tv);
        backButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background_view));
        // The navbar back button is hidden, so the way out of this screen is the
        // already-have-account link or the hardware Back key.
        backButton.setVisibility(View.INVISIBLE);

        // This link shares onClick with the submit button and leads to the login screen.
        View activeAcountTextView = findViewById(R.id.already_have_acount);
        activeAcountTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_next_button_tv:
                username = reg_username.getText().toString();
                password = reg_password.getText().toString();
                String password2 = reg_password2.getText().toString();
                String reg_email_msg = reg_email.getText().toString();
                // Each validator returns 0 for valid input. The checks run in a fixed order:
                // username, password, password match, email, terms. The first failure shows a
                // single dialog and breaks out, so for example an empty username hides a bad email
                // until it is fixed.
                int validateUsernamecode = NVBusinessUtil.validateUsername(username);
                int validatePasswordcode = NVBusinessUtil.validatePassword(password);
                int validateEmailcode = NVBusinessUtil.validateEmail(reg_email_msg);
                if (validateUsernamecode != 0) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            NVBusinessUtilA.getMessageByUtilCode(validateUsernamecode, mainActivity),
                            mainActivity).show();
                    break;
                }
                if (validatePasswordcode != 0) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            NVBusinessUtilA.getMessageByUtilCode(validatePasswordcode, mainActivity),
                            mainActivity).show();
                    break;
                }
                // On a mismatch, focus moves to the confirmation field so the user can retype it
                // at once.
                if (!password.equals(password2)) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(com.melsatra.netviewalibs.R.string.password_not_match,
                            mainActivity).show();
                    reg_password2.requestFocus();
                    break;

                }
                if (validateEmailcode != 0) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            NVBusinessUtilA.getMessageByUtilCode(validateEmailcode, mainActivity),
                            mainActivity).show();
                    break;
                }
                // Registration is refused until the terms checkbox is ticked, even when every
                // field is valid.
                if (termBox.isChecked()==false) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(com.melsatra.netviewalibs.R.string.read_agreeto_terms_str,
                            mainActivity).show();
                    break;
                }
                // The task reads these values by position: index 0 is the username, index 1 the
                // password, index 2 the email.
                List<String> data = new ArrayList<String>();
                data.add(username);
                data.add(password);
                data.add(reg_email_msg);
                startSubmitRegisterTask(data);
                break;
            case R.id.navbar_back_button_tv:
                startActivity(new Intent(mainActivity, LoginNewActivity.class));
                finish();
                break;
            // Starts the login screen and finishes this one, so Back from login does not return to
            // the form.
            case R.id.already_have_acount:
                startActivity(new Intent(mainActivity, LoginNewActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts hardware Back so it replaces this screen with the login screen; returning
        // true consumes the key, and every other key falls through to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(mainActivity, LoginNewActivity.class));
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    public void startSubmitRegisterTask(List<String> data) {

        // Cancels an earlier registration so a second tap does not leave two requests reporting
        // back; a cancelled task skips onPostExecute.
        if (submitRegisterTask != null) {
            try {
                submitRegisterTask.cancel(true);
                submitRegisterTask = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        submitRegisterTask = new AsyncTask<List<String>, Void, Boolean>() {
            ProgressDialog pd;
            NVAPIException nVAPIException;
            String UDID;
            @Override
            protected void onPreExecute() {
                // The device id is read on the UI thread before the background work starts and is
                // kept in a field for doInBackground.
                UDID = NVBusinessUtilA.getUDID(mainActivity);
                pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
                pd.show();
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(List<String>... params) {
                List<String> data = params[0];
                String username = data.get(0);
                // The password goes through getMD5 before it leaves the device; this value, not
                // the typed text, is both sent and stored in the credential.
                String passhash = NVBusinessUtilA.getMD5(data.get(1));
                String email = data.get(2);

                try {
                    // Nothing is stored unless createUser returns; if it throws, no credential or
                    // token is written, and the call returns false with the exception kept.
                    NVRestAPICreateUserResponse response = NVRestFactory
                            .getRestClient().createUser(
                                    new NVRestAPICreateUserRequest(username,
                                            passhash, email, UDID, NVRestFactory.getKeyManager().getClientLocale()));
                    // The credential is saved under the user id that the server returned, together
                    // with the same hashed password that was sent.
                    NVRestFactory
                            .getKeyManager()
                            .storeUserCredential(
                                    new NVUserCredential(response.userid, username,
                                            passhash, email));
                    // The token and its expiry from the same response are stored next to the
                    // credential.
                    NVRestFactory
                            .getKeyManager()
                            .storeUserToken(
                                    new NVUserToken(response.token, response.userid,
                                            response.expires));
                    return true;
                } catch (NVAPIException e) {
                    // The exception is kept so onPostExecute, on the UI thread, can turn it into a
                    // message.
                    nVAPIException = e;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result) {
                    new AlertDialog.Builder(mainActivity)
                            .setTitle(R.string.util_info_alert_title_str)
                            .setMessage(R.string.succ_str)
                            .setPositiveButton(R.string.util_info_alert_button_ok_str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = null;
                                    // A first run goes to the installation options screen and any
                                    // later run goes to the main screen; finish removes this form
                                    // from the back stack.
                                    if (NVAppConfig.isFirstEnter(mainActivity)) {
                                        i = new Intent(mainActivity,InstallationOptionsActivity.class);
                                    } else {
                                        i = new Intent(mainActivity, NetViewActivity.class);
                                    }
                                    startActivity(i);
                                    finish();
                                }
                            })
                            .show();
                } else {
                    // A failed request shows the message that the shared helper derives from the
                    // API exception.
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
        submitRegisterTask.execute(data);
    }
}
