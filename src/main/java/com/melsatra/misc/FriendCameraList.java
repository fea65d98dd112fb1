/*
 * Loads the devices shared with the user through a blocking REST call on the caller's thread. It
 * keeps them in two index-aligned lists: the nodes, and one display HashMap per node with keys
 * icon, oname, online, dname, cinfo, cameraid and serverAddress. refreshCameraList rebuilds both
 * lists together, and removeCamera drops the same index from both. addCamera on its own appends
 * only a map, which puts later indices out of step.
 */
package com.melsatra.misc;

import android.content.Context;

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

public class FriendCameraList {
	private ArrayList<HashMap<String, Object>> cameraArrayList = null;
	private Context window = null;
	private List<NVDeviceNode> cameraNodeList = null;
	  public FriendCameraList(Context context) {
		  window = context;
		  cameraArrayList = new ArrayList<HashMap<String, Object>>();
	  }
	/**
	 * Returns the first node whose deviceName equals dname ignoring case, or null when nothing is
	 * loaded or nothing matches.
	 */
	public NVDeviceNode getCameraNode(String dname){
		if(cameraNodeList != null){
			for(int i=0; i<cameraNodeList.size(); i++){
				if(cameraNodeList.get(i).deviceName.equalsIgnoreCase(dname))
					return cameraNodeList.get(i);
			}
		}else{
			return null;
		}
		return null;
	}
	/**
	 * Needs a successful refresh first, since cameraNodeList is null until then.
	 */
	public void removeCamera(int index){
		cameraArrayList.remove(index);
		cameraNodeList.remove(index);
	}
	
 	public NVDeviceNode getCameraNode(int position){
 		return cameraNodeList.get(position);
 	} 
	public boolean addCamera(String oname, String dname, boolean online
							, String id, String serverAddr) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("icon", R.drawable.lens_icon);
		map.put("oname", oname);
		if(online)
			map.put("online", true);
		else
			map.put("online", false);
		map.put("dname", dname);
		map.put("cinfo","--");
		map.put("cameraid", id);
		map.put("serverAddress", serverAddr);
		cameraArrayList.add(map);
		return true;
	}
	/**
	 * On NVAPIException, returns false and leaves both lists as they were. Refreshed rows always
	 * get cinfo "--" and the serial number as cameraid.
	 */
	public boolean refreshCameraList(NVUserCredential nvuc){
		NVRestAPIGetDevicesResponse resp = null;
		try {
			NVRestAPIGetDevicesRequest request = new  NVRestAPIGetDevicesRequest(
					NVRestAPIGetDevicesRequest.NVGetDevicesCallType.shared,
					NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion.v1
					);
			resp = NVRestFactory.getRestClient().getDevices(request);
		} catch (NVAPIException e) {
			e.printStackTrace();
		}
		if(resp != null){
			cameraNodeList = resp.devices;
			while (cameraArrayList.size() > 0) {
				cameraArrayList.remove(0);
			}
			for (int i = 0; i < cameraNodeList.size(); i++) {
				NVDeviceNode node = cameraNodeList.get(i);
				addCamera(node.ownerName,
						node.deviceName,
						node.online,
						node.serialNumber.toString(),
						node.serverAddr
						);
			}
			return true;
		}
		return false;
	}
	public ArrayList<HashMap<String, Object>> getCameraList() {
		return cameraArrayList;
	}
}
