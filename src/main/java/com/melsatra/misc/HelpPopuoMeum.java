/*
 * Shows a fixed message in a popup anchored below a view. Each show call toggles it: it opens the
 * popup when hidden and dismisses it when showing.
 */
package com.melsatra.misc;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;

public class HelpPopuoMeum {
	Activity context;
	TextView help_tv;
	LayoutInflater inflate;
	PopupWindow popupWindow;
	View view;
	public HelpPopuoMeum(Activity context,String message){
		setContentView(context,message);
	}
	private void setContentView(Activity context,String message){
		this.context = context;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflate.inflate(R.layout.help_meum_layout, null);
		help_tv = (TextView)view.findViewById(R.id.help_tv);
		// Appending "" makes a null message show as the text null.
		help_tv.setText(message + "");
		setConfig();
		
	}
	private void setConfig(){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int height = dm.heightPixels;
		int wide = dm.widthPixels;
		// Translucent black in ARGB, set as the popup background on every setConfig call.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// The window is created once, at full screen width and wrap-content height. Later
		// calls only reapply focus and background.
		if (popupWindow == null)
        {
            popupWindow = new PopupWindow(view, wide,
            		ViewGroup.LayoutParams.WRAP_CONTENT);
        }
		popupWindow.setFocusable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(dw);

	}
	/**
	 * setConfig runs on every call and reuses the window made in the constructor before the
	 * showing state is checked. Calling show twice with the same anchor opens and then closes the
	 * popup.
	 */
	public void show(View v){
		setConfig();
		if (!popupWindow.isShowing())
        {
            popupWindow.showAsDropDown(v);
        } 
        else 
        { 
            popupWindow.dismiss(); 
        }
	}
}
