/*
 * Shows a popup menu with setting, share and event entries and forwards taps to an
 * onMeumItemClickListener. show toggles the popup: it opens below the anchor view when hidden and
 * closes when showing. Each item tap calls its listener method and then dismisses, and every
 * dismissal reports onDismiss. A listener must be set before any item is tapped, because onClick
 * calls it without a null check.
 */
package com.melsatra.misc;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.melsatra.dorel.safety1.R;

/**
 * Popup menu with setting, share and event entries.
 */
public class SelectPopupMeum implements OnClickListener{
	
	View view;
	Activity context;
	PopupWindow popupWindow;
	LayoutInflater inflate;
	onMeumItemClickListener listener;
	public SelectPopupMeum(Activity activity) {
		setContentView(activity);

	}
	/**
	 * The view is inflated without a parent and becomes the popup's content; setConfig needs it
	 * set before it creates the window.
	 */
	private void setContentView(Activity activity){
		this.context=activity;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view=inflate.inflate(R.layout.select_popu_meum, null);
		setConfig();
		view.findViewById(R.id.setting_tv).setOnClickListener(
				this);
		view.findViewById(R.id.share_tv).setOnClickListener(
				this);
		view.findViewById(R.id.event_tv).setOnClickListener(
				this);
	}
	/**
	 * The PopupWindow is created only on the first call; later calls from show just reapply focus
	 * and background to the same window.
	 */
	private void setConfig(){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width= dm.widthPixels;
		// ARGB literal: alpha 0xb0 is 176 of 255, about 69% opaque black.
		int color = 0xb0000000;
		ColorDrawable dw = new ColorDrawable(color);
		if(popupWindow==null){
			popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Fires on every dismissal, including after an item click, so onDismiss follows each
			// item callback.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(listener!=null){
						listener.onDismiss();
					}
				}
			});
		}
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(dw);

	}
	public void setItemClickListener(onMeumItemClickListener listener){
		this.listener=listener;
	}
	/**
	 * setConfig runs on every call but, past the first, only resets focus and background; a second
	 * call while the popup is open closes it.
	 */
	public void show(View v){
		setConfig();
		if(!popupWindow.isShowing()){
			popupWindow.showAsDropDown(v);
		}else{
			popupWindow.dismiss();
		}
	}
	/**
	 * Does nothing when the popup is already hidden.
	 */
	public void close(){
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	private void changeColor(View view){
		
		
	}
	/**
	 * Each item calls the listener before dismissing, so its callback always precedes the
	 * listener's onDismiss.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_tv:
			listener.onSettingClick();
			popupWindow.dismiss();
			break;
		case R.id.share_tv:
			listener.onShareClick();
			popupWindow.dismiss();
			break;
		case R.id.event_tv:
			listener.onEventClick();
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	public interface onMeumItemClickListener{
		void onDismiss();
		void onEventClick();
		void onShareClick();
		void onSettingClick();
	}

}
