/*
 * Walks the user through a timed, three-step Wi-Fi setup guide for the current camera and polls
 * whether it has come online. onCreate starts a countdown: a TimeThread runnable posted on
 * mHandler lowers total once per second and reports each value back to the handler. When the count
 * reaches zero, the handler moves the screen to the next step. From step two on, every fifth tick
 * starts a CheckCameraOnlineTask. That task's online or offline answer can also move the guide
 * forward or close it. Every exit goes through configWifiSuccess, which returns a result intent to
 * the caller.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceLiveinfoRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceLiveinfoResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;

import java.util.ArrayList;

/**
 * All fields and callbacks run on the main thread, except the background part of
 * CheckCameraOnlineTask and the sleeping thread started when the camera is offline in step two.
 */
public class ConfigWifiHelpActivity extends Activity implements OnClickListener {

    private TextView wifihelp_navbar_label_id;
    private TextView wifihelp_isonline_msg;
    private ImageView wifihelp_msg_image;
    private ImageView wifihelp_isonline_image;
    private TextView wifihelp_msg;
    private TextView wifihelp_msg_bytime;
    private TextView wifihelp_back_button_id;
    private TextView wifihelp_next_button_id;
    private LinearLayout wifihelp_online_layout;

    /**
     * Tracks the current step: 0 is step one, 1 is step two and 2 is step three. The handler and
     * onClick use it to choose the next transition, and configWifiSuccess resets it to 0.
     */
    private int NEXT_BUTTON_FLAG = 0;
    /**
     * Number of seconds counted for step one and step three.
     */
    private final int NEXT_FROM_FIRST = 5;
    private final int NEXT_FROM_THIRD = 180;
    private final int DELAYED_TIME = 1000;
    private final int ZERO = 0;
    private TimeThread timeThread;
    /**
     * Seconds left in the current step. TimeThread decrements it and nextByFirst or nextBySecond
     * reset it.
     */
    private int total;
    private String cameraId;
    private NVDeviceNode cameraNode;
    private CheckCameraOnlineTask checkCameraOnlineTask;

    /**
     * Last online state reported by CheckCameraOnlineTask; it is returned as the "status" extra
     * when the result type is 1.
     */
    private boolean isOnline;
    private ArrayList<String> data;

    /**
     * Value set in msg.arg1 by TimeThread, so the handler only acts on countdown messages.
     */
    private final int FIRSTBYTIME = 1;
    private final int THIRDBYTIME = 2;

    /**
     * The step flags record whether the guide is in step two or step three. The IsOffline flags
     * record that the camera was offline there, so a later online result closes the screen.
     */
    private boolean step2Flag = false;
    private boolean step3Flag = false;
    private boolean step2IsOffline = false;
    private boolean step3IsOffline = false;

    private boolean offlineFlag = false;
    private ConfigWifiHelpActivity mainActivity = null;
    private String errorMsg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainActivity = this;
        setContentView(R.layout.wifihelp_main_layout);
        cameraNode = ProfileManager.getInstance().getCurrentDeviceNode();
        // finish() only schedules the close, so the rest of onCreate still runs.
        if (cameraNode == null) {
            finish();
        }

