/*
 * Shows which users a device is shared with, and lets the user add or revoke those shares through
 * the web API. On each resume GetShareListTask fetches the current device's sharings and fills the
 * list through initAdapter. AddShareTask appends one new sharing to the adapter, and
 * DeleteShareTask removes the checked ones once the server calls succeed. Each task shows a
 * progress dialog on the UI thread, makes its REST calls in the background and dismisses the
 * dialog when it ends. The class-wide ShareDeviceListAdapter.checkBoxed flag switches the list
 * between viewing and edit mode, and the navbar buttons read and flip it.
 */
package com.melsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.adapter.ShareDeviceListAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceSharingRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceSharingsRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPICreateDeviceSharingResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceSharingsResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.sharing.NVDeviceSharing;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.WarningDialog;

import java.util.Iterator;
import java.util.List;

public class RevokeActivity extends Activity {

	/**
	 * Created lazily by initAdapter, so it stays null until a fetch succeeds or the user adds a
	 * share; the handlers that need it either check for null or call initAdapter first.
	 */
	private ShareDeviceListAdapter cameraNewAdapter;
	private ListView				cameraListView;
	private RevokeActivity			mainActivity	= null;
	/**
	 * Read once from ProfileManager in onCreate; its deviceID goes into every fetch and add
	 * request.
	 */
	private NVDeviceNode			cameraNode;
	private TextView				confirmView;
	private TextView				backView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cameraNode = ProfileManager.getInstance().getCurrentDeviceNode();
		if (cameraNode == null) {
			finish();
		}
		setContentView(R.layout.revoke_main_layout);
		setEvents();
	}

	public void setEvents() {
		//初始化控件.
		confirmView = (TextView) findViewById(R.id.navbar_next_button_tv);
		// The navbar starts in viewing mode, with the right button reading Done and the left
		// reading Edit.
		confirmView.setText(com.melsatra.netviewalibs.R.string.navbar_button_done_str);
		backView = (TextView) findViewById(R.id.navbar_back_button_tv);
		backView.setText(com.melsatra.netviewalibs.R.string.navbar_button_edit_str);
		backView.setBackgroundResource(R.drawable.button_background_view);
		TextView labelText = (TextView) findViewById(R.id.navbar_label_tv);
		labelText.setText(com.melsatra.netviewalibs.R.string.share_list_str);
		Button doneView = (Button) findViewById(R.id.share_addshare_id);
		cameraListView = (ListView) findViewById(R.id.revoke_listview_id);
		//绑定事件.
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode this button reads Delete and passes the checked sharings to
				// DeleteShareTask, so with nothing checked a tap does nothing. Outside edit mode,
				// or before any adapter exists, the tap closes the screen.
				if (null != cameraNewAdapter && ShareDeviceListAdapter.checkBoxed) {
					List<NVDeviceSharing> delList = cameraNewAdapter.getDeleteList();
					if (!delList.isEmpty()) {
						DeleteShareTask dst = new DeleteShareTask(delList);
						dst.execute();
					}
				} else {
					mainActivity.finish();
				}
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button flips edit mode only once the list has an adapter. Entering edit
				// mode relabels the buttons Done and Delete, leaving it restores Edit and Done,
				// and notifyDataSetChanged redraws the rows for the new mode.
				if (null != cameraNewAdapter) {
					if (ShareDeviceListAdapter.checkBoxed) {
						confirmView.setText(com.melsatra.netviewalibs.R.string.navbar_button_done_str);
						backView.setText(com.melsatra.netviewalibs.R.string.navbar_button_edit_str);
						ShareDeviceListAdapter.checkBoxed = false;
						cameraNewAdapter.notifyDataSetChanged();
					} else {
						ShareDeviceListAdapter.checkBoxed = true;
						cameraNewAdapter.notifyDataSetChanged();
						confirmView.setText(com.melsatra.netviewalibs.R.string.navbar_button_delete_str);
						backView.setText(com.melsatra.netviewalibs.R.string.navbar_button_done_str);
					}
				}
			}
		});
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView nmText = (TextView) mainActivity.findViewById(R.id.share_fname_id);
				String nm = nmText.getText().toString().trim();
				// A code of 0 means the name passed validation; any other code is turned into a
				// message for the error dialog.
				int validateUsernameCode = NVBusinessUtilA.validateUsername(nm);
				if (validateUsernameCode == 0) {
					// Refuses a username that is already in the list. The match is exact and case
					// sensitive, after trimming the input. The adapter is made here if the list fetch
					// failed or has not ended yet.
					initAdapter();
					Iterator<NVDeviceSharing> iterator = cameraNewAdapter.getData().iterator();
					while (iterator.hasNext()) {
						NVDeviceSharing s = iterator.next();
						if (nm.equals(s.toUsername)) {
							NVBusinessUtilA.getErrorAlertDialogWithMessage(com.melsatra.netviewalibs.R.string.is_exit, mainActivity)
									.show();
							return;
						}
					}
					AddShareTask addShareTask = new AddShareTask(nm, cameraNode.deviceID);
					addShareTask.execute();
				} else {
					NVBusinessUtilA.getErrorAlertDialogWithMessage(NVBusinessUtilA.getMessageByUtilCode(
							validateUsernameCode, mainActivity), mainActivity).show();
				}
			}
		});

		cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	}


	/**
	 * Called from every onResume, so the list is fetched again each time the screen returns to the
	 * front. Exceptions from starting the task are only printed.
	 */
	public void displayRevokeList() {
		try {
			GetShareListTask getShareTask = new GetShareListTask(cameraNode.deviceID);
			getShareTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the adapter once but attaches it to the ListView on every call, so the fetch, add and
	 * delete paths can all call it without checking first.
	 */
	private void initAdapter() {
		if (null == cameraNewAdapter) {
			cameraNewAdapter = new ShareDeviceListAdapter(this);
		}
		cameraListView.setAdapter(cameraNewAdapter);
	}


	@Override
	protected void onResume() {
		Log.d("MyLOG", "onResume " + this);
		displayRevokeList();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("MyLOG", "onPause " + this);
		super.onPause();
	}

	/**
	 * 获取设备分享列表并初始化列表控件
	 */
	class GetShareListTask extends AsyncTask<String, Void, Boolean> {

		ProgressDialog	pd;
		Long			deviceID;
		NVAPIException	nVAPIException;

		/**
		 * Carries the server response from doInBackground to onPostExecute, where it is read only
		 * if the background call returned true.
		 */
		NVRestAPIGetDeviceSharingsResponse resp;

		public GetShareListTask(Long _deviceID) {
			deviceID = _deviceID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			NVRestAPIGetDeviceSharingsRequest request = new NVRestAPIGetDeviceSharingsRequest(
					deviceID, NVRestAPIGetDeviceSharingsRequest.NVGetDeviceSharingsCallVersion.v1);
			try {
				resp = NVRestFactory.getRestClient().getDeviceSharings(request);
			} catch (NVAPIException e1) {
				e1.printStackTrace();
				nVAPIException = e1;
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// On success the whole list is replaced by resp.sharings and set to multiple choice,
			// while a null response leaves it as it was. Exceptions while updating the list are
			// swallowed. On failure the API message is only logged, so the user sees no error.
			if (result) {
				try {
					if (resp != null) {
						initAdapter();
						cameraNewAdapter.notifyDataSetChanged(resp.sharings);
						cameraListView.setFocusable(true);
						cameraListView.setItemsCanFocus(false);
						cameraListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					}
				} catch (Exception e) {
				}
			} else if (nVAPIException != null) {
				Log.d("sharedlist", NVBusinessUtilA.getAPIReturnMessage(nVAPIException, mainActivity));
			}
		}
	}

	class AddShareTask extends AsyncTask<List<String>, Void, Boolean> {

		ProgressDialog							pd;
		String									userName;
		Long									deviceID;
		NVAPIException							nVAPIException;
		NVRestAPICreateDeviceSharingResponse	rsp;

		public AddShareTask(String name, Long dID) {
			userName = name;
			deviceID = dID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(List<String>... params) {
			NVRestAPICreateDeviceSharingRequest request = new NVRestAPICreateDeviceSharingRequest(deviceID, userName, true);
			try {
				rsp = NVRestFactory.getRestClient().createDeviceSharing(request);
			} catch (NVAPIException e1) {
				e1.printStackTrace();
				nVAPIException = e1;
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// Instead of fetching again, a local entry built from the returned sharingID and the
			// typed name, with enable false, is appended. The adapter exists because the add
			// handler called initAdapter before starting this task.
			if (result) {
				NVDeviceSharing sharing = new NVDeviceSharing();
				sharing.sharingID = rsp.sharingID;
				sharing.toUsername = userName;
				sharing.enable = false;
				cameraNewAdapter.addData(sharing);
			} else if (nVAPIException != null) {
				new WarningDialog(mainActivity, nVAPIException).show();
			}
		}

	}

	class DeleteShareTask extends AsyncTask<List<Object>, Void, Boolean> {

		ProgressDialog		pd;
		List<NVDeviceSharing>	delList;
		NVAPIException		nVAPIException;

		public DeleteShareTask(List<NVDeviceSharing> list) {
			delList = list;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(List<Object>... params) {
			try {
				// Sharings are deleted one request at a time in list order. The first failure ends
				// the loop: the sharings before it are already gone on the server, but the screen
				// keeps all of them until the next fetch.
				for (NVDeviceSharing s : delList) {
					NVRestAPIDeleteDeviceSharingRequest request = new NVRestAPIDeleteDeviceSharingRequest(s.sharingID);
					NVRestFactory.getRestClient().deleteDeviceSharing(request);
				}

			} catch (NVAPIException e1) {
				nVAPIException = e1;
				e1.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// Rows leave the adapter only after every delete call has returned, and the edit mode
			// flag is left unchanged.
			if (result) {
				Toast.makeText(mainActivity, getResources().getString(com.melsatra.netviewalibs.R.string.error_ok_str),
						Toast.LENGTH_LONG).show();
				initAdapter();
				cameraNewAdapter.removeData(delList);
			} else if (nVAPIException != null) {
				new WarningDialog(mainActivity, nVAPIException).show();
			}
		}
	}

}
