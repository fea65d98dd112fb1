/*
 * Lists device events as rows showing the camera name, the event time and date, and a thumbnail,
 * with a checkbox per row for picking events to delete. Which rows are checked is kept in the
 * static isSelected map, keyed by row position. initSelected rebuilds that map as all false each
 * time data changes through addData or notifyDataSetChanged(List), and setCheckBoxCheck flips one
 * entry, so getDeleteList and getDeletePosition read positions that match the current list. Each
 * bind uses the cached image file when it exists and otherwise has the LoadImage view fetch it
 * from S3. A checkbox toggle clears isRefreshImage so the redraw skips thumbnail reloading, and
 * initSelected sets it again.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NVAppConfig;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.dorel.safety1.R;
import com.melsatra.loadImage.ImageUtil;
import com.melsatra.loadImage.LoadImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceEventListAdapter extends BaseAdapter {
    
    /**
     * Static, so every instance of this adapter shares one map; keys are row positions, not event
     * ids, and a key with no entry makes setCheckBoxCheck throw on unboxing.
     */
    public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    
    /**
     * Returned by getDeletePosition when no entry is true.
     */
    public static int NO_DELETE_SELECT = -1;
    
    /**
     * Both are static: delete mode and the camera name apply to every instance, and cameraName
     * holds the name from the most recently built adapter.
     */
    private static boolean checkBoxed = false;
    private static String cameraName = "";
    /**
     * The date pattern adds the abbreviated day-of-week name in the default locale after the
     * numeric date.
     */
    private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd E");
    
    private Context context;
    private List<NVDeviceEvent> data = new ArrayList<NVDeviceEvent>();
    private LayoutInflater mInflater;
    /**
     * Event ids present as keys here are never downloaded; see needDown.
     */
    private HashMap<Long, Boolean> noNeedDownloadImage = new HashMap<Long, Boolean>();
    /**
     * When false, bind skips setImageUrl, and a recycled row keeps the image it already shows.
     */
    public boolean isRefreshImage = true;
    private AmazonClientManager clientManager;
    private NVDeviceNode cameraNode;
    private NVUserCredential nvuc;
    
    public DeviceEventListAdapter(Context  context, NVDeviceNode cameraNode, AmazonClientManager client) {
        
        this.context = context;
        cameraName = cameraNode.deviceName;
        this.cameraNode = cameraNode;
        clientManager = client;
        // The credential's username is one part of the S3 key built in setImageUrl.
        nvuc = NVRestFactory.getKeyManager().loadUserCredential();
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public List<NVDeviceEvent> getData(){
        return data;
    }
    
    /**
     * Needs an entry for the position, which initSelected creates for every current row; a missing
     * entry makes the unboxing throw a NullPointerException.
     */
    public void  setCheckBoxCheck (int position){
        
        isRefreshImage= false;
        if(isSelected.get(position)){
            
            isSelected.put(position, false);
            this.notifyDataSetChanged();
        }else {
            
            isSelected.put(position, true);
            this.notifyDataSetChanged();
        }
    }
    
    public void isDeleteMode (boolean isDel){
        
        checkBoxed = isDel;
        this.notifyDataSetChanged();
    }
    
    /**
     * The result follows HashMap iteration order, which need not be row order, and every key must
     * still be a valid index into data.
     */
    public List<NVDeviceEvent>  getDeleteList(){
        
        List<NVDeviceEvent> deviceList = new ArrayList<NVDeviceEvent>();
        
        Iterator<Map.Entry<Integer, Boolean>> it = isSelected.entrySet().iterator();
        
        while(it.hasNext()){
            Map.Entry<Integer, Boolean> e = it.next();
            if(e.getValue()){
                
                deviceList.add(data.get(e.getKey()));
            }
        }
        
        return deviceList;
    }
    /**
     * Gives back the first true key in map iteration order, which need not be the lowest checked
     * position.
     */
    public int  getDeletePosition (){
        
        Iterator<Map.Entry<Integer, Boolean>> it = isSelected.entrySet().iterator();
        
        while(it.hasNext()){
            Map.Entry<Integer, Boolean> e = it.next();
            if(e.getValue()){
                return e.getKey();
            }
        }
        
        return NO_DELETE_SELECT;
    }
    
    private boolean needDown(Long eventID) {
        
        return !noNeedDownloadImage.containsKey(eventID);
    }
    
    /**
     * For 3 events this leaves {0:false, 1:false, 2:false} and turns image loading back on.
     */
    public void initSelected(){
        
        isSelected.clear();
        isRefreshImage= true;
        for( int i= 0 ;i< data.size();i++ ){
            
            isSelected.put(i, false);
        }
    }
    
    
    /**
     * Adding one event also clears every existing check, since initSelected rebuilds the whole
     * map.
     */
    public void addData(NVDeviceEvent data) {
        
        this.data.add(data);
        
        initSelected();
        this.notifyDataSetChanged();
        
    }
    
    public void notifyDataSetChanged(final List<NVDeviceEvent> data) {
        
        // Copies the elements into a new list, so later adds or removes on the caller's list do
        // not change this adapter.
        this.data = new ArrayList<NVDeviceEvent>();
        this.data.addAll(data);
        initSelected();
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }
    
    @Override
    public NVDeviceEvent getItem(int position) {
        
        // Returns null at or past the end.
        return position < getCount() ? data.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when data is replaced.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        Holder holder = null;
        
        if (convertView == null) {
            
            convertView = mInflater.inflate(R.layout.movelist_item_layout, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
            
        } else {
            
            holder = (Holder) convertView.getTag();
        }
        
        holder.bind(data.get(position), context, position);
        return convertView;
    }
    
    private class Holder {
        
        public Holder(View convertView) {
            
            iconView = (LoadImage)convertView.findViewById(R.id.movelist_item_image_id);
            timeView = (TextView)convertView.findViewById(R.id.movelist_item_time_id);
            dateView = (TextView)convertView.findViewById(R.id.movelist_item_date_id);
            cnameView = (TextView)convertView.findViewById(R.id.movelist_item_cname_id);
            tempView = (TextView)convertView.findViewById(R.id.movelist_item_temp_tv);
            humiView = (TextView)convertView.findViewById(R.id.movelist_item_humi_tv);
            
            cb = (CheckBox)convertView.findViewById(R.id.movelist_item_cb);
        }
        
        TextView timeView;
        TextView dateView;
        TextView cnameView;
        TextView tempView;
        TextView humiView;
        
        LoadImage iconView;
        
        CheckBox cb;
        
        /**
         * Builds the S3 key from username, camera serial and event param; the cache path is
         * IMAGE_PATH plus that key. The image is cleared first so a recycled row never shows the
         * previous event's picture, and the placeholder background stays until a download
         * completes.
         */
        private void setImageUrl(NVDeviceEvent item){
            
            final String MOTION_CAPTURE_BUCKET = "mynetvue-motioncapture-us";
            String imageKey = NVBusinessUtilA.getMCKey(nvuc.username, cameraNode.serialNumber, item.param);
            String localPath = NVAppConfig.IMAGE_PATH + imageKey;
            iconView.setImageFile(null);
            if (ImageUtil.fileIsExists(localPath)) {
                
                iconView.setImageFile(new File(localPath));
            } else {
                
                iconView.setBackgroundResource(R.drawable.lens_icon);
                // Downloads only when the event is not in noNeedDownloadImage and the client
                // manager has an S3 client.
                if (needDown(item.eventID) && clientManager.s3() != null) {
                    
                    try {
                        
                        iconView.setImageUrl(localPath, item.param, clientManager, MOTION_CAPTURE_BUCKET,
                            imageKey, true);
                    } catch (Exception e) {
                        
                        
                    }
                    
                }
            }
        }
        
        public void bind(final NVDeviceEvent item, final Context context, final int position) {
            // A null item leaves the row as it was.
            if (item == null)
                return;
            if(isRefreshImage)
                setImageUrl(item);
            
            cnameView.setText(cameraName);
            
            Log.w("item_test", "image_name2:"+item.param+"......."+sdfTime.format(new Date(item.time)));
            
            timeView.setText(sdfTime.format(new Date(item.time)));
            dateView.setText(sdfDate.format(new Date(item.time)));
            cb.setTag(position);
            // A fresh listener on each bind captures this row's position, so a recycled checkbox
            // toggles the right entry.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                    setCheckBoxCheck( position);
                }
            });
            // A position with no entry shows as unchecked.
            cb.setChecked(isSelected.get(position)!=null?isSelected.get(position):false);
            // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not
            // shift when delete mode toggles.
            if(checkBoxed)     cb.setVisibility(View.VISIBLE);
            else               cb.setVisibility(View.INVISIBLE);
        }
    }
    
    
}
