/*
 * Shows a checklist screen with its back button hidden, so the next button is the way forward.
 * Tapping next picks the following screen: sign-up while the first entry is still pending, the
 * main screen when the stored credential is valid, and the login screen otherwise. The checklist
 * activity then finishes.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsatra.app.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.dorel.safety1.R;

public class ChecklistActivity extends Activity {
    private static final String TAG = "ChecklistActivity";

    private Activity mainActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.checklist_layout);
        findViewById(R.id.navbar_back_button_tv).setVisibility(View.INVISIBLE);
        TextView label = (TextView)findViewById(R.id.navbar_label_tv);

        mainActivity = this;
        label.setText(getString(com.melsatra.netviewalibs.R.string.str_checklist));
        CheckBox box = (CheckBox)findViewById(R.id.checklist_donotshow_cb);

        findViewById(R.id.navbar_next_button_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap and written to the log, but used only when the first entry
                // is not pending.
                boolean autoLogin = NVRestFactory.getKeyManager()
                        .isCredentialValid(NVRestFactory.getKeyManager().loadUserCredential());
                Log.e(TAG, "autoLogin ? " + autoLogin);
                // Leaves the first-enter flag set, so the sign-up it opens still sees the first
                // entry and offers the installation options.
                if (NVAppConfig.isFirstEnterPending(mainActivity)) {
                	// Pending first entry takes priority, so even a valid stored credential does
                	// not skip sign-up.
                	startActivity(new Intent(mainActivity, RegisterNewActivity.class));
                } else if (autoLogin) {
                    startActivity(new Intent(mainActivity, NetViewActivity.class));
                } else {
                    startActivity(new Intent(mainActivity, LoginNewActivity.class));
                }
                // Finishing here keeps the checklist out of the back stack for whichever screen
                // was started.
                finish();
            }
        });
    }

}
