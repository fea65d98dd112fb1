/*
 * Fills device rows from a list of HashMaps, using caller-given map keys and view ids. Each row
 * shows a type icon, an online dot, three text fields, a disabled switch that mirrors online
 * state, and a network-type icon. The map key "cameraid" is read directly; mapKey[1] through
 * mapKey[5] give online state, three texts and server address. itemRes must hold at least seven
 * view ids, used in order by getView. An exception in a row is caught and printed, so the row
 * keeps whatever it had been set to up to that point.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.android.common.NVUtils;
import com.melsatra.dorel.safety1.R;
import com.melsatra.fragmet.MyCamFragment;
import com.melsatra.misc.FriendCameraItem;
import com.melsatra.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendCameraAdapter extends BaseAdapter {
    
    @SuppressWarnings("unused")
    private static final String TAG = "FriendCameraAdapter";
    
    private LayoutInflater layoutInflater = null;
    
    /**
     * Public and read on every getView; each map is one row, and the list can be null, which
     * yields a count of zero.
     */
    public ArrayList<HashMap<String, Object>> mapArrayList = null;
    
    private Context mainContext = null;
    
    private int resourceId = 0;
    
    /**
     * mapKey[0] is not read by getView.
     */
    private String[] mapKey = null;
    
    private int[] itemRes = null;
    
    
    /**
     * Keys and ids are stored as passed; their order must match the indexes getView uses.
     */
    public FriendCameraAdapter(Context context, ArrayList<HashMap<String, Object>> mapData, int resId,
        String[] key, int[] id) {
        
        this.mainContext = context;
        
        this.mapArrayList = mapData;
        
        this.resourceId = resId;
        
        this.mapKey = key;
        
        this.itemRes = id;
        
        this.layoutInflater = LayoutInflater.from(this.mainContext);
    }
    
    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        
        View convertView = cv;
        
        FriendCameraItem deviceItem;
        
        if (convertView == null) {
            
            convertView = this.layoutInflater.inflate(this.resourceId, null);
            
            deviceItem = new FriendCameraItem();
            
            deviceItem.iconView = (ImageView)convertView.findViewById(this.itemRes[0]);
            deviceItem.onlineView = (ImageView)convertView.findViewById(this.itemRes[1]);
            
            deviceItem.dnameView = (TextView)convertView.findViewById(this.itemRes[2]);
            deviceItem.onameView = (TextView)convertView.findViewById(this.itemRes[3]);
            deviceItem.cinfoView = (TextView)convertView.findViewById(this.itemRes[4]);
            
            deviceItem.switch_btn = (SwitchButton)convertView.findViewById(this.itemRes[5]);
            
            deviceItem.mycam_item_networktype_iv = (ImageView)convertView.findViewById(this.itemRes[6]);
            
            convertView.setTag(deviceItem);
            
        } else {
            
            deviceItem = (FriendCameraItem)convertView.getTag();
        }
        // Row height comes from MyCamFragment.listItemHeight and is applied again on every bind.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
            MyCamFragment.listItemHeight));
        
        try {
            
            // A missing cameraid makes startsWith throw below; the catch leaves the row partly
            // bound with recycled content.
            String cameraid = (String)this.mapArrayList.get(position).get("cameraid");
            
            // Decoded on every bind; besides serving as an icon, its height sizes the rounded
            // custom image.
            Bitmap iconBit = BitmapFactory.decodeResource(this.mainContext.getResources(),
                R.drawable.device_switch_icon);
            
            // The cameraid prefix picks a device-type icon, with the camera icon for any other
            // prefix.
            if (cameraid.startsWith("2000")) {
               
                deviceItem.iconView.setImageBitmap(iconBit);
                
            } else if (cameraid.startsWith("2001")) {
                
                deviceItem.iconView.setImageResource(R.drawable.device_temp_humi_icon);
                
            } else if (cameraid.startsWith("2002")) {
                
                deviceItem.iconView.setImageResource(R.drawable.device_air_quality_icon);
                
            }else{
                
                deviceItem.iconView.setImageResource(R.drawable.device_camera_icon);
            }
            
            // A missing or non-Boolean value throws here and is caught below.
            boolean online = (Boolean)this.mapArrayList.get(position).get(this.mapKey[1]);//在线 or 离线
            //APP Online State
            deviceItem.onlineView.setImageResource(online ? R.drawable.green_dot : R.drawable.red_dot);
            // This call replaces the type icon chosen above, so only a saved bitmap further down
            // can change the final icon.
            deviceItem.iconView.setImageResource(online ? R.drawable.lens_icon : R.drawable.lens_icon_no);
            
            // Disabled so the switch only displays online state and cannot be toggled.
            deviceItem.switch_btn.setEnabled(false);
            deviceItem.switch_btn.setChecked(online);
            
            // A non-null address selects the away network icon, and null selects the home icon.
            String serverAddress = (String)mapArrayList.get(position).get(this.mapKey[5]);//服务器地址
            
            //APP Network Type
            if (serverAddress != null) {
                deviceItem.mycam_item_networktype_iv.setImageResource(R.drawable.type_away_wifi);
            }else{
                deviceItem.mycam_item_networktype_iv.setImageResource(R.drawable.type_home_wifi);
            }
            
            Bitmap bit = null;
            
            if (null != cameraid) {
            
                // Looks for a saved picture named after the cameraid in the app's files directory;
                // decodeFile gives null when there is none.
                bit =BitmapFactory.decodeFile(this.mainContext.getFilesDir().getAbsolutePath() + "/" + cameraid + ".png");
            }
            
            if (null != bit) {
            
                // The saved picture is rounded to a square whose side is the default icon's
                // height.
                deviceItem.iconView.setImageBitmap(NVUtils.toRoundBitmap(bit,iconBit.getHeight(),iconBit.getHeight()));
                
                
            }
            
            // A missing value clears the text, so a recycled row never keeps the previous device's
            // text.
            if (this.mapArrayList.get(position).get(this.mapKey[2]) != null) {
                
                deviceItem.dnameView.setText((CharSequence)this.mapArrayList.get(position).get(this.mapKey[2]));
            } else {
                deviceItem.dnameView.setText("");
            }
            
            if (this.mapArrayList.get(position).get(this.mapKey[3]) != null) {
                
                deviceItem.onameView.setText((CharSequence)this.mapArrayList.get(position).get(this.mapKey[3]));
            } else {
                deviceItem.onameView.setText("");
            }
            
            if (this.mapArrayList.get(position).get(this.mapKey[4]) != null) {
                
                deviceItem.cinfoView.setText((CharSequence)this.mapArrayList.get(position).get(this.mapKey[4]));
            } else {
                deviceItem.cinfoView.setText("");
            }
            
        } catch (Exception e) {
            
            // The stack trace is printed and the view is returned anyway.
            e.printStackTrace();
        }
        
        return convertView;
    }
    
    @Override
    public int getCount() {
        
        return this.mapArrayList == null ? 0 : this.mapArrayList.size();
    }
    
    @Override
    public Object getItem(int position) {
        
        // Items are not exposed through getItem or getItemId; row data is read from mapArrayList.
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        
        return 0;
    }
    
}
