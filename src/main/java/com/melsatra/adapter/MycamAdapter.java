/*
 * Binds each device node from the node manager to a list row showing name, online dot, unread
 * count, SD-card badge, network-type icon, an optional saved snapshot and firmware-upgrade
 * controls. getView keeps a MycamItem holder in the row's tag and sets every row to
 * MyCamFragment.listItemHeight. Tapping the icon of a device that has a server address makes it
 * ProfileManager's current device and opens MoveListActivity. Tapping the update button runs
 * upgradeDevice on the app pool, which reports RUNNING, SUCCESS or ERROR through
 * upgradeButtonViewChange. That method posts to the UI thread and checks the button's
 * serial-number tag, so a recycled row showing another device is left alone.
 */
package com.melsatra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.MoveListActivity;
import com.melsatra.android.common.NVUtils;
import com.melsatra.app.NetViewApp;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUpgradeMessageToDeviceRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceFirmwareUpgradeState;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.fragmet.MyCamFragment;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.MycamItem;
import com.melsatra.widget.SwitchButton;
import com.melsatra.misc.WarningDialog;

import java.io.File;

public class MycamAdapter extends BaseAdapter {
    /**
     * State codes for upgradeButtonViewChange. RUNNING is set while the upgrade request is in
     * flight, SUCCESS after it returns, and ERROR when it throws NVAPIException.
     */
    public static int SUCCESS = 1;
    public static int ERROR = -1;
    public static int RUNNING = 0;
    
    private final String        TAG              = "MycamAdapter";
    private LayoutInflater      layoutInflater   = null;
    private NVDeviceNodeManager nodeManager      = null;
    private Activity            mainContext      = null;
    public boolean             isWifiEnabled = true ;
    public boolean showDelete = false;
    
    public MycamAdapter(Activity activity, NVDeviceNodeManager nodeManager) {
        mainContext = activity;
        this.nodeManager = nodeManager;
        layoutInflater = LayoutInflater.from(mainContext);
    }

    @Override
    public int getCount() {

        // The count is read live from the node manager, and getView checks the position against it
        // again.
        return nodeManager.size();
    }

