/*
 * Shows the login form, checks the typed name and password, and on a background task asks the REST
 * client for a user token using the name, an MD5 of the password, the device UDID and the client
 * locale. A login-bar click or Enter in the password field calls login(), which validates, hides
 * the keyboard and, if the network check passes, calls startLoginTask(). The task disables the
 * login bar while it runs and re-enables it on failure or cancel. On success
 * startNetViewActivity() registers for push messages, opens the main screen and finishes this one.
 * The username and password fields are written by login() on the UI thread and read by the
 * background step.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.dorel.safety1.R;

public class LoginNewActivity extends Activity {
    private static final String TAG = "LoginNewActivity";

    /**
     * The activity itself, kept so the anonymous listeners and the task can pass it wherever a
     * Context or Activity is needed.
     */
    private Activity mainActivity;
    
    private EditText username_et;
    /**
     * Last validated name, set by login() and read by doInBackground of the login task.
     */
    private String username;
    
    private EditText password_et;
    private String password;
    
    private CheckBox autoLogin_cb;
    
    private View loginBar;
    private View forgetPassword;
    private View signup;
    
    private ProgressDialog pd;
    /**
     * The login task in flight, if any; each startLoginTask() call cancels it and replaces it.
     */
    private AsyncTask<Void, Void, Boolean> startLoginTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_main_new_layout);
        init();
    }
    
    private void init(){
        this.mainActivity = this;
        
        autoLogin_cb = (CheckBox) findViewById(R.id.autologin_cb);
        username_et = (EditText) findViewById(R.id.username_et);
        password_et = (EditText) findViewById(R.id.password_et);
        username_et.requestFocus();
        loginBar = findViewById(R.id.login_bar_rl);
        forgetPassword = findViewById(R.id.forgetpassword_rl);
        signup = findViewById(R.id.signup_rl);
        
        forgetPassword.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The recovery screen is opened without finishing this activity, so Back returns
                // to the login form.
                Intent intent = new Intent(getApplicationContext(), RecoverPasswordActivity.class);
                startActivity(intent);
            }
        });
        
        loginBar.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                login();
            }
        });
        
        signup.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Unlike password recovery, sign-up finishes this activity, so Back from
                // registration does not come back here.
                Intent intent = new Intent(getApplicationContext(), RegisterNewActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The whole row toggles the checkbox, so a tap anywhere on it works, not only on the box.
        findViewById(R.id.autologin_rl).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                autoLogin_cb.setChecked(!autoLogin_cb.isChecked());
            }
        });
        username_et.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Only the key-down of Enter is consumed, and it moves focus to the password field
                // instead of inserting a line.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    password_et.requestFocus();
                    ret = true;
                }
                return ret;
            }
        });
        password_et.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    // As the disabled login bar, Enter starts no second request while one runs.
                    if (loginBar.isEnabled()) {
                        login();
                    }
                    ret = true;
                }
                return ret;
            }
        });
        
        TextView versionTextView = (TextView) findViewById(R.id.version_tv);
        // The label is the localized version prefix followed by the app's version name.
        versionTextView.setText(getString(com.melsatra.netviewalibs.R.string.login_version_str) + NVBusinessUtilA.getAppVersionName(this));
    }
    
    /**
     * Validation codes are zero when valid; the username is checked first, so with both invalid
     * only the username message is shown.
     */
    private void login(){
        username_et = (EditText) findViewById(R.id.username_et);
        password_et = (EditText) findViewById(R.id.password_et);
        username =username_et.getText().toString();
        password = password_et.getText().toString();
        int uCode = NVBusinessUtilA.validateUsername(username);
        int pCode = NVBusinessUtilA.validatePassword(password);
        if(uCode != 0){
            NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(uCode, this), this).show();
        }else if(pCode != 0){
            NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(pCode, this), this).show();
        }else{
            // hide keyboard for user if he has click login button
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // If isNetworkOk returns false, this method starts no task and shows nothing itself.
            imm.hideSoftInputFromWindow(password_et.getWindowToken(), 0);
            if(NVBusinessUtilA.isNetworkOk(this)){
                startLoginTask();
            }
        }
        
    }
    
    /**
     * Cancelling with true interrupts the old task, and its onCancelled re-enables the login bar
     * before the new task disables it again.
     */
    public void startLoginTask(){
        if(startLoginTask != null){
            startLoginTask.cancel(true);
            startLoginTask = null;
        }
        try {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        } catch (Exception e) { }
        
        startLoginTask = new AsyncTask<Void, Void, Boolean>() {
            // This dialog shadows the activity's pd field and is replaced in onPreExecute; only
            // this task's callbacks cancel it.
            ProgressDialog pd   = new ProgressDialog(mainActivity);
            String UDID;
            NVAPIException nVAPIException;

            @Override
            protected void onPreExecute() {
                loginBar.setEnabled(false);
                pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
                pd.show();
                // The UDID is read on the UI thread so doInBackground only uses the stored value.
                UDID = NVBusinessUtilA.getUDID(mainActivity);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // The name and password that login() read and validated, untrimmed as sign-up
                // hashed them.
                String pass = password;
                String name = username;
                
                try {
                    // The returned token response is not used here; success means only that no
                    // NVAPIException was thrown.
                    NVRestFactory.getRestClient().createUserToken(
                            new NVRestAPICreateUserTokenRequest(name , 
                            NVBusinessUtilA.getMD5(pass), UDID, NVRestFactory.getKeyManager().getClientLocale()));
                } catch (NVAPIException e) {
                    this.nVAPIException = e;
                    return false;
                }
                
                return true;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                // On failure the API error text is shown and the bar is re-enabled for another
                // try; on success this activity is finished by startNetViewActivity.
                if(!result) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getAPIReturnMessage(nVAPIException, mainActivity), mainActivity).show();
                    loginBar.setEnabled(true);
                } else {
                    startNetViewActivity();
                }
                
                // The dialog is cancelled after either branch; errors, for example from a window
                // that is already gone, are ignored.
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                } catch (Exception e) { }
            }
            @Override    
            protected void onCancelled() {
                loginBar.setEnabled(true);
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                } catch (Exception e) { }
            }
        };
        
        // The two nulls form the Void varargs array, which doInBackground ignores.
        startLoginTask.execute(null, null);
    }
    
    /**
     * The push user is saved and GCM started before the main screen opens; finishing keeps Back
     * from returning to the login form.
     */
    private void startNetViewActivity() {
        NVBusinessUtilA.savePNSUser(this);
        GCMIntentService.startGCM(mainActivity);
        Intent intent = new Intent(mainActivity, NetViewActivity.class);
        startActivity(intent);
        finish();
    }
}
