/*
 * Builds a confirmation dialog for removing a camera from a FriendCameraList. setDialog must run
 * before the dialog is shown, because the message and the delete handler read the node, position
 * and lists it stores. Pressing delete starts an AsyncTask that shows a blocking progress dialog,
 * then calls the server and updates the local list off the UI thread, then updates the UI back on
 * it. The adapter row and the WarningDialog each depend on whether the server call threw.
 */
package com.melsatra.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.melsatra.adapter.FriendCameraAdapter;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIRemoveDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.netviewalibs.R;
import com.melsatra.widget.PullToRefreshListView;

public class RemoveFriendCameraDialog extends AlertDialog.Builder {

	private Activity parentContext = null;
	private RemoveFriendCameraDialog selfDialog = null;
	private BaseAdapter baseAdapter = null;
	
	private FriendCameraList cameraList = null;
	private NVDeviceNode cameraNode;
	private int position;
	PullToRefreshListView listView;
	
	public RemoveFriendCameraDialog(Activity context,PullToRefreshListView listView) {
		super(context);
		this.listView = listView;
		parentContext = context;
		selfDialog = this;
		setTitle(R.string.remove_camera_str);
		setEvents();
	}
	
	/**
	 * Reads the node at pos now, so the message shows its name and the later delete request uses
	 * this node's ID; returns the builder so a caller can chain setDialog(...).show().
	 */
	public RemoveFriendCameraDialog setDialog(BaseAdapter base, int pos, FriendCameraList cameras) {
		baseAdapter = base;
		cameraList = cameras;
		position = pos;
		cameraNode = cameraList.getCameraNode(position);
		setMessage(cameraNode.deviceName);
		return selfDialog;
	}
	public void setEvents() {
		setPositiveButton(R.string.delete_str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				try {	//delete camera
					new AsyncTask<Void, Void, Void>() {
	
						// Stays null when removeDevice succeeds; onPostExecute checks it both to
						// drop the adapter row and to show the warning.
						NVAPIException nVAPIException;
						ProgressDialog pd = null;
						
						@Override
						protected void onPreExecute() {
							pd = new ProgressDialog(parentContext);
							pd.setMessage(parentContext.getString(com.melsatra.dorel.safety1.R.string.pd_message_loading_str));
							pd.setCancelable(false);
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							super.onPreExecute();
						}
						
						@Override
						protected Void doInBackground(Void... params) {
							// The local removal comes after removeDevice, so it runs only if the
							// server call returned without throwing; it runs on the background
							// thread.
							try {
										
								NVRestAPIRemoveDeviceRequest request = new NVRestAPIRemoveDeviceRequest(
										cameraNode.deviceID);
								NVRestFactory.getRestClient().removeDevice(
										request);
								cameraList.removeCamera(position);
								
							} catch (NVAPIException e) {
								e.printStackTrace();
								nVAPIException = e;
							}
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							
							// The row goes only when the server removed the camera.
							if (nVAPIException == null) {
								((FriendCameraAdapter)baseAdapter).mapArrayList.remove(position);
							}
							// Runs on success and failure alike, as do the list refresh and the
							// progress dismissal below.
							baseAdapter.notifyDataSetChanged();
							listView.clickRefresh();
							// The progress dialog closes before any warning opens, so the two
							// never overlap.
							pd.dismiss();
							if (nVAPIException != null) {
								new WarningDialog(parentContext, nVAPIException).show();
							}
							super.onPostExecute(result);
						}
					}.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Cancel does nothing beyond the dialog's own dismissal, so no request is sent.
		setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}
}
