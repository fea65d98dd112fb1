/*
 * Controls two socket switches through HTTP commands sent with NVUtils.sendHttpCommand. On start
 * GetStateTask queries both and sets toggle1, toggle2 and the switch images from the replies,
 * reading a reply of 1 as on. Tapping a switch sends its off command when its flag is on and its
 * on command otherwise. SwitchTask and SwitchTask2 flip the flag only when the reply is 1 and
 * otherwise show a network error. While a request runs, the switch image is hidden and its
 * progress bar shown. The settings button stores configtype "intelsocket" and opens
 * GetLocalWiFiListActivity for socket setup.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.android.common.NVUtils;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;

import java.util.ArrayList;

import org.json.JSONException;

public class MySocketActivity extends Activity {
    
    private static final String TAG = "MySocketActivity";
    /**
     * These starting values only draw the first images in onCreate until GetStateTask replaces
     * them with the device's replies.
     */
    private boolean toggle1 = true;
    private boolean toggle2 = false;
    
    /**
     * Each switch has its own off, on and state-query address, paired by the field names.
     */
    private String offUri = "http://device-relay.example:8182/device/ss0/cmd/0";
    private String onUri = "http://device-relay.example:8182/device/ss0/cmd/1";
    private String offUri2 = "http://device-relay.example:8182/device/ss1/cmd/0";
    private String onUri2 = "http://device-relay.example:8182/device/ss1/cmd/1";
    private String getStateUri = "http://device-relay.example:8182/device/ss0/cmd/2";
    private String getStateUri2 = "http://device-relay.example:8182/device/ss1/cmd/2";
    
    private Activity mainActivity;
    private ImageView switch1;
    private ImageView switch2;
    private View progressBar1;
    private View progressBar2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysocket_layout); 
        mainActivity = this;
        TextView label = (TextView)findViewById(R.id.navbar_label_tv);
        label.setText("My Socket");
        final TextView setting = (TextView)findViewById(R.id.navbar_next_button_tv);
        setting.setText(getString(com.melsatra.netviewalibs.R.string.navbar_label_setting));
        setting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                try
                {
                    // put can throw JSONException; it is only printed, and the Wi-Fi list still
                    // opens.
                    ProfileManager.getInstance().getsKVDB().put("configtype", "intelsocket");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                Intent i = new Intent(mainActivity, GetLocalWiFiListActivity.class);
                // Passes CONFIG_INTELSOCKET under KEY_FOR_TYPE as well as the configtype value
                // stored above.
                i.putExtra(GetLocalWiFiListActivity.KEY_FOR_TYPE, GetLocalWiFiListActivity.CONFIG_INTELSOCKET);
                startActivity(i);
            }
        });
        View back = findViewById(R.id.navbar_back_button_tv);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        
        switch1 = (ImageView)findViewById(R.id.mysocket_switch1_iv);
        switch2 = (ImageView)findViewById(R.id.mysocket_switch2_iv);
        switch1.setImageResource(toggle1 ? R.drawable.switch_on : R.drawable.switch_off);
        switch2.setImageResource(toggle2 ? R.drawable.switch_on : R.drawable.switch_off);
        progressBar1 = findViewById(R.id.progressBar1);
        progressBar2 = findViewById(R.id.progressBar2);
        switch1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // onPreExecute hides switch1, and an invisible view takes no clicks, so a second
                // command cannot start until this one finishes.
                new SwitchTask().execute(toggle1 ? offUri : onUri);
            }
        });
        switch2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new SwitchTask2().execute(toggle2 ? offUri2 : onUri2);
            }
        });
        
        new GetStateTask().execute();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    private final class GetStateTask extends AsyncTask<Void, Void, ArrayList<Integer>>
    {
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute()
        {          
            switch1.setVisibility(View.INVISIBLE);
            progressBar1.setVisibility(View.VISIBLE);
            switch2.setVisibility(View.INVISIBLE);
            progressBar2.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Integer> doInBackground(Void... params)
        {
            // Both queries run one after the other on the same worker thread, so both spinners
            // stay until the second reply arrives.
            final int rt = NVUtils.sendHttpCommand(getStateUri);
            final int rt2 = NVUtils.sendHttpCommand(getStateUri2);
            ArrayList<Integer> l = new ArrayList<Integer>();
            l.add(rt);
            l.add(rt2);
            return l;
        }

        @Override
        protected void onPostExecute(ArrayList<Integer> result)
        {
            // Any reply other than 1, error codes included, is shown as off. For example, replies
            // 1 and 0 give switch1 on and switch2 off.
            if(result.get(0) == 1)
            {
                toggle1 = true;
                switch1.setImageResource(R.drawable.switch_on);
            }
            else
            {
                toggle1 = false;
                switch1.setImageResource(R.drawable.switch_off);
            }
            if(result.get(1) == 1)
            {
                toggle2 = true;
                switch2.setImageResource(R.drawable.switch_on);
            }
            else
            {
                toggle2 = false;
                switch2.setImageResource(R.drawable.switch_off);
            }
            
            switch1.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.INVISIBLE);
            switch2.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.INVISIBLE);
            super.onPostExecute(result);
        }
    }
    
    private final class SwitchTask extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {          
            switch1.setVisibility(View.INVISIBLE);
            progressBar1.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            final int rt = NVUtils.sendHttpCommand(params[0]);
            Log.e(TAG, "rt: "+rt);
            return rt;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Example: toggle1 is true, so offUri was sent. A reply of 1 sets toggle1 false and
            // draws switch_off. Any other reply leaves toggle1 and its image as they were and
            // shows the error dialog.
            if(result == 1)
            {
                toggle1 = toggle1 ? false : true;
                switch1.setImageResource(toggle1 ? R.drawable.switch_on : R.drawable.switch_off);
            }
            else
            {
                new AlertDialog.Builder(mainActivity).setMessage(com.melsatra.netviewalibs.R.string.error_net_str).setPositiveButton(android.R.string.ok, null).create().show();
            }
            switch1.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.INVISIBLE);
            super.onPostExecute(result);
        }
    }
    private final class SwitchTask2 extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected void onPreExecute()
        {          
            switch2.setVisibility(View.INVISIBLE);
            progressBar2.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // Unlike SwitchTask, the reply is returned without logging.
            return NVUtils.sendHttpCommand(params[0]);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // As for switch 1, toggle2 flips only when the command returns 1.
            if(result == 1)
                toggle2 = !toggle2;
            else
                new AlertDialog.Builder(mainActivity).setMessage(com.melsatra.netviewalibs.R.string.error_net_str).setPositiveButton(android.R.string.ok, null).create().show();
            // The image is redrawn from toggle2 in both branches, so after a failed command it
            // still shows the previous state.
            if(toggle2)
                switch2.setImageResource(R.drawable.switch_on);
            else
                switch2.setImageResource(R.drawable.switch_off);
            switch2.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.INVISIBLE);
            super.onPostExecute(result);
        }
    }

}
