/*
 * Searches the LAN for cameras and shows each one found as a "name (serial)" row. A tap stores
 * that node as the current device in ProfileManager before opening the live screen, which reads
 * the device from there. The found nodes and the adapter's labels are two lists kept in the same
 * order, so a row position also indexes the node list. The search starts in onCreate and stops in
 * onDestroy.
 */
package com.melsatra.debug;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melsatra.PhoneCamLiveActivity;
import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraFinderCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderInterf;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;

/**
 * Debug entry screen reached from the splash screen's debug route: lists the cameras a LAN search
 * finds; a tap plays that camera (PhoneCamLiveActivity's live view).
 */
public class DebugCameraMainActivity extends Activity implements NVCameraFinderCallbackInterf {

	/**
	 * Node i is the device shown in adapter row i, because both are appended together in
	 * onDeviceFound.
	 */
	private final List<NVDeviceNode> nodes = new ArrayList<NVDeviceNode>();
	private ArrayAdapter<String> adapter;
	private NVCameraFinderInterf finder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debugcamera_main_layout);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.debugcam_list_lv);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header row, so the click position indexes the node list
				// directly.
				ProfileManager.getInstance().setCurrentDeviceNode(nodes.get(position));
				startActivity(new Intent(DebugCameraMainActivity.this, PhoneCamLiveActivity.class));
			}
		});
		finder = NVCameraControlFactory.getCameraFinder(this);
		// Results arrive through this activity's onDeviceFound callback.
		finder.startSearch(10, null);
	}

	@Override
	protected void onDestroy() {
		// Stops the search when the screen closes.
		finder.stop();
		super.onDestroy();
	}

	@Override
	public void onDeviceFound(final NVDeviceNode deviceNode) {
		// Adapter changes must happen on the UI thread; runOnUiThread defers the block when the
		// finder calls from another thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// The node is added before its label so that, when the row appears, its node is
				// already at the same index.
				nodes.add(deviceNode);
				adapter.add(deviceNode.deviceName + " (" + deviceNode.serialNumber + ")");
			}
		});
	}

	/**
	 * Left empty: this screen reacts only to found devices.
	 */
	@Override
	public void onSearchStart() {
	}

	@Override
	public void onSearchEnd() {
	}

	@Override
	public void onConfigSucc(String arg0, String arg1) {
	}
}
