/*
 * Edits one switch timer passed in as a serialized SwitchTimerObj: its time of day, on or off
 * action, one-time or repeat mode, and the days of the week. Every control writes its change
 * straight into obj, and the matching setter repaints the buttons so the screen and obj stay in
 * step. The select button returns the edited obj under SWITCH_DATA with RESULT_OK, while the back
 * button finishes without a result. initViews must run before initTimerState, because the state
 * methods paint the views it looks up.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.dorel.safety1.R;
import com.melsatra.misc.SwitchTimerObj;

import java.util.Calendar;

public class SettingSwitchTimerActivity extends Activity {
	
	private static final String TAG = SettingSwitchTimerActivity.class.getSimpleName();
	
	private SettingSwitchTimerActivity mainActivity = null;

	private TimePicker			mTimePicker;
	private TextView			off;
	private TextView			on;
	private ImageView			only;
	private ImageView			repeat;
	private View				select;

	private View mon, tue, wed, thu, fri, sat, sun;

	/**
	 * Read from the intent in onCreate, edited in place by every handler, and the same object is
	 * put into the result intent.
	 */
	private SwitchTimerObj obj;
	private boolean isOn;
	
	/**
	 * Extra key used both for the timer passed in and for the edited timer sent back.
	 */
	public static final String SWITCH_DATA = "switchdata";
	/**
	 * Extra holding a clock offset in milliseconds; it only triggers a notice and never changes
	 * the timer.
	 */
	public static final String SWITCH_TIME_OFFSET = "switchtimeoffset";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_smartswitch_timer_layout);
		mainActivity = this;
		obj = (SwitchTimerObj)getIntent().getSerializableExtra(SWITCH_DATA);
		Log.i(TAG, "hour: " + obj.hourOfDay + " minute: " + obj.minute);
		initViews();
		initTimerState();
		
		long offsetTime = getIntent().getExtras().getLong(SWITCH_TIME_OFFSET, 0L);
		Log.i(TAG, "switchtime: " + offsetTime);
		// Offsets of one minute or less, in either direction, are ignored. Larger ones are shown
		// in whole minutes by integer division, so -150000 ms gives 150000 / 60000 = 2 minutes.
		if(offsetTime != 0 && Math.abs(offsetTime) > 1000L * 60)
			NVBusinessUtilA.getErrorAlertDialogWithMessage(getString(com.melsatra.netviewalibs.R.string.setting_switch_time_notice1) + Math.abs(offsetTime) / (1000L * 60) + getString(com.melsatra.netviewalibs.R.string.setting_switch_time_notice2), mainActivity).show();
	}

	private void initTimerState() {
		setIsRepeat(obj.isRepeat);
		isOn = obj.isOn;
		setIsOn(isOn);
		// Day keys run from 1 for Monday to 7 for Sunday, unlike Calendar's numbering, where
		// Sunday is 1.
		initWeekDayCheckState(mon, 1);
		initWeekDayCheckState(tue, 2);
		initWeekDayCheckState(wed, 3);
		initWeekDayCheckState(thu, 4);
		initWeekDayCheckState(fri, 5);
		initWeekDayCheckState(sat, 6);
		initWeekDayCheckState(sun, 7);
	}

	private void initViews() {
		mTimePicker = (TimePicker) findViewById(R.id.timePicker1);
		mTimePicker.setIs24HourView(true);
		
		Calendar c = Calendar.getInstance();
		// A time of exactly 00:00 is taken as unset and replaced by the current time in obj as
		// well: opened at 14:35, both the picker and obj hold 14:35.
		if(obj.hourOfDay == 0 && obj.minute == 0) {
			obj.hourOfDay = c.get(Calendar.HOUR_OF_DAY);
			obj.minute = c.get(Calendar.MINUTE);
		}
		mTimePicker.setCurrentHour(obj.hourOfDay);
		mTimePicker.setCurrentMinute(obj.minute);
		
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Each change goes into obj at once, so the select button needs no separate read
				// of the picker.
				obj.hourOfDay = hourOfDay;
				obj.minute = minute;
			}
		});

		off = (TextView) findViewById(R.id.setting_switch_off_tv);
		on = (TextView) findViewById(R.id.setting_switch_on_tv);
		only = (ImageView) findViewById(R.id.setting_switch_only_iv);
		repeat = (ImageView) findViewById(R.id.setting_switch_repeat_iv);
		mon = findViewById(R.id.setting_switch_timer_mon_tv);
		tue = findViewById(R.id.setting_switch_timer_tue_tv);
		wed = findViewById(R.id.setting_switch_timer_wed_tv);
		thu = findViewById(R.id.setting_switch_timer_thu_tv);
		fri = findViewById(R.id.setting_switch_timer_fri_tv);
		sat = findViewById(R.id.setting_switch_timer_sat_tv);
		sun = findViewById(R.id.setting_switch_timer_sun_tv);

		// Leaving this way sets no result, so the caller gets RESULT_CANCELED and none of the
		// edits.
		findViewById(R.id.navbar_back_button_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		select = findViewById(R.id.setting_switch_timer_select_bt);
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(SWITCH_DATA, obj);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// Both labels flip the state rather than set it, so tapping the one already active
		// switches to the other.
		on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isOn = !isOn;
				setIsOn(isOn);
			}
		});

		off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isOn = !isOn;
				setIsOn(isOn);
			}
		});

		only.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIsRepeat(false);
			}
		});

		repeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setIsRepeat(true);
			}
		});
		mon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(mon, 1);
			}

		});
		tue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(tue, 2);

			}

		});
		wed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(wed, 3);

			}

		});
		thu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(thu, 4);

			}

		});
		fri.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(fri, 5);

			}

		});
		sat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(sat, 6);

			}

		});
		sun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheckWeekDay(sun, 7);

			}

		});

	}

	/**
	 * The chosen mode gets setting_switch_bg2 and the other gets setting_switch_bg3, with each
	 * icon swapped for its matching variant.
	 */
	private void setIsRepeat(boolean isRepeat) {
		obj.isRepeat = isRepeat;
		if (isRepeat) {
			repeat.setImageResource(R.drawable.setting_switch_repeat);
			repeat.setBackgroundResource(R.drawable.setting_switch_bg2);
			only.setImageResource(R.drawable.setting_switch_only2);
			only.setBackgroundResource(R.drawable.setting_switch_bg3);
		} else {
			repeat.setImageResource(R.drawable.setting_switch_repeat2);
			repeat.setBackgroundResource(R.drawable.setting_switch_bg3);
			only.setImageResource(R.drawable.setting_switch_only);
			only.setBackgroundResource(R.drawable.setting_switch_bg2);
		}
	}

	/**
	 * Same pattern as setIsRepeat: the active label is white on setting_switch_bg2, and the other
	 * is black on setting_switch_bg3.
	 */
	private void setIsOn(boolean isOn) {
		obj.isOn = isOn;
		if (isOn) {
			on.setTextColor(getResources().getColor(com.melsatra.netviewalibs.R.color.white));
			on.setBackgroundResource(R.drawable.setting_switch_bg2);
			off.setTextColor(getResources().getColor(R.color.black));
			off.setBackgroundResource(R.drawable.setting_switch_bg3);
		} else {
			on.setTextColor(getResources().getColor(R.color.black));
			on.setBackgroundResource(R.drawable.setting_switch_bg3);
			off.setTextColor(getResources().getColor(com.melsatra.netviewalibs.R.color.white));
			off.setBackgroundResource(R.drawable.setting_switch_bg2);
		}
	}
	
	/**
	 * Clearing the map makes every day read as unchecked, since a missing key counts as false, and
	 * all seven buttons get the unchecked background setting_switch_bg5.
	 */
	private void unCheckAllWeek() {
		obj.checkDays.clear();
		mon.setBackgroundResource(R.drawable.setting_switch_bg5);
		tue.setBackgroundResource(R.drawable.setting_switch_bg5);
		wed.setBackgroundResource(R.drawable.setting_switch_bg5);
		thu.setBackgroundResource(R.drawable.setting_switch_bg5);
		fri.setBackgroundResource(R.drawable.setting_switch_bg5);
		sat.setBackgroundResource(R.drawable.setting_switch_bg5);
		sun.setBackgroundResource(R.drawable.setting_switch_bg5);
	}
	
	private void toggleCheckWeekDay(View v, int dayOfWeek){
		// A day with no entry counts as unchecked, and any exception while reading the stored
		// value is printed and treated the same way. The flipped value is then stored, so toggling
		// day 3 with no entry puts 3 → true and paints setting_switch_bg4.
		boolean isCheck = false;
		try {
			if(obj.checkDays.containsKey(dayOfWeek)) {
				isCheck = obj.checkDays.get(dayOfWeek);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		obj.checkDays.put(dayOfWeek, !isCheck);
		if(!isCheck){ //change to checked status
			 v.setBackgroundResource(R.drawable.setting_switch_bg4);
		}else{
			 v.setBackgroundResource(R.drawable.setting_switch_bg5);
		}
	}
	
	/**
	 * Paints the stored state without changing obj: setting_switch_bg4 marks a checked day and
	 * setting_switch_bg5 an unchecked one.
	 */
	private void initWeekDayCheckState(View v, int dayOfWeek){
		Log.e(TAG, "isCheck? " + obj.checkDays.get(dayOfWeek));
		boolean isCheck = false;
		try {
			if(obj.checkDays.containsKey(dayOfWeek)) {
				isCheck = obj.checkDays.get(dayOfWeek);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(isCheck){
			 v.setBackgroundResource(R.drawable.setting_switch_bg4);
		}else{
			 v.setBackgroundResource(R.drawable.setting_switch_bg5);
		}
	}
}
