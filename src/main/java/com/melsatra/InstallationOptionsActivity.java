/*
 * Shows the installation choices and routes to the next screen. Wi-Fi setup stores "qrcode" as the
 * config type plus a "fromoptions" flag in the ProfileManager store, then opens
 * GetLocalWiFiListActivity. Cable opens CableInstallationActivity, and back returns to
 * ChecklistActivity. Each of these finishes this screen, while the camera option only reveals the
 * enter-code panel in place.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;

import org.json.JSONException;

public class InstallationOptionsActivity extends Activity {

    private Activity mainActivity = null;

    private static final String TAG = "InstallationOptionsActivity";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        mainActivity = this;
        setContentView( R.layout.installation_options_layout );

        ((TextView)findViewById( R.id.navbar_label_tv )).setText( com.melsatra.netviewalibs.R.string.install_options  );
        // The next button is hidden; only the option rows lead forward.
        findViewById( R.id.navbar_next_button_tv ).setVisibility(View.INVISIBLE);
        findViewById( R.id.navbar_back_button_tv ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity( new Intent( mainActivity, ChecklistActivity.class ) );
                finish();
            }
        } );

        findViewById(R.id.install_options_enter_code_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final View enterCode = findViewById(R.id.install_options_enter_code_fl);
        findViewById(R.id.install_options_viewfcam_tv).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                enterCode.setVisibility(View.VISIBLE);
            }
        } );
        View wifi = findViewById(R.id.install_options_wifi_tv);
        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mainActivity, GetLocalWiFiListActivity.class);
                try {
                    // "qrcode" makes GetLocalWiFiListActivity.next() open the QR-code guide.
                    ProfileManager.getInstance().getsKVDB().put("configtype", "qrcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each put has its own try, so a failure storing the type still lets this flag be
                // written.
                try {
                    ProfileManager.getInstance().getsKVDB().put("fromoptions", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(i);
                finish();
            }
        });

        View cable = findViewById(R.id.install_options_cable_tv);
        cable.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity( new Intent( InstallationOptionsActivity.this, CableInstallationActivity.class ) );
                finish();
            }
        } );

    }

}
