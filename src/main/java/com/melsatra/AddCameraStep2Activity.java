/*
 * Second step of adding a camera: it shows the camera's name, ID, online state and firmware
 * status, and lets the user rename the camera and then submit it. The serial number, name, device
 * ID and an optional firmware string come in as intent extras. A request manager started in
 * onCreate fetches the device's info and fills deviceInfo and the status views. The submit button
 * runs an AsyncTask that adds the device, and on success reads deviceInfo to choose how to finish.
 * Back rebuilds the step-one intent from the same extras.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netview.business.NVBusinessUtil;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIAddDeviceRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceOpenInfoRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceOpenInfoResponse;
import com.melsatra.fragmet.MyCamFragment;
import com.melsatra.manager.NVTimerRequestManager;
import com.melsatra.misc.WarningDialog;
import com.melsatra.netviewalibs.R;

import java.util.ArrayList;
import java.util.List;

public class AddCameraStep2Activity extends Activity implements View.OnClickListener {

    // the action bar
    private TextView navbar_done_button_tv;
    private ProgressBar progressBar1;
    private TextView load_tv;

    private TextView camera_name_tv;
    private TextView camera_id_tv;
    private TextView firmwareText;
    private TextView bottomText;

    /**
     * Taken from the "serialNumber" extra and sent unchanged in the add request.
     */
    private String serialNumber;
    /**
     * Starts as the "cameraName" extra. changeCameraName replaces it, so a submit sends the latest
     * accepted name.
     */
    private String cameraName;

    private ProgressDialog pd;
    private TextView camera_status_tv;
    private ImageView camera_status_im;
    /**
     * Kept as a string from the extra. onRequest parses it as a long, and back passes it on to
     * step one.
     */
    private String deviceId;

    /**
     * Null until the manager's onComplete runs. It also stays null when onRequest returns null for
     * an ID of 0, which sends a successful submit down the toast path.
     */
    NVRestAPIGetDeviceOpenInfoResponse deviceInfo;
    private Intent step1;

    /**
     * Set in onCreate. The anonymous listeners and the manager callbacks use it as the Context for
     * their dialogs.
     */
    AddCameraStep2Activity mainActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // apply theme must before super.onCreate
        setTheme(android.R.style.Theme_Holo_Light);
        super.onCreate(savedInstanceState);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(com.melsatra.dorel.safety1.R.layout.add_camera_step2_layout);
        mainActivity = this;
        init();
        // Started after init, because the manager's callbacks write to progressBar1, load_tv and
        // the status views, and those fields must already be assigned.
        nvTimerRequestManager.runTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // keep the screen on
        this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The flag is cleared before the dialog is shown, so the notice appears once each time the
        // flag is raised, not on every resume.
        if (willNotice) {
            willNotice = false;
            NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.addcamstep4_notice_click,
                    mainActivity).show();
        }
    }

    @Override
    protected void onPause() {
        Log.d("step4", "onPause");
        super.onPause();
    }

    /**
     * init all the UI with listeners.
     */
    private void init() {
        serialNumber = getIntent().getStringExtra("serialNumber");
        cameraName = getIntent().getStringExtra("cameraName");
        deviceId = getIntent().getStringExtra("deviceId");
        // A single firmware string is wrapped in a one-element list, and the back button hands
        // element 0 to step one. When the extra is absent, romVersions stays null and nothing is
        // passed on.
        String romVers = getIntent().getStringExtra("key_for_romVersons");
        if (romVers != null) {
            romVersions = new ArrayList<String>();
            romVersions.add(romVers);
        }

        // init action bar
        ((TextView) findViewById(com.melsatra.dorel.safety1.R.id.navbar_label_tv)).setText(R.string.navbar_label_addcamera_str);
        TextView navbar_back_button_tv = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.navbar_back_button_tv);
        navbar_done_button_tv = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.navbar_next_button_tv);
        navbar_done_button_tv.setText(R.string.navbar_button_submit_str);
        progressBar1 = (ProgressBar) findViewById(com.melsatra.dorel.safety1.R.id.progressBar1);
        load_tv = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.load_tv);

        // add listener for buttons
        navbar_back_button_tv.setOnClickListener(this);
        navbar_done_button_tv.setOnClickListener(this);
        findViewById(com.melsatra.dorel.safety1.R.id.edit_tv).setOnClickListener(this);
        firmwareText = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.addcamstep4_firmware_status);
        camera_status_im = (ImageView) findViewById(com.melsatra.dorel.safety1.R.id.camera_status_im);
        camera_status_tv = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.camera_status_tv);
        camera_name_tv = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.camera_name_tv);
        camera_id_tv = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.camera_id_tv);

        camera_status_tv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                return false;
            }
        });
        // Builds the label as prefix, space, serial. A null serial is appended by StringBuilder as
        // the text "null".
        camera_id_tv.setText(new StringBuilder(getResources().getString(R.string.addCameraHelp_cameraid_pre_str))
                .append(" ").append(serialNumber).toString());
        camera_name_tv.setText(new StringBuilder().append(cameraName).toString());
        bottomText = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.addcamstep4_submit_wait_notice_tv);
        loadView = findViewById(com.melsatra.dorel.safety1.R.id.addcamstep4_loading_ll);
        // Shows the "unknown" version until onComplete writes the fetched currentFirmware here.
        romVersion = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.addcamstep4_firmware_version_tv);
        romVersion.setText(new StringBuilder(getString(R.string.addCamstep4_firmware_version_pre))
                .append(" ").append(getString(R.string.addCamstep4_firmware_version_unknown)).toString());
    }

    private View loadView;
    private List<String> romVersions = null;
    private TextView romVersion;

    /**
     * Makes the loading view visible, then posts an empty message that hides it 2000 ms later.
     */
    private void delayHideLoadView() {
        loadView.setVisibility(View.VISIBLE);
        delayHide.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Built during construction, so it is tied to the thread that created the activity. Any
     * message it receives hides loadView, whatever its what value.
     */
    private Handler delayHide = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadView.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case com.melsatra.dorel.safety1.R.id.edit_tv:
                changeCameraName();
                break;
            case com.melsatra.dorel.safety1.R.id.help_rl:
                Intent needHelp = new Intent(this, CamHelpActivity.class);
                CamHelpActivity.mode = CamHelpActivity.MODE_ADD_CAMERA_HELP2;
                startActivity(needHelp);
                overridePendingTransition(com.melsatra.dorel.safety1.R.anim.in_right2left, com.melsatra.dorel.safety1.R.anim.out_right2left);
                break;
            case com.melsatra.dorel.safety1.R.id.navbar_next_button_tv:
                startAddCameraTask();
                break;
            case com.melsatra.dorel.safety1.R.id.navbar_back_button_tv:
                // Passes deviceId, the possibly edited cameraName, the serial and the firmware
                // string back, so step one can fill itself again. finish then removes this screen.
                step1 = new Intent(this, AddCameraStep1Activity.class);
                step1.putExtra("deviceId", deviceId);
                step1.putExtra("cameraName", cameraName);
                step1.putExtra("serialNumber", serialNumber);
                if (romVersions != null) {
                    step1.putExtra("key_for_romVersons", romVersions.get(0));
                }
                startActivity(step1);
                overridePendingTransition(com.melsatra.dorel.safety1.R.anim.in_left2right, com.melsatra.dorel.safety1.R.anim.out_left2right);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * A validation code of 0 accepts the name: the label shows it and submit sends it. Any other
     * code is turned into an error dialog.
     */
    public void changeCameraName() {
        // A single-line field inside the dialog. Pressing Cancel leaves cameraName and its label
        // unchanged.
        final EditText cameditText = new EditText(mainActivity);
        cameditText.setSingleLine(true);

        new AlertDialog.Builder(mainActivity).setMessage(R.string.changeCamName_title_str).setView(cameditText)
                .setPositiveButton(com.melsatra.dorel.safety1.R.string.ok_str, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The text is read after dismiss. The EditText object still holds what was
                        // typed.
                        String newCameraName = cameditText.getText().toString();

                        int code = NVBusinessUtil.validateCameraName(newCameraName);
                        if (code != 0) {
                            NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA
                                    .getMessageByUtilCode(code, mainActivity), mainActivity).show();
                        }
                        else {
                            camera_name_tv.setText(new StringBuilder().append(newCameraName).toString());
                            cameraName = newCameraName;
                        }
                    }
                }).setNegativeButton(R.string.cancel_str, null).show();
    }

    // add camera task
    private AsyncTask<Void, Void, Boolean> addCameraTask;
    private final String TAG = "AddCamerastep4Activity";

    public void startAddCameraTask() {
        // Cancels any earlier task and drops it, so only one add request is tracked at a time. A
        // cancelled task closes its dialog in onCancelled.
        if (addCameraTask != null) {
            addCameraTask.cancel(true);
            addCameraTask = null;
        }
        // Closes a dialog left by an earlier run before a new one is created. Any exception from
        // cancel is ignored so the new task still starts.
        try {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
                pd = null;
            }
        }
        catch (Exception e1) {
        }

        addCameraTask = new AsyncTask<Void, Void, Boolean>() {

            private NVAPIException nVAPIException;

            @Override
            protected void onPreExecute() {

                // Submit stays disabled while the request runs. Both onPostExecute and onCancelled
                // enable it again.
                navbar_done_button_tv.setEnabled(false);
                pd = new ProgressDialog(AddCameraStep2Activity.this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(getResources().getString(com.melsatra.dorel.safety1.R.string.pd_message_loading_str));
                // The spinner cannot be dismissed by the user, so it stays up until the task ends
                // or is cancelled.
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Uses the field values at the moment the task runs, so a rename done before
                // submit is included.
                NVRestAPIAddDeviceRequest rt = new NVRestAPIAddDeviceRequest(serialNumber, cameraName);
                try {
                    NVRestFactory.getRestClient().addDevice(rt);
                } catch (NVAPIException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                    // Kept so onPostExecute can show it in a WarningDialog. Returning false
                    // selects the failure branch.
                    nVAPIException = e;
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute (Boolean result) {
                // On success, deviceInfo picks the outcome. If it is null (not loaded yet, or
                // deviceId was 0), a toast is shown. If the firmware strings differ, an update
                // notice is shown before finishing. Otherwise the activity finishes at once.
                if (result) {
                    if (deviceInfo != null) {
                        // Requires currentFirmware to be non-null when deviceInfo is set.
                        if (!deviceInfo.currentFirmware.equals(deviceInfo.newestFirmware)) {
                            new AlertDialog.Builder(mainActivity)
                                    .setTitle(com.melsatra.dorel.safety1.R.string.succ_str)
                                    .setMessage(getString(R.string.addcamstep4_update_notice)).setCancelable(false)
                                    .setPositiveButton(com.melsatra.dorel.safety1.R.string.ok_str, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick (DialogInterface dialog, int which) {
                                            // Every success path sets the static
                                            // MyCamFragment.needRefresh flag before finishing.
                                            // Here that happens only after the user confirms the
                                            // update notice.
                                            MyCamFragment.needRefresh = true;
                                            finish();
                                        }
                                    }).show();
                        }
                        else {
                            MyCamFragment.needRefresh = true;
                            finish();
                        }
                    }
                    else {
                        Toast.makeText(AddCameraStep2Activity.this, com.melsatra.dorel.safety1.R.string.succ_str, Toast.LENGTH_LONG).show();
                        MyCamFragment.needRefresh = true;
                        finish();
                    }
                }
                else {
                    // On failure the activity stays open with the name and serial intact, so the
                    // user can submit again.
                    WarningDialog failD = new WarningDialog(mainActivity, nVAPIException);
                    failD.show();
                }
                // Runs after both outcomes. It enables submit again and closes the spinner,
                // ignoring any exception from cancel.
                navbar_done_button_tv.setEnabled(true);
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                        pd = null;
                    }
                }
                catch (Exception e) {
                }
            }

            @Override
            protected void onCancelled() {
                // AsyncTask calls this in place of onPostExecute when the task was cancelled. It
                // restores the button and closes the dialog the same way.
                navbar_done_button_tv.setEnabled(true);
                try {
                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                        pd = null;
                    }
                }
                catch (Exception e) {
                }
            }
        };
        addCameraTask.execute();
    }
    private boolean willNotice = false;

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These callbacks fill the screen from the device info. onComplete shares its result with the
     * add task through deviceInfo, and onError reports failures.
     */
    NVTimerRequestManager<NVRestAPIGetDeviceOpenInfoResponse> nvTimerRequestManager = new NVTimerRequestManager<NVRestAPIGetDeviceOpenInfoResponse>() {

        @Override
        public void onPreExecute() {
            // Shows the loading indicator and its label while the device info request is pending.
            progressBar1.setVisibility(View.VISIBLE);
            load_tv.setVisibility(View.VISIBLE);
        }

        @Override
        public NVRestAPIGetDeviceOpenInfoResponse onRequest() throws NVAPIException {
            // deviceId must be a decimal long; a null or non-numeric value makes parseLong throw
            // NumberFormatException. For example, "0" parses to 0L and returns null without any
            // request.
            long id = Long.parseLong(deviceId);
            if (id == 0L) {
                return null;
            }
            NVRestAPIGetDeviceOpenInfoRequest request = new NVRestAPIGetDeviceOpenInfoRequest(id);
            return NVRestFactory.getRestClient().getDeviceOpenInfo(request);
        }

        @Override
        public void onComplete (NVRestAPIGetDeviceOpenInfoResponse res) {
            // Stored even when it is null, replacing any earlier info that the submit task would
            // read.
            deviceInfo = res;
            progressBar1.setVisibility(View.INVISIBLE);
            load_tv.setVisibility(View.INVISIBLE);
            if (res != null) {
                romVersion.setText(new StringBuilder(getString(R.string.addCamstep4_firmware_version_pre))
                        .append(" ").append(res.currentFirmware).toString());
                // Compares the strings exactly. For example, a current "1.2" against a newest
                // "1.3" shows the not-latest text.
                if (res.currentFirmware.equals(res.newestFirmware)) {
                    firmwareText.setText(R.string.addCamstep3_firmware_latest);
                }
                else {
                    firmwareText.setText(R.string.addCamstep3_firmware_not_latest);
                }

                // The online flag picks the green or red dot, the status label and the bottom
                // notice together.
                if (res.online) {
                    camera_status_im.setImageResource(com.melsatra.dorel.safety1.R.drawable.green_dot);
                    camera_status_tv.setText(R.string.camera_status_online);
                    bottomText.setText(R.string.addcamstep3_submit_notice);
                }
                else {
                    camera_status_im.setImageResource(com.melsatra.dorel.safety1.R.drawable.red_dot);
                    camera_status_tv.setText(R.string.camera_status_offline);
                    bottomText.setText(R.string.addcamstep4_wait_notice);
                }
            }
        }

        @Override
        public void onError (NVAPIException e) {
            // Hides the loading indicator but leaves the status and firmware labels as they were,
            // with deviceInfo unchanged.
            progressBar1.setVisibility(View.INVISIBLE);
            load_tv.setVisibility(View.INVISIBLE);
            WarningDialog wd = new WarningDialog(mainActivity, e);
            wd.show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the runTask call in onCreate, stopping the manager when the activity is
        // destroyed.
        nvTimerRequestManager.stopTimer();
    }

}
