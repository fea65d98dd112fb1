package com.melsatra.debug;

import android.app.Activity;
import android.os.Bundle;

import com.melsatra.dorel.safety1.R;

/**
 * Debug entry screen reached from the splash screen's debug route. For now a plain screen.
 */
public class DebugCameraMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debugcamera_main_layout);
	}
}