    @Override
    public Object getItem(int position) {

        // Rows are not looked up through getItem; getView reads nodes straight from nodeManager by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }



    @Override
    public View getView(final int position, View view, ViewGroup parent) {
    	
        Log.d("ItemAdapter", "getView " + position + " " + view + " " + parent);
        View v        = null;
        
        // A position at or past the manager's size, for example 5 in a 5-node list, yields a null
        // row.
        if(nodeManager.size() <= position){
            v = null;
        } else {
            final NVDeviceNode node = nodeManager.get(position);
            v = view;     
            MycamItem item;
            // A new row is inflated and its child views are looked up once into a MycamItem kept
            // as the tag, so a recycled row reuses that holder.
            if (v == null) {
                v    = layoutInflater.inflate(R.layout.mycam_item_layout, null);           
                item  = new MycamItem();              
                item.iconView   = (ImageView) v.findViewById(R.id.mycam_item_camera_id);
                item.onlineView = (ImageView) v.findViewById(R.id.mycam_item_online_id);
                item.dnameView  = (TextView)  v.findViewById(R.id.mycam_item_dname_id);
                item.alertView  = (TextView)  v.findViewById(R.id.mycam_item_alert_id);
                item.storageView = (ImageView)   v.findViewById(R.id.mycam_item_storage_id);
                item.switch_btn = (SwitchButton) v.findViewById(R.id.switch_btn);
                item.networkType=(ImageView) v.findViewById(R.id.mycam_item_networktype_iv);
                item.update_pb=(ProgressBar) v.findViewById(R.id.update_pb);
                item.update_btn=(Button) v.findViewById(R.id.update_btn);
                item.update_tv=(TextView) v.findViewById(R.id.update_tv);
                item.update_tv.setShadowLayer(1, 1,1, mainContext.getResources().getColor(R.color.black));
                v.setTag(item);
            } else {
                item = (MycamItem) v.getTag();
            }
            // The params are set on every bind, so recycled rows also take
            // MyCamFragment.listItemHeight.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, MyCamFragment.listItemHeight);
            v.setLayoutParams(params);
            
            // An exception while binding is printed, and the row is returned as far as it was
            // bound.
            try {
                Log.d("ItemAdapter", "getView " + v.getHeight());
                // The listener is replaced on every bind and captures this row's node and
                // position. A null or blank serverAddr makes the tap do nothing.
                item.iconView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
                        if (node.serverAddr == null || node.serverAddr.trim().equals("")) {
						    return;
						}
						Intent i = new Intent(mainContext, MoveListActivity.class);
		                // The node is looked up again by position at tap time rather than using
		                // the captured node.
		                ProfileManager.getInstance().setCurrentDeviceNode(nodeManager.get(position));
		                mainContext.startActivity(i);
                    }           	
                } );
                
                // The serial number prefix selects the device-type icon
                String cameraid = node.serialNumber;
                // iconBit is decoded on every bind. Besides being the "2000" icon, its height sets
                // the size of the round snapshot further down.
                Bitmap iconBit = BitmapFactory.decodeResource(mainContext.getResources(), R.drawable.device_switch_icon);
                if (cameraid.startsWith("2000")) {
                	item.iconView.setImageBitmap(iconBit);
                } else if (cameraid.startsWith("2001")) {
                	item.iconView.setImageResource(R.drawable.device_temp_humi_icon);
                } else if (cameraid.startsWith("2002")) {
                	item.iconView.setImageResource(R.drawable.device_air_quality_icon);
                } else {
                	item.iconView.setImageResource(R.drawable.lens_icon_no);
                }
                // The lens icon reflects the online state, and a saved snapshot for this serial,
                // when one exists, replaces it below.
                item.iconView.setImageResource(node.online ? R.drawable.lens_icon : R.drawable.lens_icon_no);
                // The switch only displays state: it is disabled and is checked when the device is
                // online.
                item.switch_btn.setEnabled(false);
                item.switch_btn.setChecked(node.online);
                // Any non-null serverAddr, even an empty one, picks the away icon; only null picks
                // the home icon.
                if (node.serverAddr != null) {
                    item.networkType.setBackgroundResource(R.drawable.type_away_wifi);
                } else {
                    item.networkType.setBackgroundResource(R.drawable.type_home_wifi);
                }
                
                Bitmap bit = null;
                // The snapshot is read from the app's files directory as serialNumber plus ".png".
                // If the file is absent or does not decode, the icon set above stays.
                if( cameraid != null ) {
                    String imagePath = mainContext.getFilesDir().getAbsolutePath() + "/" + cameraid + ".png";
                    
                    File file = new File(imagePath);
                    if( file.exists() ) {
                        bit = BitmapFactory.decodeFile(imagePath);
                    }
                }
                if (bit != null) {
                	// The round bitmap is sized square to iconBit's height.
                	item.iconView.setImageBitmap(NVUtils.toRoundBitmap(bit, iconBit.getHeight(), iconBit.getHeight()));
                }
                
                item.dnameView.setText(node.deviceName);
                // unread is boxed, so null and zero both hide the badge. INVISIBLE keeps its space
                // in the row.
                if(node.unread != null && node.unread > 0) {
                    item.alertView.setText(String.valueOf(node.unread));
                    item.alertView.setVisibility(View.VISIBLE);
                }else{
                    item.alertView.setVisibility(View.INVISIBLE);
                }
                item.onlineView.setImageResource(node.online ? R.drawable.green_dot : R.drawable.red_dot);
                // sdcard is boxed as well, and null counts as no card.
                if(node.sdcard != null && node.sdcard) {
                    item.storageView.setVisibility(View.VISIBLE);
                    item.storageView.setImageResource(R.drawable.stat_notify_sdcard);
                } else {
                    item.storageView.setVisibility(View.GONE);
                }
                // With no server address the storage badge is hidden whatever sdcard says.
                if (node.serverAddr==null) {
                	item.storageView.setVisibility(View.GONE);
                }
                
                // The row's device, so a late upgrade result changes only the row still showing it.
                item.update_btn.setTag(node.serialNumber);
                // With a null upgradeState, the upgrade views are hidden.
                if (node.upgradeState!=null) {
					// An offline device hides every upgrade view, whatever its upgrade state is.
					if(node.upgradeState.name().equals(NVDeviceFirmwareUpgradeState.NO_UPDATE.name()) ||!node.online){
						item.update_btn.setVisibility(View.GONE);
						item.update_pb.setVisibility(View.GONE);
						item.update_tv.setVisibility(View.GONE);
						item.update_tv.clearAnimation();
					}else if (node.upgradeState.name().equals(NVDeviceFirmwareUpgradeState.READY_FOR_UPGRADE.name())) {
						 item.update_btn.setVisibility(View.VISIBLE);
						 item.update_pb.setVisibility(View.GONE);
						 item.update_btn.setEnabled(true);
						 item.update_btn.setText(mainContext.getString(com.melsatra.netviewalibs.R.string.str_update));
						 item.update_tv.setVisibility(View.GONE);
						 item.update_tv.clearAnimation();
						 final MycamItem item2=item;
						 item.update_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								upgradeDevice(node, item2);
							}
						});
					}else if (node.upgradeState.name().equals(NVDeviceFirmwareUpgradeState.UPGRADING.name()) ||
								node.upgradeState.name().equals(NVDeviceFirmwareUpgradeState.DOWNLOADING.name())
							) {
						 item.update_btn.setVisibility(View.GONE);
						 item.update_pb.setVisibility(View.GONE);
						 item.update_btn.setEnabled(false);
						 item.update_tv.setVisibility(View.VISIBLE);
						 item.update_tv.setText(mainContext.getString(com.melsatra.netviewalibs.R.string.str_updateing));
						 item.update_tv.clearAnimation();
						 startAnimation(item.update_tv);
					}
				} else {
					item.update_btn.setVisibility(View.GONE);
					item.update_pb.setVisibility(View.GONE);
					item.update_tv.setVisibility(View.GONE);
					item.update_tv.clearAnimation();
				}
                
            } catch(Exception e) {
                e.printStackTrace();
            }
            
        }
        return v;
    }
    
    private void startAnimation(TextView textView) {
    	// The text scales from 90% to 100% about the view's top-left corner over 1000 ms,
    	// repeating until clearAnimation is called.
    	Animation animation=new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f);
    	animation.setDuration(1000);
    	animation.setRepeatCount(Animation.INFINITE);
    	textView.startAnimation(animation);
	}

    
    /**
     * The REST call runs on the app pool. All view changes go through upgradeButtonViewChange,
     * and only NVAPIException is caught.
     */
    private void upgradeDevice(final NVDeviceNode needUpdate,final MycamItem item ){
		NetViewApp.getPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// RUNNING is posted before the request, so the progress bar shows while
					// createUpgradeMessageToDevice blocks the pool thread.
					upgradeButtonViewChange(RUNNING, item, needUpdate);
					NVRestAPICreateUpgradeMessageToDeviceRequest r=new NVRestAPICreateUpgradeMessageToDeviceRequest(needUpdate.deviceID);
					NVRestFactory.getRestClient().createUpgradeMessageToDevice(r);
					// SUCCESS shows the same pulsing label as the upgrading state, without waiting
					// for the node's upgradeState to change.
					upgradeButtonViewChange(SUCCESS, item, needUpdate);
				} catch (NVAPIException e) {
					e.printStackTrace();
					upgradeButtonViewChange(ERROR, item, needUpdate);
					// The warning dialog is built and shown on the UI thread with the caught
					// exception.
					mainContext.runOnUiThread(() -> new WarningDialog(mainContext,e).show());
				}
			}
		});
	}
    
    /**
     * May be called from any thread, because the changes are posted to the activity's UI thread.
     * An unknown state value changes nothing, and so does a row that now shows another device.
     */
    public void upgradeButtonViewChange(final int state,final MycamItem item,final NVDeviceNode node){
    	mainContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 // The button's tag is set to the bound serial in getView. If the row has since
				 // been rebound to another device, the update is dropped.
				 if(!node.serialNumber.equals(item.update_btn.getTag())){
					 return;
				 }
				 if(state==SUCCESS){
					 item.update_pb.setVisibility(View.GONE);
					 item.update_btn.setVisibility(View.GONE);
					 item.update_tv.setVisibility(View.VISIBLE);
					 // Here setText takes the resource id directly rather than a resolved string.
					 item.update_tv.setText(com.melsatra.netviewalibs.R.string.str_updateing);
					 item.update_tv.clearAnimation();
					 startAnimation(item.update_tv);
				}else if(state==ERROR){
					 item.update_tv.clearAnimation();
					 item.update_pb.setVisibility(View.GONE);
					 item.update_btn.setVisibility(View.VISIBLE);
					 item.update_tv.setVisibility(View.GONE);
					 item.update_btn.setText(com.melsatra.netviewalibs.R.string.str_update);
				}else if(state==RUNNING){
					item.update_tv.clearAnimation();
					item.update_pb.setVisibility(View.VISIBLE);
					item.update_tv.setVisibility(View.GONE);
					item.update_btn.setVisibility(View.GONE);
				}
			}
		});
    }
}
