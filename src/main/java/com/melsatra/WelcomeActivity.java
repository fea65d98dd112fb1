/*
 * Runs the welcome screen: a five-page swipeable intro with page dots, and one form area that
 * switches between login, sign-up and password-reset modes by toggling shared input fields.
 * showBusinessView hides the pager and every bottom-right action, then each mode reveals its own
 * fields and action; cancel, or Back while cancel shows, restores the intro. Each action validates
 * input on the UI thread, checks the network, then starts an AsyncTask whose request runs off the
 * main thread and whose result shows a dialog. Login success opens NetViewActivity and finishes
 * this screen; sign-up success refills the login form.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netview.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPasswordResetRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserTokenRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserPasswordResetResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateUserResponse;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.common.webapi.pojo.user.NVUserToken;
import com.melsatra.dorel.safety1.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity{
    /**
     * Set to this in onCreate and used as the Context for dialogs, inflation and intents,
     * including from inner listeners and task callbacks; it stays null until onCreate runs.
     */
    private WelcomeActivity mainActivity = null;
    
    private EditText username;
    private EditText password;
    private EditText password2;
    private EditText email;
    
    private TextView fPassNotice;
    
    
    /**
     * Views switched between the intro state and the form modes; the bottom-right actions are also
     * collected in bottomRightViews so they can be hidden together.
     */
    private View cancel, toLogin, toSignup,
                    login, signup, forgetPass, submit,businessView;
    
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * The latest login task; startLoginTask cancels a running one before replacing it, so only the
     * newest login request reports back.
     */
    private AsyncTask<Void, Void, Boolean> startLoginTask;
    /**
     * Name and password read at the last login or sign-up click; the tasks and the sign-up success
     * dialog read them later, so a later click overwrites what they see.
     */
    private String user;
    private String pass;

    private ViewPager mViewPager;
    private List<View> pageList = new ArrayList<View>();
    /**
     * Actions that share the bottom-right slot; hiding all of them and then showing one keeps a
     * single action visible per mode.
     */
    private List<View> bottomRightViews = new ArrayList<View>();
    private ImageView dot2,dot3,dot4,dot5;
    private View dotsView;
    /**
     * Last password-reset response; its next field is a time in milliseconds before which the
     * submit handler refuses another request. Being static, it is shared by every instance of this
     * activity in the process and outlives recreation of the screen.
     */
    private static NVRestAPICreateUserPasswordResetResponse forgetPasswordRes;
    /**
     * Latest reset and registration tasks, each cancelled and replaced when its start method is
     * called again.
     */
    private AsyncTask<List<String>, Void, Boolean> submitGetpasswordTask;
    private AsyncTask<List<String>, Void, Boolean> submitRegisterTask;
    /**
     * The four page dots; entry i marks pager page i, as checkDot maps it.
     */
    private List<ImageView> dotList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before initViews so the inflation and listeners set up there already have a
        // Context.
        mainActivity = this;
        setContentView(R.layout.welcome_main_layout);
        initViews();
    }
    
    /**
     * Adapter over the pre-inflated pages in pageList: each page View is its own key object, so
     * instantiateItem adds and returns it and isViewFromObject compares by identity. Pages are
     * inflated once and reused, so destroyItem only detaches the view from the pager; a view must
     * be detached before it can be added again.
     */
    private PagerAdapter mAdapter = new PagerAdapter() {
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageList.get(position));
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageList.get(position);
            // Width fills the pager; height wraps the page content.
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
           return view;
        }
        
        @Override
        public int getCount() {
            return pageList.size();
        }
        
       
    };


    private void initViews(){
        // Runs first because the pager and dot views must exist before the listeners below toggle
        // mViewPager and dotsView.
        initViewPagerToolBar();
        cancel = findViewById(R.id.wel_cancel_tv);
        toLogin = findViewById(R.id.wel_tologin_tv);
        toSignup = findViewById(R.id.wel_tosignup_tv);
        signup = findViewById(R.id.wel_signup_tv);
        login = findViewById(R.id.wel_login_tv);
        submit = findViewById(R.id.wel_submit_tv);
        // toSignup is in the hide-together list too, so showBusinessView hides it and cancel has
        // to show it again explicitly.
        bottomRightViews.add(signup);
        bottomRightViews.add(login);
        bottomRightViews.add(submit);
        bottomRightViews.add(toSignup);
        
        businessView = findViewById(R.id.wel_business_rl);
        
        username = (EditText) findViewById(R.id.wel_username_et);
        password = (EditText) findViewById(R.id.wel_password_et);
        password2 = (EditText) findViewById(R.id.wel_password2_et);
        email = (EditText) findViewById(R.id.wel_email_et);
        forgetPass = (TextView)findViewById(R.id.wel_forgetpass_tv);
        fPassNotice = (TextView)findViewById(R.id.wel_forgetpass_notice_tv);
        dotsView = findViewById(R.id.wel_dots_ll);
        
        // Switches to login mode: one password field plus the forgot-password link. Inputs are not
        // cleared, so values filled in by the sign-up success dialog stay in place.
        toLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showBusinessView();
                login.setVisibility(View.VISIBLE);
                password.setVisibility(View.VISIBLE);
                password2.setVisibility(View.GONE);
                forgetPass.setVisibility(View.VISIBLE);
                email.setVisibility(View.GONE);
                fPassNotice.setVisibility(View.GONE);
                
            }
        });
        
        // Switches to sign-up mode: password, confirmation and email fields, without the
        // forgot-password link.
        toSignup.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showBusinessView();
                signup.setVisibility(View.VISIBLE);
                password.setVisibility(View.VISIBLE);
                password2.setVisibility(View.VISIBLE);
                forgetPass.setVisibility(View.GONE);
                email.setVisibility(View.VISIBLE);
                fPassNotice.setVisibility(View.GONE);
                
            }
        });
        
        // Switches to reset mode from the login form, clearing inputs first so only the username
        // field and the notice remain.
        forgetPass.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cleanInputView();
                showBusinessView();
                submit.setVisibility(View.VISIBLE);
                password.setVisibility(View.GONE);
                password2.setVisibility(View.GONE);
                forgetPass.setVisibility(View.GONE);
                email.setVisibility(View.GONE);
                fPassNotice.setVisibility(View.VISIBLE);
            }
        });
        
        // Returns to the intro state: inputs cleared, form hidden, pager and dots shown, and of
        // the bottom-right actions only toSignup reappears.
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cleanInputView();
                mViewPager.setVisibility(View.VISIBLE);
                businessView.setVisibility(View.GONE);
                dotsView.setVisibility(View.VISIBLE);
                toLogin.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                for(View view : bottomRightViews){
                    view.setVisibility(View.GONE);
                }
                toSignup.setVisibility(View.VISIBLE);
            }
        });
        
        login.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                login();
            }


        });
        
        submit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Reset mode hides the email field, so this reads whatever it holds, normally
                // empty after cleanInputView.
                String getpd_username_str = username.getText().toString();
                String getpd_mail_str = email.getText().toString();
                int code = NVBusinessUtil.validateUsername(getpd_username_str);
                if(code != 0){
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            NVBusinessUtilA.getMessageByUtilCode(code, mainActivity),mainActivity)
                         .show();
                }else if(forgetPasswordRes != null 
                            && System.currentTimeMillis()<forgetPasswordRes.next){
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            mainActivity.getString(com.melsatra.netviewalibs.R.string.changepassword_error),mainActivity)
                     .show();
                }else{
                    // Order matters: index 0 is the username and index 1 the email text.
                    List<String> data = new ArrayList<String>();
                    data.add(getpd_username_str);
                    data.add(getpd_mail_str);
                    
                    // When isNetworkOk returns false no task is started.
                    if(NVBusinessUtilA.isNetworkOk(WelcomeActivity.this)){
                        startSubmitGetpasswordTask(data);
                    }
                }
                
            }
        });
        
        signup.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Kept in the shared fields so the success dialog can copy them back into the
                // login form.
                user = username.getText().toString();
                pass = password.getText().toString();
                String pass2 = password2.getText().toString();
                String reg_email_msg = email.getText().toString();
                int usernameCode = NVBusinessUtil.validateUsername(user);
                //check username password
                int passwdCode = NVBusinessUtil.validatePassword(pass);
                int emailCode = NVBusinessUtil.validateEmail(reg_email_msg);
                // Checks run in fixed order and only the first failure is reported: username,
                // password, confirmation match, then email. A zero code means valid; for example a
                // valid name and password with a mismatched confirmation shows password_not_match
                // and moves focus to the confirmation field.
                if(usernameCode != 0 )
                {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                               NVBusinessUtilA.getMessageByUtilCode(usernameCode, mainActivity),mainActivity)
                                   .show();
                }
                else if(passwdCode != 0 )
                {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            NVBusinessUtilA.getMessageByUtilCode(passwdCode, mainActivity),mainActivity)
                        .show();
                }
                else if(!pass.equals(pass2))
                {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            com.melsatra.netviewalibs.R.string.password_not_match,mainActivity)
                                .show();
                    password2.requestFocus();
                }
                else if(emailCode != 0 )
                {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            NVBusinessUtilA.getMessageByUtilCode(emailCode, mainActivity),mainActivity)
                                .show();
                }
                else
                {
                    // Index 0 username, 1 plain password, 2 email; the task hashes index 1 before
                    // sending.
                    List<String> data = new ArrayList<String>();
                    data.add(user);
                    data.add(pass);
                    data.add(reg_email_msg);
                    
                    if(NVBusinessUtilA.isNetworkOk(WelcomeActivity.this))
                    {
                        startSubmitRegisterTask(data);
                    }
                }
            }
        });
    }
    
    
    /**
     * Clears every form input, hidden ones included, so no value carries into the next mode.
     */
    private void cleanInputView() {
        username.setText("");
        password.setText("");
        password2.setText("");
        email.setText("");
    }

    /**
     * Sends a password-reset request for the first entry of data. A running reset task is
     * cancelled and replaced, so only the latest click yields a dialog. The spinner shows from
     * onPreExecute until onPostExecute, both on the UI thread, while the request runs in
     * doInBackground off the main thread.
     */
    public void startSubmitGetpasswordTask(List<String> data) {
        if(submitGetpasswordTask != null){
            try {
                submitGetpasswordTask.cancel(true);
                submitGetpasswordTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        submitGetpasswordTask = new AsyncTask<List<String>, Void, Boolean>(){

            ProgressDialog pd;
            NVAPIException nVAPIException;
            
            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(mainActivity);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(mainActivity.getResources().getString(
                        R.string.pull_to_refresh_refreshing_label));
                pd.show();
                super.onPreExecute();
            }
            
            @Override
            protected Boolean doInBackground(List<String>... params) {
                // data is the list passed to execute; only its first entry, the username, goes
                // into the request.
                List<String> data = params[0];
                String name = data.get(0);
                NVRestAPICreateUserPasswordResetRequest request = new NVRestAPICreateUserPasswordResetRequest(name);
                try {
                    // Written from the background thread into the static field; the submit handler
                    // reads it on the UI thread for the throttle check.
                    forgetPasswordRes = NVRestFactory.getRestClient().createUserPasswordReset(request);
                } catch (NVAPIException e) {
                    e.printStackTrace();
                    nVAPIException = e;
                    // Only NVAPIException is caught; it is kept so onPostExecute can show the
                    // server message.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(pd != null && pd.isShowing()){
                    pd.dismiss();
                }
                if(result){
                    new AlertDialog.Builder(mainActivity).setTitle(R.string.util_info_alert_title_str)
                    .setMessage(
                       com.melsatra.netviewalibs.R.string.recoverpassword_success_str
                        )
                    .setPositiveButton(R.string.util_info_alert_button_ok_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks the result for a caller that started this screen for a
                                // result; the dialog closes on the button press.
                                setResult(RESULT_OK);
                            }
                        }).show();
                }else{
                    // A false result without a stored exception shows nothing.
                    if(nVAPIException != null) {
                        String errorMsg = NVBusinessUtilA.getAPIReturnMessage(nVAPIException, mainActivity);
                        Log.e(TAG, "ret----------------->" + errorMsg);
                        NVBusinessUtilA.getErrorAlertDialogWithMessage(errorMsg, mainActivity).show();
                    }
                }
                super.onPostExecute(result);
            }
            
        };
        submitGetpasswordTask.execute(data);
    }
    
    /**
     * Validates name then password, reporting only the first failure; when both pass it hides the
     * keyboard from the password field and starts the login task if the network check passes. user
     * and pass keep the raw text, whitespace included.
     */
    private void login() {
        user = username.getText().toString();
        pass = password.getText().toString();
        int uCode = NVBusinessUtilA.validateUsername(user);
        int pCode = NVBusinessUtilA.validatePassword(pass);
        
        if (uCode != 0)
        {
            NVBusinessUtilA.getErrorAlertDialogWithMessage(
                                    NVBusinessUtilA.getMessageByUtilCode(uCode, mainActivity),mainActivity)
                    .show();
        }
        else if (pCode != 0)
        {
        	NVBusinessUtilA.getErrorAlertDialogWithMessage(
                                NVBusinessUtilA.getMessageByUtilCode(pCode, mainActivity),mainActivity)
                    .show();
        }
        else
        {
        	((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(password.getWindowToken(), 0);
            if(NVBusinessUtilA.isNetworkOk(this)) {
                startLoginTask();
            }
        }
    }
    
    /**
     * Inflates the five intro pages once into pageList, collects the four dots into dotList, and
     * attaches the adapter and page listener. pageList is filled before setAdapter so the adapter
     * reports all five pages from the start.
     */
    private void initViewPagerToolBar(){
        LayoutInflater inflater = LayoutInflater.from(mainActivity);
        // Inflated with no parent; the adapter attaches each page when the pager asks for it.
        View page1 = inflater.inflate(R.layout.welcome_page1, null);
        View page2 = inflater.inflate(R.layout.welcome_page2, null);
        View page3 = inflater.inflate(R.layout.welcome_page3, null);
        View page4 = inflater.inflate(R.layout.welcome_page4, null);
        View page5 = inflater.inflate(R.layout.welcome_page5, null);
        pageList.add(page1);
        pageList.add(page2);
        pageList.add(page3);
        pageList.add(page4);
        pageList.add(page5);
        
        dot2 = (ImageView) findViewById(R.id.wel_dot2_iv);
        dot3 = (ImageView) findViewById(R.id.wel_dot3_iv);
        dot4 = (ImageView) findViewById(R.id.wel_dot4_iv);
        dot5 = (ImageView) findViewById(R.id.wel_dot5_iv);
        dotList = new ArrayList<ImageView>();
        dotList.add(dot2);
        dotList.add(dot3);
        dotList.add(dot4);
        dotList.add(dot5);
        
        mViewPager = (ViewPager) findViewById(R.id.wel_viewpager);
        mViewPager.setAdapter(mAdapter);
        // Only onPageSelected acts: it logs the index and moves the highlighted dot.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int index) {
                Log.i(TAG, "page " + index);
                checkDot(index);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
        });
    }

    /**
     * Highlights the dot for pages 0 to 3 and sets the other three to the unselected image. Page 4
     * has no dot and reaches the default case, so the dots keep their previous state; for example
     * going from page 3 to 4 leaves dot5 highlighted.
     */
    private void checkDot(int selectedPage){
        switch(selectedPage){
            case 0:
                dot2.setImageResource(R.drawable.page_chose_dot);
                for(ImageView iv : dotList){
                    if(!iv.equals(dot2))
                        iv.setImageResource(R.drawable.page_unchose_dot);
                }
                break;
            case 1:
                dot3.setImageResource(R.drawable.page_chose_dot);
                for(ImageView iv : dotList){
                    if(!iv.equals(dot3))
                        iv.setImageResource(R.drawable.page_unchose_dot);
                }
                break;
            case 2:
                dot4.setImageResource(R.drawable.page_chose_dot);
                for(ImageView iv : dotList){
                    if(!iv.equals(dot4))
                        iv.setImageResource(R.drawable.page_unchose_dot);
                }
                break;
            case 3:
                dot5.setImageResource(R.drawable.page_chose_dot);
                for(ImageView iv : dotList){
                    if(!iv.equals(dot5))
                        iv.setImageResource(R.drawable.page_unchose_dot);
                }
                break;
            default:
                break;

        }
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
        // Left while a password reset runs: its result must not show a dialog on this finished screen.
        if (submitGetpasswordTask != null) {
            submitGetpasswordTask.cancel(true);
        }
    }

    /**
     * Shared entry to every form mode: hides pager, dots, toLogin and each bottom-right action and
     * shows cancel, leaving the caller to reveal its own fields and action.
     */
    private void showBusinessView(){
        businessView.setVisibility(View.VISIBLE);
        dotsView.setVisibility(View.GONE);
        toLogin.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        for(View view : bottomRightViews){
            view.setVisibility(View.GONE);
        }
        mViewPager.setVisibility(View.GONE);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasProcess = false;
        // Back while a form is showing, detected by cancel being visible, acts as cancel and is
        // consumed; otherwise the default key handling applies.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && cancel.getVisibility() == View.VISIBLE){
            cancel.performClick();
            hasProcess = true;
        }else{
            hasProcess = super.onKeyDown(keyCode, event);
        }
        return hasProcess;
    }
    
    /**
     * Logs in with the shared user and pass: login is disabled and a progress dialog shown on the
     * UI thread, a token request is sent off the main thread, and the result either reports the
     * server error and re-enables login or opens the main screen. A previous login task is
     * cancelled first; a cancelled task runs onCancelled instead of onPostExecute, which also
     * re-enables login.
     */
    public void startLoginTask() {
        if (startLoginTask != null) {
            startLoginTask.cancel(true);
            startLoginTask = null;
        }
        startLoginTask = new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog pd = new ProgressDialog(mainActivity);
            String UDID;
            NVUserCredential nvUserCredential;
            NVAPIException nVAPIException;
            @Override
            protected void onPreExecute() {
                nvUserCredential = new NVUserCredential();
                nvUserCredential.username = user;
                nvUserCredential.passhash = pass;
                login.setEnabled(false);
                pd = NVBusinessUtilA.getProgressDialogWithMessage(null,mainActivity);
                pd.show();
                // The device id is read on the UI thread before doInBackground uses it.
                UDID = NVBusinessUtilA.getUDID(mainActivity);
            }
            
            @Override
            protected Boolean doInBackground(Void... params) {
                // The name and password that login() read and validated, untrimmed as sign-up
                // hashed them.
                String pass = WelcomeActivity.this.pass;
                String name = user;
                try {
                    NVRestFactory.getRestClient().createUserToken(
                            new NVRestAPICreateUserTokenRequest(
                                    name,
                                    NVBusinessUtilA.getMD5(pass),
                                    UDID,
                                    NVRestFactory.getKeyManager().getClientLocale())
                            );
                } catch (NVAPIException e) {
                    nVAPIException = e;
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // On failure nVAPIException is set, since doInBackground returns false only from
                // its catch.
                if(!result) {
                    NVBusinessUtilA.getErrorAlertDialogWithMessage(
                            NVBusinessUtilA.getAPIReturnMessage(nVAPIException, mainActivity),mainActivity)
                                .show();
                    login.setEnabled(true);
                } else {
                    startNetViewActivity();
                }
                // Any exception from dismissing the dialog is swallowed so the callback completes.
                try {
                    if(pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected void onCancelled() {
                login.setEnabled(true);
                try {
                    if(pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                } catch (Exception e) {
                }
            }
        };
        // The Void arguments are nulls that doInBackground ignores.
        startLoginTask.execute((Void) null, null);
    }
    
    /**
     * Saves the push user and starts GCM through GCMIntentService, then opens NetViewActivity and
     * finishes this screen so it leaves the back stack.
     */
    private void startNetViewActivity() {
        NVBusinessUtilA.savePNSUser(WelcomeActivity.this);
        GCMIntentService.startGCM(mainActivity);
        startActivity(new Intent(mainActivity,NetViewActivity.class));
        finish();
    }
    
    /**
     * Creates an account from data as username, password, email: the password is MD5-hashed off
     * the main thread, and on success the returned user id with name, hash and email is stored as
     * the credential, plus the returned token and expiry, through the key manager. Like the other
     * tasks it cancels an earlier registration first and reports failures with the server message.
     */
    public void startSubmitRegisterTask(List<String> data) {
        if(submitRegisterTask != null) {
            try {
                submitRegisterTask.cancel(true);
                submitRegisterTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        submitRegisterTask = new AsyncTask<List<String>, Void, Boolean>(){

            ProgressDialog pd;
            NVAPIException nVAPIException;
            String UDID;
            
            @Override
            protected void onPreExecute() {
                UDID = NVBusinessUtilA.getUDID(mainActivity);
                pd = NVBusinessUtilA.getProgressDialogWithMessage(null,mainActivity);
                pd.show();
                super.onPreExecute();
            }
            
            @Override
            protected Boolean doInBackground(List<String>... params) {
                List<String> data = params[0];
                String username = data.get(0);
                String passhash = NVBusinessUtilA.getMD5(data.get(1));
                String email = data.get(2);
                try {
                    NVRestAPICreateUserResponse response = NVRestFactory.getRestClient().createUser(
                            new NVRestAPICreateUserRequest(
                                    username,
                                    passhash,
                                    email,
                                    UDID,
                                    NVRestFactory.getKeyManager().getClientLocale())
                            );
                    // Storing runs only after createUser returns, so a failed request stores
                    // nothing.
                    NVRestFactory.getKeyManager().storeUserCredential(
                            new NVUserCredential(
                                    response.userid,
                                    username,
                                    passhash,
                                    email)
                            );
                    NVRestFactory.getKeyManager().storeUserToken(
                            new NVUserToken(response.token, response.userid, response.expires)
                            );
                } catch (NVAPIException e) {
                    nVAPIException = e;
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if(result) {
                    new AlertDialog.Builder(mainActivity).setTitle(R.string.util_info_alert_title_str)
                    .setMessage(
                       R.string.succ_str
                        )
                    .setPositiveButton(R.string.util_info_alert_button_ok_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing OK fills the login form with the just-registered name
                                // and password and switches to login mode; toLogin does not clear
                                // inputs, so the user only has to press login.
                                setResult(RESULT_OK);
                                username.setText(user);
                                password.setText(pass);
                                toLogin.performClick();
                            }
                        }).show();
                } else {
                    // As with resets, a false result without an exception shows nothing.
                    if(nVAPIException != null) {
                        String errorMsg = NVBusinessUtilA.getAPIReturnMessage(nVAPIException, mainActivity);
                        Log.e(TAG, "ret----------------->" + errorMsg);
                        NVBusinessUtilA.getErrorAlertDialogWithMessage(errorMsg, mainActivity).show();
                    }
                }
                super.onPostExecute(result);
            }
            
        };
        submitRegisterTask.execute(data);
    }
    
}
