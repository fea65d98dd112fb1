package com.melsatra;

import android.app.Activity;
import android.os.Bundle;

import com.melsatra.dorel.safety1.R;

/**
 * Live view of a phone used as a camera (the device is ProfileManager's current device node).
 * For now a plain screen.
 */
public class PhoneCamLiveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonecamlive_main_layout);
	}
}
