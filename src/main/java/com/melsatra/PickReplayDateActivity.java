package com.melsatra;

import java.util.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * Picks the date and time a replay starts from. The result always carries the Calendar extras
 * "stime" (the picked time) and "etime" (now, the end of what can have been recorded); the result
 * code is 1 when the user chose to play, RESULT_CANCELED when the screen was left with back.
 */
public class PickReplayDateActivity extends Activity {

	private static final int RESULT_PLAY = 1;

	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		datePicker = new DatePicker(this);
		datePicker.setMaxDate(System.currentTimeMillis());
		root.addView(datePicker);

		timePicker = new TimePicker(this);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
		root.addView(timePicker);

		Button playButton = new Button(this);
		playButton.setText(android.R.string.ok);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_PLAY, makeResult());
				finish();
			}
		});
		root.addView(playButton);

		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		// The caller reads the extras whatever the result code, so back returns them too.
		setResult(RESULT_CANCELED, makeResult());
		super.onBackPressed();
	}

	private Intent makeResult() {
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		Intent data = new Intent();
		data.putExtra("stime", start);
		data.putExtra("etime", Calendar.getInstance());
		return data;
	}
}
