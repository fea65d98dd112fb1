/*
 * Plays the saved Wi-Fi name and password as a message through the shared RSEncodePlayer, behind a
 * help screen and back/done navigation. ssid and password are read once in onCreate from the
 * "qrcodeconfig" preferences. Tapping playView starts a PlayMusicTask. That task blocks input with
 * a modal spinner, builds the message with NVBusinessUtilA.getWiFiConfigMessage, and plays it on a
 * background thread. It restores the view when play returns or the task is cancelled. onDestroy
 * cancels any running task and dismisses its dialog first, so no spinner outlives the screen.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.android.common.RSEncodePlayer;
import com.melsatra.dorel.safety1.R;

public class MusicConfigWifiGuideActivity extends Activity
{
    private final String TAG    = "MusicConfigWifiGuide2Activity";
    private View         playView;
    private String       ssid, password;
    /**
     * Holds this activity so the anonymous listeners and the inner task can pass it where a
     * Context is needed.
     */
    private MusicConfigWifiGuideActivity        mainActivity     = null;
    private PlayMusicTask                       playMusicTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(android.R.style.Theme_Holo_Light);
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.music_configwifi_guide3_layout);
        mainActivity = MusicConfigWifiGuideActivity.this;

        final SharedPreferences sp = getSharedPreferences("qrcodeconfig", Context.MODE_PRIVATE);
        // A missing key yields the four-letter text "null", not a Java null, so the message
        // builder always receives non-null strings.
        ssid = sp.getString("ssid", "null");
        password = sp.getString("password", "null");

        findViewById(R.id.navbar_back_button_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.navbar_back_button_tv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back reopens the Wi-Fi configuration flow before closing this screen; Done below
                // only closes it.
                GetLocalWiFiListActivity.musicConfigWifi(mainActivity);
                finish();
            }
        });

        findViewById(R.id.help_btn).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(mainActivity, CamHelpActivity.class);
                // mode is a static field on CamHelpActivity, assigned just before the launch
                // rather than passed in the Intent.
                CamHelpActivity.mode = CamHelpActivity.MODE_MUSIC_WIFI_CONFIG_HELP;
                startActivity(it);

            }
        });

        final TextView doneView = (TextView) findViewById(R.id.navbar_next_button_tv);
        doneView.setText(com.melsatra.netviewalibs.R.string.navbar_button_done_str);
        doneView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        playView = findViewById(R.id.textView1);

        playView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A second tap replaces the old task; cancel on a task that has already finished
                // has no effect. While one is playing, onPreExecute has already made this view
                // unclickable.
                if (playMusicTask != null)
                {
                    playMusicTask.cancel(true);
                    playMusicTask = null;
                }
                playMusicTask = new PlayMusicTask();
                playMusicTask.execute();
            }
        });

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private final class PlayMusicTask extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute()
        {
            // A disabled view plus a dialog that cannot be cancelled keep a second playback from
            // starting while this one runs.
            playView.setClickable(false);
            pd = new ProgressDialog(mainActivity);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setTitle(com.melsatra.netviewalibs.R.string.ok_alert_title);
            pd.setMessage(getString(com.melsatra.netviewalibs.R.string.musicplay_play_notice));
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            Log.e(TAG, ssid + "\t,");
            // play runs on the worker thread and the task ends only when it returns, so the
            // spinner stays up for the whole playback.
            RSEncodePlayer.getPlayer().play(NVBusinessUtilA.getWiFiConfigMessage(ssid, password));
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            playView.setClickable(true);
            pd.dismiss();
            // Clearing pd lets onDestroy see that no dialog is left to dismiss.
            pd = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            // Runs in place of onPostExecute after the task is cancelled, so it restores the same
            // clickable state and dismisses the dialog.
            playView.setClickable(true);
            pd.dismiss();
            pd = null;
            super.onCancelled();
        }
    }

    @Override
    protected void onDestroy()
    {
        // onCancelled runs only once play() has returned, so the dialog is dismissed here, before
        // the window goes away; its later dismiss then does nothing.
        if (playMusicTask != null)
        {
            playMusicTask.cancel(true);
            if (playMusicTask.pd != null)
            {
                playMusicTask.pd.dismiss();
            }
            playMusicTask = null;
        }
        super.onDestroy();
    }
}
