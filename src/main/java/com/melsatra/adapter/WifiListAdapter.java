/*
 * Shows the camera's Wi-Fi scan list: SSID, a lock icon, a three-step signal icon, and a state
 * label on the network that matches the device's current wifiSSID. The adapter works on the
 * caller's own list object, and refreshWifiList refills it in place. Each getView call builds a
 * new WifiItem and looks up the child views again. Every bound view is appended to viewArrayList,
 * which getItemId reads by position.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private ArrayList<View> viewArrayList   = null;
    private LayoutInflater  layoutInflater  = null;
    private List<NVCameraPluginParamWiFi> wifiList        = null;
    private Context         mainContext     = null;
    private int             resourceId      = 0;

    private NVDeviceNode    device          = null;

    public WifiListAdapter(Context context, List<NVCameraPluginParamWiFi> data, int resourceId,
        NVDeviceNode device) {
        this.mainContext = context;
        // The list is kept by reference. refreshWifiList clears and refills this same object, so
        // the caller's list changes too.
        this.wifiList = data;
        this.resourceId = resourceId;
        this.device = device;
        layoutInflater = LayoutInflater.from(mainContext);
        viewArrayList = new ArrayList<View>();
    }
    
    class WifiItem {
    	ImageView signal;
    	ImageView lock;
    	TextView  wifiName;
    	TextView  wifiState;
    }
    
    public void refreshWifiList(List<NVCameraPluginParamWiFi> wifiList) {
        this.wifiList.clear();
        this.wifiList.addAll(wifiList);
        notifyDataSetChanged();
    }
    
    public List<NVCameraPluginParamWiFi> getData() {
    	return wifiList;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Log.d("ItemAdapter", "getView " + position + " " + view + " " + parent);
        View v = null;


        // A position past the end yields a null row.
        if (wifiList.size() <= position) {
            v = null;
        }
        else {
            v = view;
        	
            if (v == null) {
                v = layoutInflater.inflate(resourceId, null);
            }
            try {
                Log.d("ItemAdapter", "getView " + v.getHeight());
                WifiItem item = new WifiItem();
                item.signal = (ImageView) v.findViewById(R.id.wifi_item_signalImage_id);
                
                
                item.lock = (ImageView) v.findViewById(R.id.wifi_item_lockImage_id);
                item.wifiName = (TextView) v.findViewById(R.id.wifi_item_wifiname_id);
                item.wifiName.setText(wifiList.get(position).ssid);
                item.wifiState = (TextView) v.findViewById(R.id.wifi_item_state);
                // With no known device SSID no row shows the label. Otherwise SSIDs are compared
                // after trimming, so "Home " matches "Home".
                if(device.wifiSSID ==null){
                	item.wifiState.setVisibility(View.GONE);
                }else{
                	if (wifiList.get(position).ssid.trim().equals(device.wifiSSID.trim())) {
                		item.wifiState.setVisibility(View.VISIBLE);
                	}else{
                		item.wifiState.setVisibility(View.GONE);
                	}
                }
                
                // A null crypt type shows the lock as secured; only OPEN hides it, and INVISIBLE
                // keeps its space.
                if (wifiList.get(position).cryptType == null) {
                	item.lock.setVisibility(View.VISIBLE);
                }
                else {
                    if (wifiList.get(position).cryptType.equals(NVCameraPluginParamWiFi.NVCameraWiFiCryptType.OPEN)) {
                    	item.lock.setVisibility(View.INVISIBLE);
                    } else {
                    	item.lock.setVisibility(View.VISIBLE);
                    }
                }

                // The level is split into thirds: for example 32 shows bad, 50 shows medium, and
                // 66 or above shows good.
                int signal = wifiList.get(position).level;
                if(signal < 33) {
                	item.signal.setImageResource(R.drawable.signal_bad);
                } else if(signal < 66) {
                	item.signal.setImageResource(R.drawable.signal_medium);
                } else {
                	item.signal.setImageResource(R.drawable.signal_good);
                }
                
                v.setTag(item);
                
                // Every bound view is appended here, and getItemId reads this list by position, not
                // wifiList.
                viewArrayList.add(v);

            }          
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return (wifiList.size() <= position) ? null : wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (viewArrayList.size() <= position) ? 0 : viewArrayList.get(position).getId();
    }
}
