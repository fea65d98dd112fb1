package com.melsatra.misc;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.widget.SwitchButton;

/**
 * Holds one camera row's views, adding storage, alert and network-type views and update button,
 * text and progress widgets. All fields are public.
 */
public final class MycamItem {
	public TextView  onameView;              // fro onameText
	public TextView  dnameView;              // fro dnameText
	public TextView  cinfoView;		         // fro cinfoText	
	public ImageView iconView;               // fro icon
	public ImageView onlineView;			// fro online status
	public ImageView storageView;		// fro storage status
	public TextView  alertView;				// fro alertText
	public Button update_btn;
	public RelativeLayout update_ll;
	public TextView update_tv;
	public ProgressBar update_pb;
	public SwitchButton switch_btn;
	public ImageView networkType;
}
