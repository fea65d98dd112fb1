/*
 * Displays help for adding a camera under the add-camera navigation label, with the next button
 * hidden and the back button closing the screen through a slide-out animation.
 */
package com.melsatra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;

public class AddCameraHelpActivity extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addcamera_help_layout);
		TextView label=(TextView)findViewById(com.melsatra.dorel.safety1.R.id.navbar_label_tv);
		label.setText(com.melsatra.netviewalibs.R.string.navbar_label_addcamera_str);

		TextView back=(TextView)findViewById(com.melsatra.dorel.safety1.R.id.navbar_back_button_tv);
		TextView nextBtn=(TextView)findViewById(com.melsatra.dorel.safety1.R.id.navbar_next_button_tv);
		nextBtn.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
	}

	/**
	 * Only the back button is registered with this listener, so other ids do nothing.
	 * overridePendingTransition is called right after finish so the closing uses the left-to-right
	 * animations.
	 */
	@Override
	public void onClick(View view) {
		int id=view.getId();
		if(id==com.melsatra.dorel.safety1.R.id.navbar_back_button_tv){
			finish();
			overridePendingTransition(com.melsatra.dorel.safety1.R.anim.in_left2right,
					com.melsatra.dorel.safety1.R.anim.out_left2right);
		}
	}
}
