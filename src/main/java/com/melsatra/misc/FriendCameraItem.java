package com.melsatra.misc;

import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.widget.SwitchButton;

/**
 * Holds one camera row's views. The fields are public and filled by whoever builds the row.
 */
public final class FriendCameraItem {
	public TextView  onameView;              // fro onameText
	public TextView  dnameView;              // fro dnameText
	public TextView  cinfoView;		         // fro cinfoText	
	public ImageView iconView;               // fro icon
	public ImageView onlineView;			// fro online status
	public ImageView mycam_item_networktype_iv;
	public SwitchButton switch_btn;
}
