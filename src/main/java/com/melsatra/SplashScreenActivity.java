/*
 * Shows a splash layout whose mask fades out, then after a fixed delay opens the next screen.
 * onCreate starts the fade and posts one delayed message to mHandler. handleMessage runs on the
 * main thread, picks the destination from saved app config and stored credentials, and closes the
 * splash. A version name starting with "d" opens the debug camera screen instead, after a shorter
 * delay.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.debug.DebugCameraMainActivity;
import com.melsatra.dorel.safety1.R;

public class SplashScreenActivity extends Activity  {
    /**************** variables *******************************/
    /* Tag */
    final private static String TAG                     = "SplashScreenActivity";
    /* handler messages */
    final static        int     MSG_JUMP_TO_HOMEVIEW    = 0;

    /**************** member **********************************/

    private Activity    mainActivity = null;
    private View        mask;

    /**************** Public **********************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;

        this.setContentView(R.layout.splashscreen_layout);

        mask = findViewById(R.id.splash_mask_01);
        // Fading from 1 to 0 uncovers what the mask hides, and fill-after keeps it transparent at
        // the end instead of snapping back to opaque.
        AlphaAnimation anim = new AlphaAnimation(1.f, 0.f);
        // The 2000 ms home jump lands just before this 2020 ms fade ends, and handleMessage clears
        // the animation before finishing.
        anim.setDuration(2020);
        anim.setFillAfter(true);
        mask.startAnimation(anim);
        String appVersionName = NVBusinessUtilA.getAppVersionName(mainActivity);
        // A null version name falls through to the normal home route.
        if(appVersionName!=null && appVersionName.startsWith("d")){
            mHandler.sendEmptyMessageDelayed(MSG_JUMP_TO_DEBUG, 500);
        }else{
            mHandler.sendEmptyMessageDelayed(MSG_JUMP_TO_HOMEVIEW, 2000);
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
        // Left before the delay ends (back): the pending jump must not open the next screen.
        mHandler.removeCallbacksAndMessages(null);
    }



    /**************** private ********************************/
    final static int MSG_JUMP_TO_DEBUG  = 1;
    /**
     * Built without a Looper, so it binds to the thread that creates the activity, the main
     * thread, which lets handleMessage start activities and touch mask.
     */
    private Handler mHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_JUMP_TO_HOMEVIEW) {
                // The credential check runs before the branches but only decides between the login
                // and main screens.
                boolean isAutoLogin = NVRestFactory.getKeyManager().isCredentialValid(NVRestFactory.getKeyManager().loadUserCredential());
                Log.e(TAG, "autologin: " + isAutoLogin);
                // The branch order sets priority: help first, then registration on first entry,
                // then login when no credential is valid, else the main screen.
                if (NVAppConfig.isShowHelp(mainActivity)) {
                    Intent help = new Intent(mainActivity, ChecklistActivity.class);
                    startActivity(help);
                } else if (NVAppConfig.isFirstEnter(mainActivity)) {
                    Intent reg = new Intent(mainActivity, RegisterNewActivity.class);
                    startActivity(reg);
                } else if(!isAutoLogin) {
                    Intent login = new Intent(mainActivity, LoginNewActivity.class);
                    startActivity(login);
                } else {
                    Intent main = new Intent(mainActivity, NetViewActivity.class);
                    startActivity(main);
                }
                mask.clearAnimation();
                finish();
            } else if(msg.what == MSG_JUMP_TO_DEBUG){
                // This branch does not call finish, so the splash stays beneath the debug screen.
                Intent main = new Intent(mainActivity, DebugCameraMainActivity.class);
                startActivity(main);
            }
            super.handleMessage(msg);
        }
    };

}
