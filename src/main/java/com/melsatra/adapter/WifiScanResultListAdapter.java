/*
 * Shows the phone's own Wi-Fi scan results with SSID and a signal icon, and always hides the lock
 * icon. Each getView stores the result's RSSI in mRssi, then getLevel maps it to one of four
 * buckets through WifiManager.calculateSignalLevel, so the field carries a value only between
 * those two steps of one bind. As in WifiListAdapter, bound views are appended to viewArrayList,
 * which getItemId reads by position.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;

import java.util.ArrayList;
import java.util.List;

public class WifiScanResultListAdapter extends BaseAdapter {
    private ArrayList<View> viewArrayList   = null;
    private LayoutInflater  layoutInflater  = null;
    private List<ScanResult> wifiList        = null;
    private Context         mainContext     = null;
    private int             resourceId      = 0;
    /**
     * MAX_VALUE marks no reading, for which getLevel returns -1.
     */
    private int mRssi = Integer.MAX_VALUE;

    public WifiScanResultListAdapter(Context context, List<ScanResult> data, int resourceId) {
        this.mainContext = context;
        this.wifiList = data;
        this.resourceId = resourceId;
        layoutInflater = LayoutInflater.from(mainContext);
        viewArrayList = new ArrayList<View>();
    }

    class WifiItem {
    	ImageView signal;
    	ImageView lock;
    	TextView  wifiName;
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
                ScanResult rs = wifiList.get(position);
                Log.d("ItemAdapter", "getView " + v.getHeight());
                WifiItem item = new WifiItem();
                item.signal = (ImageView) v.findViewById(R.id.wifi_item_signalImage_id);
                item.lock = (ImageView) v.findViewById(R.id.wifi_item_lockImage_id);
                item.wifiName = (TextView) v.findViewById(R.id.wifi_item_wifiname_id);
                item.wifiName.setText(rs.SSID);
                item.lock.setVisibility(View.INVISIBLE);
                mRssi = rs.level;
                int signal = getLevel();
                // Buckets 0 and 1 both show the bad icon, 2 shows medium and 3 shows good.
                if(signal == 0) {
                	item.signal.setImageResource(R.drawable.signal_bad);
                } else if(signal == 1) {
                	item.signal.setImageResource(R.drawable.signal_bad);
                } else if(signal == 2) {
                	item.signal.setImageResource(R.drawable.signal_medium);
                } else if(signal == 3) {
                	item.signal.setImageResource(R.drawable.signal_good);
                }
                
                v.setTag(item);
                
                viewArrayList.add(v);

            }          
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    int getLevel() {
        if (mRssi == Integer.MAX_VALUE) return -1;
        // With 4 levels the platform call returns a bucket from 0 to 3.
        return WifiManager.calculateSignalLevel(mRssi, 4);
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty here.
        return (wifiList==null)? 0 : wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return (getCount() <= position) ? null : wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (viewArrayList.size() <= position) ? 0 : viewArrayList.get(position).getId();
    }
    
}
