/*
 * Keeps the user's cameras in two index-aligned lists: the device nodes returned by the REST
 * client, and one map of display fields per list row. refreshCameraList fetches the nodes and
 * empties the rows. addCamera then appends the rows, and removeCamera drops the same index from
 * both lists. Rows must therefore be added in node order for indices to match. Node lookups return
 * null until a refresh has succeeded.
 */
package com.melsatra.misc;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDevicesResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.dorel.safety1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MycamList {

	private Context window = null;
	private final String TAG = "Mycamlist";
	
	/**
	 * Each row maps string keys such as "dname", "online", "cameraid" and "unread" to display
	 * values; its index is assumed to match cameraNodeList.
	 */
	private ArrayList<HashMap<String, Object>> cameraArrayList = null;

	/**
	 * Null until the first successful refresh; after that it is the response's own list object,
	 * since the reference is assigned directly.
	 */
	private List<NVDeviceNode> cameraNodeList = null;
	
	public MycamList(Context context) {
		window = context;
		cameraArrayList = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * Linear scan with a case-insensitive match, so "Cam1" finds a node named "cam1"; the first
	 * match wins, and no match or no refresh yet gives null.
	 */
	public NVDeviceNode getCameraNode(String dname) {
		if (null == cameraNodeList)
			return null;
		else {
			for (int i = 0; i < cameraNodeList.size(); ++i) {
				if (cameraNodeList.get(i).deviceName.equalsIgnoreCase(dname)) {
					return cameraNodeList.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Needs a prior refresh and an index that is valid in both lists; removing from one list only
	 * would shift every later row against its node.
	 */
	public void removeCamera(int index) {
		cameraArrayList.remove(index);
    	cameraNodeList.remove(index);
	}
	
	/**
	 * Gives null before any refresh; after a refresh, a position outside the list makes get throw.
	 */
	public NVDeviceNode getCameraNode(int pos) {
		return null == cameraNodeList ? null : cameraNodeList.get(pos);
	}
	
	/**
	 * Appends one row without checking for duplicates and returns true in every case.
	 */
	public boolean addCamera(String oname, String dname, boolean online, String did, int unreadNum, String battery) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.lens_icon);
		map.put("oname", oname);
		
		if (online)
			map.put("online", true);
		else
			map.put("online", false);	

		if (TextUtils.isEmpty(battery))
			battery = "--";
		map.put("dname", dname);
		map.put("cinfo", "--");
		map.put("delete", "delete");
		map.put("cameraid", did);
		map.put("unread", unreadNum);
		cameraArrayList.add(map);

		return true;
	}
	
	/**
	 * Fetches only the devices the user owns, using the v1 call. A failed request returns false and
	 * keeps the lists as they were.
	 */
	public boolean refreshCameraList(final NVUserCredential nvuc) {
		
		NVRestAPIGetDevicesResponse deviceResp = null;
		try {

			NVRestAPIGetDevicesRequest request = new NVRestAPIGetDevicesRequest(
					NVRestAPIGetDevicesRequest.NVGetDevicesCallType.owned,
					NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion.v1);
			deviceResp = NVRestFactory.getRestClient().getDevices(request);

		} catch (NVAPIException e) {
			e.printStackTrace();
			return false;
		}
		// The rows are cleared only once the fetch has succeeded, so a failed call returns before
		// this point and leaves both lists as they were.
		while (cameraArrayList.size() > 0) {
			cameraArrayList.remove(0);
		}

		cameraNodeList = deviceResp.devices;

		System.out.println("setOwnCameras");
		return true;
	}

	public ArrayList<HashMap<String, Object>> getCameraList() {
		return cameraArrayList;
	}
}
