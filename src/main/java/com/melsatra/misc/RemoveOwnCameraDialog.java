/*
 * Builds a confirmation dialog for deleting one of the user's own cameras, held in an
 * NVDeviceNodeManager. setDialog must run first, because it stores the node, position and manager
 * that the message and delete handler use. Delete starts an AsyncTask that shows a blocking
 * progress dialog and calls removeDevice in the background. Only after the server call succeeds
 * does it remove the entry from the manager. Back on the UI thread, a failure shows a
 * WarningDialog, and then the adapter is notified and the list refreshed in either case.
 */
package com.melsatra.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIRemoveDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.netviewalibs.R;
import com.melsatra.widget.PullToRefreshListView;

public class RemoveOwnCameraDialog extends AlertDialog.Builder {

	private final static String TAG = "RemoveOwnCameraDialog";
	
	private Activity parentContext = null;
	private RemoveOwnCameraDialog selfDialog = null;
	private BaseAdapter baseAdapter = null;
	
	private NVDeviceNodeManager nodeManager = null;
	private NVDeviceNode cameraNode;
	private int position;
	PullToRefreshListView listView;
	public RemoveOwnCameraDialog(Activity context,PullToRefreshListView listView) {
		super(context);
		this.listView = listView;
		parentContext = context;
		selfDialog = this;
		setEvents();
	}
	
	public RemoveOwnCameraDialog setDialog(BaseAdapter base, final int pos, NVDeviceNodeManager nodes) {
		baseAdapter = base;
		nodeManager = nodes;
		position = pos;
		// The node is captured at this point, so the request sends this node's deviceID even if
		// the manager changes before delete is pressed.
		cameraNode = nodeManager.get(position);
		// The prompt string and the device name are joined with no separator.
		setMessage(parentContext.getString(R.string.remove_camera_str) + cameraNode.deviceName);
		return selfDialog;
	}
	
	public void setEvents() {
		setPositiveButton(R.string.delete_str, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				try {	//delete camera
					new AsyncTask<Void, Void, Void>() {
	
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
							try {
										
								NVRestAPIRemoveDeviceRequest request = new NVRestAPIRemoveDeviceRequest(
										cameraNode.deviceID);
								NVRestFactory.getRestClient().removeDevice(
										request);
								// Reached only when removeDevice returned without throwing, so the
								// manager keeps the entry on a failed call.
								nodeManager.remove(position);
								
							} catch (NVAPIException e) {
								e.printStackTrace();
								nVAPIException = e;
							}
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							
							// The warning opens first; notify, refresh and progress dismissal then
							// follow whether or not the call failed.
							if (nVAPIException != null) {
								new WarningDialog(parentContext, nVAPIException).show();
							}
							baseAdapter.notifyDataSetChanged();
							listView.clickRefresh();
							pd.dismiss();
							super.onPostExecute(result);
						}
					}.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}
}
