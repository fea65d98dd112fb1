/*
 * Plays live video of the current device node in a VideoPlayView added at runtime. The view starts
 * 4:3 and is resized when the player reports a frame size. The player reports its state through a
 * Handler whose messages update a status text. The player is created and started in onCreate and
 * closed in onDestroy.
 */
package com.melsatra;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.android.media.player.CameraPlayer;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;
import com.melsatra.widget.VideoPlayView;

/**
 * Live view of a phone used as a camera (the device is ProfileManager's current device node),
 * played with a CameraPlayer of its own for as long as the screen is open.
 */
public class PhoneCamLiveActivity extends Activity {

	private CameraPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonecamlive_main_layout);
		NVDeviceNode node = ProfileManager.getInstance().getCurrentDeviceNode();
		((TextView) findViewById(R.id.phonecam_name_tv)).setText(node.deviceName);
		final TextView state = (TextView) findViewById(R.id.phonecam_state_tv);
		// The view takes the full screen width with a 4:3 height; for example, width 1080 gives
		// 1080 × 810 and a third argument of 270.
		final int width = getResources().getDisplayMetrics().widthPixels;
		final VideoPlayView view = new VideoPlayView(this, width, width * 3 / 4, width / 4, node.serialNumber + ".png", node.serialNumber + "_ori.png");
		((FrameLayout) findViewById(R.id.phonecam_video_fl)).addView(view, new FrameLayout.LayoutParams(width, width * 3 / 4));
		player = new CameraPlayer();
		// This Handler is created in onCreate, so it is tied to the UI thread's looper and may
		// touch views directly.
		player.bind(view, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					state.setText(R.string.player_connecting_str);
					break;
				case 6:
					state.setText("");
					break;
				case 23:
					// Keeps the ratio arg2/arg1 at full width; for example, arg1 1280, arg2 720
					// and width 1080 give a height of 607 after integer division.
					int height = width * msg.arg2 / msg.arg1;
					view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
					view.resizeView(width, height);
					break;
				case 4:
				case 9:
					state.setText(com.melsatra.netviewalibs.R.string.error_net_str);
					break;
				default:
					break;
				}
			}
		});
		// init must come before getPlayerController().play(), which starts playback at once.
		player.init(node, NVRestFactory.getKeyManager(), 1, 0L);
		player.getPlayerController().play();
	}

	@Override
	protected void onDestroy() {
		// Releases the player opened in onCreate; each activity instance owns exactly one player.
		player.close();
		super.onDestroy();
	}
}
