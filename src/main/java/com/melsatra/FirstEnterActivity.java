/*
 * Start screen offering three choices, each of which closes it. Cable returns result code 20 and
 * the shared-view button returns 3, while Wi-Fi stores "qrcode" under "configtype" in
 * ProfileManager's key-value store and opens GetLocalWiFiListActivity; the back and next buttons
 * are hidden.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;

import org.json.JSONException;

public class FirstEnterActivity extends Activity {
	
	private Activity mainActivity= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fitstenter_main_layout);
		mainActivity = this;
		initView();
	}
	
	private void initView(){
		findViewById(R.id.navbar_back_button_tv).setVisibility(View.INVISIBLE);
		findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.first_enter_cable_bt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The caller tells the choices apart by result code; the Wi-Fi path sets none.
				setResult(20);
				finish();
			}
		});
		
		findViewById(R.id.first_enter_wifi_bt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If put throws JSONException, the next screen is not started and this screen
					// stays open.
					ProfileManager.getInstance().getsKVDB().put("configtype", "qrcode");
					startActivity(new Intent(mainActivity, GetLocalWiFiListActivity.class));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		findViewById(R.id.first_see_shared_bt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				setResult(3);
				finish();
			}
		});
	}
}
