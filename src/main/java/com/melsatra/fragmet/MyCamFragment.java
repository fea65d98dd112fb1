/*
 * Shows the user's devices in a pull-to-refresh list and opens the matching screen when a row is
 * tapped. A refresh stops any running fetch and search and empties the shared NVDeviceNodeManager.
 * It then runs an AsyncTask that asks the REST client for owned devices, in login mode only, and
 * starts a local camera search that calls back into this fragment. Nodes from both sources go
 * through addAndMergeDeviceNode on the UI thread, and the adapter renders the same manager.
 * onCreateView wires the top bar, the Wi-Fi setup dialog and the ad banner once.
 */
package com.melsatra.fragmet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.melsatra.AddCameraStep0Activity;
import com.melsatra.AirQualityActivity;
import com.melsatra.GCMIntentService;
import com.melsatra.GetLocalWiFiListActivity;
import com.melsatra.MySmartDeviceSettingActivity;
import com.melsatra.MySocketActivity;
import com.melsatra.OwnCameraActivity;
import com.melsatra.PIRActivity;
import com.melsatra.PhoneCamLiveActivity;
import com.melsatra.SmartSwitchActivity;
import com.melsatra.WeatherStationActivity;
import com.melsatra.WelcomeActivity;
import com.melsatra.adapter.MycamAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraFinderCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraFinderInterf;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDevicesRequest;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.NVDeviceNodeManager;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.RemoveOwnCameraDialog;
import com.melsatra.misc.WarningDialog;
import com.melsatra.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCamFragment extends Fragment  implements
		NVCameraFinderCallbackInterf {
	
	/**
	 * Set by the idle handler in measureListViewHeight to one sixth of the list container's
	 * height. It stays 0 until that handler runs, and being static it is shared by every instance.
	 */
	public static int listItemHeight = 0;//listView item height
	
	private static final String TAG = "MycamActivity";

	private PullToRefreshListView mycamListView = null;
	private MycamAdapter adapter;
	/**
	 * Formats the "last update" suffix as month-day and 24-hour time for each place that ends a
	 * refresh.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Kept in a field so stopGetCameraList can cancel it; each refresh replaces it with a new
	 * task.
	 */
	private AsyncTask<Void, Void, List<NVDeviceNode>> refreshCameraListTask;
	private NVCameraFinderInterf cameraFinder;
	
	/**
	 * Read by the adapter and filled by both the REST task and the camera finder. Row n of the
	 * list maps to index n - 1 here, because the click handlers skip row 0.
	 */
	private NVDeviceNodeManager  nodeManager = new NVDeviceNodeManager();
	
	TextView         topbarRightView, topbarLeftView;
	
	/**
	 * Starts true so the first onResume triggers a refresh, after which it is cleared. Setting it
	 * to true again before a resume forces another refresh.
	 */
	public static boolean needRefresh     = true;
	
    AdView           ads;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mycam_main_layout, container, false);
		setEvents(view);
		measureListViewHeight(view);
		// Must run after setEvents, because it reuses the top bar views that setEvents looked up
		// and may replace the text and listener set there.
		setNoLoginModeView();
		setAds(view);
		return view;
	}

	private void measureListViewHeight(final View view) {
        // The height is read once the message queue goes idle, after layout has given the
        // container a real size. Returning false removes the handler after that single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            
            @Override
            public boolean queueIdle() {
                int listItemTotalHeight = view.findViewById(R.id.mycam_listview_parent_fl).getHeight();
                // Integer division drops the remainder, so a 605 px container gives rows of 100
                // px.
                listItemHeight = listItemTotalHeight / 6;
                Log.i(TAG, "listView height: " + listItemHeight);
                return false;
            }
        });
    }
	
	public void setEvents(View view) {
        topbarRightView = (TextView) view.findViewById(R.id.navbar_next_button_tv);
        topbarLeftView = (TextView) view.findViewById(R.id.navbar_back_button_tv);
        // Hidden here but shown again by setNoLoginModeView, which onCreateView calls right after.
        topbarLeftView.setVisibility(View.INVISIBLE);
        topbarRightView.setText(com.melsatra.netviewalibs.R.string.navbar_button_add_str);
        // Outside login mode, setNoLoginModeView overwrites this add-camera listener with a login
        // listener.
        topbarRightView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddCameraStep0Activity.class);
                getActivity().startActivity(intent);
            }
        });
        initMycamList(view);
    }
	
	private void setAds(final View view) { 
		// Look up the AdView; the remove-ads button is shown once an ad arrives.
	    ads = (AdView)view.findViewById(R.id.ocam_adView1);
	    view.findViewById(R.id.remove_ads).setVisibility(View.INVISIBLE);
	    ads.setAdListener(new AdListener() {
			
			@Override
			public void onReceiveAd(Ad arg0) {
				view.findViewById(R.id.remove_ads).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPresentScreen(Ad arg0) {}
			
			@Override
			public void onLeaveApplication(Ad arg0) {}
			
			@Override
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {}
			
			@Override
			public void onDismissScreen(Ad arg0) {}
		});
	    
	    view.findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the choice in the profile and hides the whole ad layout of this view, not
				// just the button.
				ProfileManager.getInstance().setShowAds(false);
				view.findViewById(R.id.ocam_layout_ad_ll).setVisibility(View.GONE);
			}
		});
	}

	private void setNoLoginModeView() {
        // Outside login mode the right button becomes a login button in place of the add button.
        if (!ProfileManager.getInstance().isLoginMode()) {
            topbarRightView.setVisibility(View.VISIBLE);
            topbarRightView.setText(getActivity().getString(com.melsatra.netviewalibs.R.string.button_login_str));
            topbarRightView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    gotoLogin(getActivity());
                }
            });
        }
        topbarLeftView.setVisibility(View.VISIBLE);
        topbarLeftView.setText(getActivity().getString(com.melsatra.netviewalibs.R.string.setting_wifi));
        topbarLeftView.setBackgroundColor(getActivity().getResources().getColor(com.melsatra.netviewalibs.R.color.white));
        topbarLeftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWifiConfigView(getActivity());
            }
        });
    }
	
	/**
	 * Static and given an Activity, so it does not depend on this fragment's state.
	 */
	public static void showWifiConfigView(final Activity activity) {
	      new AlertDialog.Builder(activity)
          .setTitle(activity.getString(com.melsatra.netviewalibs.R.string.wifi_config))
          .setItems(new String[] {activity.getString(com.melsatra.netviewalibs.R.string.addcam_step3_configue_select4), activity.getString(com.melsatra.netviewalibs.R.string.addcam_step3_configue_select3)},
          new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                  // which is the index into the setItems array, so 0 is the first string and 1 the
                  // second.
                  switch (which) {
                  case 0:
                      //Music
                      GetLocalWiFiListActivity.musicConfigWifi(activity);
                      break;
                  case 1:
                      //qrcode
                      GetLocalWiFiListActivity.qrcodeConfigWifi(activity);
                      break;
                      default:
                          break;
                  }
              }
          }).setNegativeButton(activity.getString(com.melsatra.netviewalibs.R.string.cancel_str), new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
  }
	
	public   static void gotoLogin(final Activity activity) {
		// The caller is finished before the welcome screen starts, so it does not stay under the
		// welcome screen.
		activity.finish();
		activity.startActivity(new Intent(activity, WelcomeActivity.class));
	}
	
	public void initMycamList(View view){
		try{

			// Any exception while wiring the list is only printed, so the list can be left without
			// some listeners.
			mycamListView = (PullToRefreshListView) view.findViewById(R.id.mycam_listview_id);			
			mycamListView.setDividerHeight(0);
	
			adapter = new MycamAdapter(getActivity(),nodeManager);
			mycamListView.setAdapter(adapter);
			mycamListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
				    // Wi-Fi state is sampled on every pull and stored on the adapter before the
				    // new refresh begins.
				    WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				    adapter.isWifiEnabled = wifiManager.isWifiEnabled();
					startRefreshCameraListTask();
				}
			});

			
			mycamListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				
			
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    // Row 0 is not a device, so row 3, for example, opens the node at index 2.
				    if (position == 0) {
                        return;
                    }
					NVDeviceNode node = null;
					// Any exception from get leaves node null, so the tap does nothing.
					try{
						node = nodeManager.get(position - 1);
					}catch(Exception e){
						e.printStackTrace();
					}
					if(node != null){
						// The chosen node reaches the next screen through ProfileManager, not
						// through the intent.
						ProfileManager.getInstance().setCurrentDeviceNode(node);
                        // Phone cameras are detected by device ID before any serial check. Other
                        // devices are routed by serial prefix, the first matching prefix wins, and
                        // a node with no match opens OwnCameraActivity.
                        if (NVBusinessUtilA.isPhoneCamera(String.valueOf(node.deviceID))) {
                            Intent intent = new Intent(getActivity(), PhoneCamLiveActivity.class);
                            getActivity().startActivity(intent);
                        } else {
                            // These static flags are set before any non-phone device screen opens,
                            // whichever branch runs below.
                            OwnCameraActivity.THEnabled = true;
                            OwnCameraActivity.VoIPEnabled = true;
                            MySmartDeviceSettingActivity.invokeFromMycameraList = true;
                            if(node.serialNumber.startsWith("2003")){                	
                                Intent intent = new Intent(getActivity(), PIRActivity.class);
                                getActivity().startActivity(intent);
                            }else if(node.serialNumber.startsWith("2000")){ 
                                Intent intent = new Intent(getActivity(), SmartSwitchActivity.class);
                                getActivity().startActivity(intent);
                            }else if(node.serialNumber.startsWith("2001")){ 
                                Intent intent = new Intent(getActivity(), WeatherStationActivity.class);
                                getActivity().startActivity(intent);
                            }else if(node.serialNumber.startsWith("2002")){ 
                                Intent intent = new Intent(getActivity(), AirQualityActivity.class);
                                getActivity().startActivity(intent);
                            }else if(node.serialNumber.startsWith("0300")){ 
                                Intent intent = new Intent(getActivity(), MySocketActivity.class);
                                getActivity().startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), OwnCameraActivity.class);
                                getActivity().startActivity(intent);
                            }
                        }
					}
				}
			});
			
			mycamListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
				    // Returning false for row 0 leaves the long press unconsumed.
				    if (position == 0) {
                        return false;
                    }
					NVDeviceNode node = null;
					try{
						node = nodeManager.get(position - 1);
					}catch(Exception e){
						e.printStackTrace();
					}
					// A node that cannot be read consumes the press with no action.
					if(node == null){
						return true;
					}else if( (node.serverAddr == null  || node.serverAddr.trim().equals("")  )){
					    NVBusinessUtilA.getErrorAlertDialogWithMessage(MyCamFragment.this.getResources().getString(com.melsatra.netviewalibs.R.string.err_local_camera_delete), getActivity()).show();
						return false;
					}
					
					// The dialog gets the adapter, manager and node index so it can remove the
					// entry and refresh the list itself.
					new RemoveOwnCameraDialog(getActivity(), mycamListView).setDialog(adapter, position - 1,nodeManager).show();

					Log.d("DEBUG", " On long click  " + position + " " + id + " " + parent.toString() + " " + view.toString());
					return true;
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void startRefreshCameraListTask() {
		
		// A previous task is cancelled first; AsyncTask then skips its onPostExecute, so old
		// results cannot be merged into the list being rebuilt.
		stopGetCameraList();
		// The list is empty from this point until the server or the search delivers nodes.
		clearDeviceNodes();
		
		refreshCameraListTask = new AsyncTask<Void, Void, List<NVDeviceNode>>() {
			
			// Set only when the REST call throws NVAPIException; for any other exception it stays
			// null when the warning dialog is built.
			com.melsatra.clientj.webapi.exception.NVAPIException nVAPIException;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();								
			}
			
			@Override
			protected List<NVDeviceNode> doInBackground(Void... params) {
				try {														
			        // Requests owned devices with the v1 call version and returns the devices
			        // field of the response.
			        return NVRestFactory.getRestClient().getDevices(new NVRestAPIGetDevicesRequest(NVRestAPIGetDevicesRequest.NVGetDevicesCallType.owned, NVRestAPIGetDevicesRequest.NVGetDevicesCallVersion.v1)).devices;
				} catch (com.melsatra.clientj.webapi.exception.NVAPIException e) {					
					e.printStackTrace();
					nVAPIException = e;
				}catch (Exception e) {
					e.printStackTrace();
				}
				// A null result tells onPostExecute to show the warning instead of adding nodes.
				return null;
			}

			@Override
			protected void onPostExecute(List<NVDeviceNode> result) {
				if (result != null) {
				    // Devices whose ID starts with one of these four prefixes are marked online
				    // before merging, whatever the server reported.
				    for (NVDeviceNode node : result)
                        if(node.deviceID.toString().startsWith("2000") || node.deviceID.toString().startsWith("2001") || 
                                node.deviceID.toString().startsWith("2002") || node.deviceID.toString().startsWith("2003")  ){
                            node.online = true;
                        }
					addDeviceNodes(result);
				} else {
					new   WarningDialog(getActivity(), nVAPIException).show();
				}

				// The refresh indicator is closed here, after both success and failure.
				mycamListView.onRefreshComplete(getString(com.melsatra.netviewalibs.R.string.pulltorefresh_last_update) + formatter.format(new Date()));	
				
				super.onPostExecute(result);
			}
			
		};
		
		// The task is always built but only runs in login mode. Otherwise only the local search
		// fills the list, and onSearchEnd closes the indicator.
		if (ProfileManager.getInstance().isLoginMode()) {
		    refreshCameraListTask.execute();
		}
		
		// The finder reports to this fragment: each device through onDeviceFound and completion
		// through onSearchEnd.
		cameraFinder = NVCameraControlFactory.getCameraFinder(this);
		cameraFinder.startSearch(10, null);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 2 acts only on RESULT_OK with a "type" extra of 1. Then a true "status"
		// shows a toast; otherwise "errorMsg" is shown if present, else a generic Wi-Fi error.
		switch (requestCode) {		
			case  2:				
				if(resultCode == Activity.RESULT_OK &&  data.getIntExtra("type", 0) == 1)
				{
					boolean status  = data.getBooleanExtra("status", false);
					String emsg  = data.getStringExtra("errorMsg");
					
					if(status)
					{
					    Toast.makeText(MyCamFragment.this.getActivity(), getResources().getString(R.string.succ_str), Toast.LENGTH_SHORT).show();
					}
					else if(emsg != null){
					    NVBusinessUtilA.getErrorAlertDialogWithMessage(emsg, MyCamFragment.this.getActivity()).show();
					}
					else {
					    NVBusinessUtilA.getErrorAlertDialogWithMessage(MyCamFragment.this.getResources().getString(com.melsatra.netviewalibs.R.string.setting_config_wifi_err), MyCamFragment.this.getActivity()).show();
					}
				}				
				break;			
			case  5:
				if(resultCode == Activity.RESULT_OK){
					// Request code 5 with RESULT_OK starts GCM registration.
					GCMIntentService.startGCM( getActivity() );
				}
				break;		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	@Override
	public void onResume() {
		
		// The flag is cleared after one attempt, so a resume with no list yet skips the refresh
		// until needRefresh is set again.
		if (needRefresh) {
			if (mycamListView != null) {
				mycamListView.clickRefresh();
			}
			needRefresh = false;
			Log.w("Refresh", "Refresh........");
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// A cancelled task never reaches onPostExecute, so the indicator is closed here to keep it
		// from staying in the refreshing state.
		stopGetCameraList();

		if(mycamListView != null){
			mycamListView.onRefreshComplete(getString(com.melsatra.netviewalibs.R.string.pulltorefresh_last_update) + formatter.format(new Date()));	
		}
		
		super.onPause();
	}

	
	/**
	 * Each field is nulled after stopping, so repeated calls are harmless and the next refresh
	 * creates new instances. If a stop call throws, that field keeps its old value.
	 */
	protected void stopGetCameraList() {
		if (refreshCameraListTask != null) {
			try {
				refreshCameraListTask.cancel(true);
				refreshCameraListTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cameraFinder != null) {
			try {
				cameraFinder.stop();
				cameraFinder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	protected void clearDeviceNodes() {
		// Locks on the same manager object as the add methods.
		synchronized (nodeManager) {
			nodeManager.clear();
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void addDeviceNode(final NVDeviceNode node) {
		synchronized (nodeManager) {
			// The merge and notifyDataSetChanged are posted to the UI thread, whatever thread the
			// caller is on.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {					
					doAddDeviceNode(node);
					adapter.notifyDataSetChanged();
				}
			});		
		}
	}
	
	/**
	 * All nodes are merged before a single notifyDataSetChanged, so the list redraws once per
	 * batch.
	 */
	protected void addDeviceNodes(final List<NVDeviceNode> nodes) {
		synchronized (nodeManager) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					for (NVDeviceNode node : nodes) {
						doAddDeviceNode(node);
					}
					adapter.notifyDataSetChanged();
				}
			});		
		}
	}
	
	private boolean doAddDeviceNode(NVDeviceNode node) {
		// Returns the manager's add-and-merge flag; both callers in this class ignore it.
		return nodeManager.addAndMergeDeviceNode(node);
	}

	@Override
	public void onConfigSucc(String arg0, String arg1) {
		
	}

	@Override
	public void onDeviceFound(NVDeviceNode deviceNode) {
		// Nodes found locally enter one at a time through the same merge as the server list, so
		// both sources meet in one manager.
		addDeviceNode(deviceNode);
	}

	@Override
	public void onSearchEnd() {	
		// In login mode the REST task closes the indicator, so the end of the search closes it
		// only without login.
		if(!ProfileManager.getInstance().isLoginMode()){
			getActivity().runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					if(mycamListView != null){
						mycamListView.onRefreshComplete(getString(com.melsatra.netviewalibs.R.string.pulltorefresh_last_update) + formatter.format(new Date()));	
					}
				}
			});	
		}
	}

	@Override
	public void onSearchStart() {	
		
	}	
}
