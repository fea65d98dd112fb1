/*
 * Lets the user pick what kind of device to add. The camera option moves on to the first camera
 * step, while the switch, air-quality and weather-station options all open the smart-device Wi-Fi
 * setup with bind_flag set to true. Every forward path finishes this screen after starting the
 * next one, so going back from there skips it. The navbar back button simply closes it.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melsatra.dorel.safety1.R;

public class AddCameraStep0Activity extends Activity{
	/**
	 * Refers to this screen so the anonymous back listener can finish it.
	 */
	private Activity mainActivity;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addcamera_step0_layout);

		View nextBtn = findViewById(com.melsatra.dorel.safety1.R.id.navbar_next_button_tv);
		nextBtn.setVisibility(View.INVISIBLE);

		findViewById(com.melsatra.dorel.safety1.R.id.navbar_back_button_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.finish();
					}
				});

		findViewById(com.melsatra.dorel.safety1.R.id.addcam_addcamera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addNetViewCamera();
					}
				});

		findViewById(com.melsatra.dorel.safety1.R.id.addcam_addswitch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startConfigWifi();
					}
				});

		findViewById(com.melsatra.dorel.safety1.R.id.addcam_add_airquality).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startConfigWifi();
					}
				});

		findViewById(com.melsatra.dorel.safety1.R.id.addcam_add_weather_station).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startConfigWifi();
			}
		});
	}

	/**
	 * Shared by three device types, so each of them starts the setup screen with an identical
	 * intent whose only extra is bind_flag set to true.
	 */
	private void startConfigWifi() {
		Intent it = new Intent(this, ConfigSmartDevicesActivity.class);
		it.putExtra("bind_flag", true);
		startActivity(it);
		finish();
	}
	
	/**
	 * Starts camera step 1 with a right-to-left slide, then finishes so this chooser leaves the
	 * back stack.
	 */
	private void addNetViewCamera(){
		Intent it = new Intent(this, AddCameraStep1Activity.class);
		startActivity(it);
		overridePendingTransition(com.melsatra.dorel.safety1.R.anim.in_right2left,
				com.melsatra.dorel.safety1.R.anim.out_right2left);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