        initview();
        configWifiBytime();
    }

    private void initview() {

        wifihelp_msg = (TextView) findViewById(R.id.wifihelp_msg);
        wifihelp_msg_bytime = (TextView) findViewById(R.id.wifihelp_msg_bytime);
        wifihelp_msg_bytime.setText(String.valueOf(NEXT_FROM_FIRST));

        wifihelp_back_button_id = (TextView) findViewById(R.id.navbar_back_button_tv);
        wifihelp_back_button_id.setOnClickListener(this);

        wifihelp_next_button_id = (TextView) findViewById(R.id.navbar_next_button_tv);
        // The next button starts hidden and unclickable, so the countdown and the online check
        // drive the steps.
        wifihelp_next_button_id.setVisibility(View.INVISIBLE);
        wifihelp_next_button_id.setClickable(false);

        wifihelp_navbar_label_id = (TextView) findViewById(R.id.navbar_label_tv);
        wifihelp_navbar_label_id.setText(com.melsatra.netviewalibs.R.string.navbar_label_wifi_help);

        wifihelp_msg_image = (ImageView) findViewById(R.id.wifihelp_msg_image);

        wifihelp_isonline_image = (ImageView) findViewById(R.id.wifihelp_isonline_image);
        wifihelp_isonline_msg = (TextView) findViewById(R.id.wifihelp_isonline_msg);
        wifihelp_online_layout = (LinearLayout) findViewById(R.id.wifihelp_online_layout);

    }

    private void configWifiBytime() {
        // Trace: total starts at 5 and the first run fires at once. It shows 4 right away, then 3,
        // 2 and 1 a second apart, and sends 0 about four seconds in, which moves to step two.
        total = NEXT_FROM_FIRST;
        timeThread = new TimeThread();
        mHandler.post(timeThread);

    }

    /**
     * Created with no Looper argument during activity construction, so it is bound to the main
     * thread, and its callbacks may touch views.
     */
    Handler mHandler = new Handler() {
        // Counts the ticks seen while the online layout is visible. It is never reset, so it keeps
        // counting across steps two and three.
        int requesttime;

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == FIRSTBYTIME) {
                int total = msg.what;
                if (total > ZERO) {
                    wifihelp_msg_bytime.setText(String.valueOf(total));
                    if (wifihelp_online_layout.getVisibility() == View.VISIBLE) {
                        // Polls on ticks 0, 5, 10 and so on, which is about once every five
                        // seconds.
                        if (requesttime % 5 == 0) {
                            startCheckCameraOnlineTask();
                        }
                        requesttime++;
                    }
                } else {
                    // At zero, step one moves to step two, and step two moves to step three. In
                    // step three, the screen closes with type 1 only if the online layout is
                    // showing.
                    if (NEXT_BUTTON_FLAG == 0) {
                        nextByFirst();
                        NEXT_BUTTON_FLAG++;
                    } else if (NEXT_BUTTON_FLAG == 2) {
                        if (wifihelp_online_layout.getVisibility() == View.VISIBLE) {
                            // Type 1 returns the latest isOnline and errorMsg to the caller.
                            configWifiSuccess(1);
                        }

                    } else if (NEXT_BUTTON_FLAG == 1) {
                        nextBySecond();

                        NEXT_BUTTON_FLAG++;
                    }

                }

            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navbar_next_button_tv:

            // Does the same transitions as the timer. Moving into step three also starts a check
            // at once instead of waiting for the next fifth tick.
            if (NEXT_BUTTON_FLAG == 0) {
                nextByFirst();
                NEXT_BUTTON_FLAG++;
            } else if (NEXT_BUTTON_FLAG == 1) {
                nextBySecond();
                NEXT_BUTTON_FLAG++;

                startCheckCameraOnlineTask();
            }

            break;

        case R.id.navbar_back_button_tv:
            // Type 2 tells the caller that the user left by the nav bar back button, and no status
            // is attached.
            configWifiSuccess(2);
            break;

        default:
            break;
        }
    }

    protected void toastNotice() {
        Toast.makeText(mainActivity, com.melsatra.netviewalibs.R.string.wifihelp_step2_toast, Toast.LENGTH_LONG).show();
    }

    private void nextByFirst() {
        step2Flag = true;
        // Removing the pending runnable before posting a new one keeps two countdowns from running
        // at once.
        mHandler.removeCallbacks(timeThread);
        wifihelp_msg_image.setBackgroundResource(R.drawable.guide_image_2);
        wifihelp_msg.setText("");

        SpannableStringBuilder ss = new SpannableStringBuilder(getResources()
                .getString(com.melsatra.netviewalibs.R.string.wifihelp_step2_title));
        // The red span covers characters 6 to 10 for a "cn" locale and 6 to 33 otherwise. The step
        // two title must be at least that long, or setSpan throws.
        if (mainActivity.getResources().getConfiguration().locale.getCountry()
                .equalsIgnoreCase("cn")) {
            ss.setSpan(new ForegroundColorSpan(Color.RED), 6, 10,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            ss.setSpan(new ForegroundColorSpan(Color.RED), 6, 33,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        wifihelp_msg.append(ss);
        wifihelp_msg.setMovementMethod(LinkMovementMethod.getInstance());

        wifihelp_msg_bytime.setVisibility(View.GONE);
        // Showing this layout is what turns on the fifth-tick polling in the handler.
        wifihelp_online_layout.setVisibility(View.VISIBLE);
        // Step two counts down from 60 seconds.
        total = 60;
        timeThread = new TimeThread();
        mHandler.post(timeThread);

    }

    private void nextBySecond() {
        step3Flag = true;

        mHandler.removeCallbacks(timeThread);
        wifihelp_msg_image.setBackgroundResource(R.drawable.guide_image_3);
        wifihelp_msg.setText(getResources().getString(com.melsatra.netviewalibs.R.string.wifihelp_step3_title));
        wifihelp_msg_bytime.setVisibility(View.VISIBLE);
        wifihelp_next_button_id.setVisibility(View.GONE);

        wifihelp_msg_bytime.setText(String.valueOf(NEXT_FROM_THIRD));
        // Step three counts down from 180 seconds, and its label is shown again.
        total = NEXT_FROM_THIRD;
        timeThread = new TimeThread();
        mHandler.post(timeThread);

    }

    // Counts down one tick and reschedules itself on the handler every second.
    class TimeThread extends Thread {
        @Override
        public void run() {
            // Posted as a Runnable rather than started as a thread, so this runs on the handler's
            // main thread.
            total--;

            Message msg = mHandler.obtainMessage();
            msg.arg1 = FIRSTBYTIME;
            msg.what = total;
            mHandler.sendMessage(msg);
            // Each tick stores the newly posted instance in timeThread, so
            // removeCallbacks(timeThread) always targets the one still pending.
            timeThread = new TimeThread();
            mHandler.postDelayed(timeThread, DELAYED_TIME);
            super.run();
        }
    }

    private void configWifiSuccess(int type) {
        // Stops the countdown before finishing, so no further tick can call step methods on a
        // closing screen.
        NEXT_BUTTON_FLAG = 0;
        mHandler.removeCallbacks(timeThread);
        Intent intent = new Intent();
        intent.putExtra("type", type);

        if (type == 1) {
            intent.putExtra("status", isOnline);
            intent.putExtra("errorMsg", errorMsg);
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display on while the timed steps run.
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.e("MyLog", "-----------onResume--------------->");
    }


    public void startCheckCameraOnlineTask() {
        // Cancelling the earlier task means AsyncTask skips its onPostExecute, so only the newest
        // result updates the screen.
        if (checkCameraOnlineTask != null) {
            try {
                checkCameraOnlineTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            checkCameraOnlineTask = null;
        }
        checkCameraOnlineTask = new CheckCameraOnlineTask();
        checkCameraOnlineTask.execute();
    }

    class CheckCameraOnlineTask extends AsyncTask<Void, Integer, Boolean> {
        NVRestAPIGetDeviceLiveinfoResponse response;
        NVAPIException nVAPIException;

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.i("---", "execute");
            try {
                NVRestAPIGetDeviceLiveinfoRequest request = new NVRestAPIGetDeviceLiveinfoRequest(
                        cameraNode.deviceID);
                // On NVAPIException, response stays null and onPostExecute changes nothing.
                response = NVRestFactory.getRestClient().getDeviceLiveinfo(request);
            } catch (NVAPIException e) {
                e.printStackTrace();
            }

            // The result is always true; onPostExecute decides everything from response.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("onPostExecute", result.toString());
            if (response != null) {
                if (errorMsg != null) {
                    errorMsg = null;
                }

                // Online clears errorMsg and marks the status green. If the camera was seen
                // offline in step three, or the step-two jump set step3IsOffline, the screen
                // closes with type 1.
                if (response.liveinfo.online) {
                    Log.i("---", "online");
                    wifihelp_isonline_image.setImageResource(R.drawable.green_dot);
                    wifihelp_isonline_msg.setText(getResources().getString(
                            com.melsatra.netviewalibs.R.string.camera_status_online));
                    isOnline = true;

                    if (step3IsOffline) {
                        configWifiSuccess(1);
                        Log.i("----", "do step3IsOffline...");
                        step3IsOffline = false;

                    }
                } else {
                    // Offline during step 2: after the toast, wait 4000 ms (3*1000+1000) off the
                    // UI thread, then jump to step 3 on the UI thread unless the screen is closing.
                    if (step2Flag) {
                        Log.i("----", "do step2Flag...");
                        toastNotice();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3 * 1000 + 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        Log.i("----", "do step2Flag...");
                                        nextBySecond();
                                        // Takes NEXT_BUTTON_FLAG from 1 to 2, as the timer path
                                        // does, so the end of the step three countdown is handled
                                        // as step three.
                                        NEXT_BUTTON_FLAG++;
                                        // Any later online result will now close the screen with
                                        // type 1.
                                        step3IsOffline = true;
                                        step2Flag = false;
                                    }

                                });
                            }
                        }).start();

                    }

                    // Offline during step three is recorded only once, because step3Flag is
                    // cleared. The next online result then finishes the guide.
                    if (step3Flag) {
                        step3IsOffline = true;
                        step3Flag = false;
                        Log.i("----", "do step3Flag...");
                    }
                    Log.i("---", "offline");
                    wifihelp_isonline_image.setImageResource(R.drawable.red_dot);
                    wifihelp_isonline_msg.setText(getResources().getString(
                            com.melsatra.netviewalibs.R.string.camera_status_offline));
                    isOnline = false;
                }

            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels any in-flight check, so its result cannot arrive after the activity is gone.
        if (checkCameraOnlineTask != null) {
            try {
                checkCameraOnlineTask.cancel(true);
                checkCameraOnlineTask = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Stops the self-rescheduling countdown; without this, ticks would keep posting every
        // second after destroy.
        mHandler.removeCallbacks(timeThread);
        Log.e("MyLog", "-----------onPause--------------->");
        Log.e("MyLog", "-----------onDestroy--------------->");
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the hardware back key, so the nav bar back button, with result type 2, is the
        // user's way out.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
