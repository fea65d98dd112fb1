/*
 * Lets the user pick one of the Wi-Fi networks reported by the current camera and send it, with a
 * typed password, back to the camera. onCreate reads the device node from ProfileManager and
 * finishes at once if there is none; otherwise it builds the list and nav bar, then initController
 * creates a controller whose callbacks post ERROR or SUCCESS to the handler. Connecting, reading
 * the list and writing the choice all run on worker threads, and results reach the UI thread
 * through the handler or runOnUiThread. A successful write opens the help screen with request code
 * 3, and its RESULT_OK is passed back to this screen's caller.
 */
package com.melsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.adapter.WifiListAdapter;
import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.camera.control.NVCameraConnectionType;
import com.melsatra.clientj.camera.control.NVCameraControlCallbackInterf;
import com.melsatra.clientj.camera.control.NVCameraControllerInterf;
import com.melsatra.clientj.camera.media.NVCameraChannelInfo;
import com.melsatra.clientj.camera.media.NVCameraMediaFrame;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo;
import com.melsatra.clientj.camera.plugin.NVCameraPluginInfo.NVCameraPluginType;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFi;
import com.melsatra.clientj.camera.plugin.params.NVCameraPluginParamWiFiList;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.CornerListView;
import com.melsatra.netviewalibs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigWifiWifiListActivity extends Activity {

	/**
	 * Created from the first non-null list and reused afterwards; rows, and so item taps, exist
	 * only once it is set.
	 */
	private WifiListAdapter adapter;

	/**
	 * The password dialog last shown, kept so a later tap or onDestroy can dismiss it.
	 */
	private Dialog dialog;
	private EditText input;
	private MyTimerTask mTimerTask;

	/**
	 * Spinner opened by PREPARE and closed by closeDialog.
	 */
	private ProgressDialog pd;  
	
	/**
	 * Set to this in onCreate and used as the Context inside the anonymous classes.
	 */
	private ConfigWifiWifiListActivity mainActivity = null;
	private CornerListView wifiListView = null;
	private TextView refreshButton = null;
	String wifiPassword="";		//保存用户输入的WiFi的密码
	boolean canceled = false;
	/**
	 * Plugin info from the last SUCCESS message; it may be null.
	 */
	NVCameraPluginInfo currPlugininfo;
	/**
	 * Message codes for handler: ERROR closes the spinner and shows a toast, SUCCESS carries an
	 * NVCameraPluginInfo in obj, and PREPARE opens the spinner.
	 */
	static final int ERROR=-1;
	static final int SUCCESS=1;
	static final int PREPARE=2;
	/**
	 * Controller callbacks and worker threads post here through sendMessage, so every dialog and
	 * view change runs on the thread that created this field, the UI thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ERROR:
					closeDialog();
					Toast.makeText(mainActivity, mainActivity.getString(R.string.local_err_invalid_requestmaker), Toast.LENGTH_SHORT).show();
					break;
				case SUCCESS:
					closeDialog();
					currPlugininfo = (NVCameraPluginInfo) msg.obj;
					if (currPlugininfo!=null) {
						// Only WIFILIST is requested in getNVCameraPluginParamWiFiList, so param
						// is read as a Wi-Fi list.
						NVCameraPluginParamWiFiList wifiListParm = (NVCameraPluginParamWiFiList)currPlugininfo.param;
						if (wifiListParm!=null) {
							refreshWifiListView(wifiListParm.wifiList);
						}
					}
					break;
				case PREPARE:
					// Closing first keeps repeated refreshes from stacking spinners, since pd is
					// overwritten with the new one.
					closeDialog();
					pd  = new ProgressDialog(mainActivity); 
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
					pd.setMessage(mainActivity.getResources().getString(R.string.getting_wifi_list_str));
					pd.show(); 
					break;
			}
		}
	};
	
	private NVDeviceNode cameraNode;
	/**
	 * Created once in initController; stays null when onCreate finishes early.
	 */
	NVCameraControllerInterf controller = null;
	boolean isConnect = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		super.onCreate(savedInstanceState);

		// Without a current device there is nothing to configure, so the screen closes before any
		// view or controller setup, and onDestroy then sees controller as null.
		cameraNode = ProfileManager.getInstance().getCurrentDeviceNode();
		if (cameraNode==null) {
			this.finish();
			return;
		}
		
		mainActivity = this;
		// Android requires window features to be requested before setContentView; otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(com.melsatra.dorel.safety1.R.layout.wifilist_main_layout);

				
		wifiListView = (CornerListView)findViewById(com.melsatra.dorel.safety1.R.id.wifilist_listview_id);
		wifiListView.setOnItemClickListener(selectWifiOnItemClickListener);
		
		// The nav bar's next button is reused as the refresh button.
		refreshButton = (TextView)findViewById(com.melsatra.dorel.safety1.R.id.navbar_next_button_tv);
		refreshButton.setText(R.string.navbar_button_refresh_str);
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// PREPARE is posted first so the spinner shows while the request runs on its
				// worker thread.
				sendMessage(PREPARE,null);
				startGetWifiListTask();
			}
		});
		
		TextView label = (TextView)findViewById(com.melsatra.dorel.safety1.R.id.navbar_label_tv);
		label.setText(R.string.navbar_label_selectwifi_str);
		
		TextView backButton = (TextView)findViewById(com.melsatra.dorel.safety1.R.id.navbar_back_button_tv);
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mainActivity.finish();
			}
		});
		
		initController();
	}
	
	/**
	 * Does nothing when no spinner is showing; any exception from cancel is ignored.
	 */
	private void closeDialog(){
		try {
			if (pd!=null&&pd.isShowing()) {
				pd.cancel();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Posts to handler, so it can be called from any thread; a null obj leaves msg.obj unset.
	 */
	private void sendMessage(int what,Object obj)
	{
		Message msg = new Message();
		msg.what = what;
		if (obj!=null) {
			msg.obj = obj;
		}
		handler.sendMessage(msg);
	}
	
	/**
	 * Called on startGetWifiListTask's worker thread and asks only for the WIFILIST plugin.
	 */
	private void getNVCameraPluginParamWiFiList()
	{
		List<NVCameraPluginType> mlist = new ArrayList<NVCameraPluginInfo.NVCameraPluginType>();
		mlist.add(NVCameraPluginType.WIFILIST);
		// The result does not come back here. It arrives later through onPluginInfoAvaliable as a
		// SUCCESS message.
		controller.readPlugins(null, mlist);
	}
	
	
	/**
	 * 初始化controller
	 */
	private void initController(){
		// Guards against creating a second controller for the same screen.
		if (controller==null) {
			controller = NVCameraControlFactory.getCameraController(new NVCameraControlCallbackInterf() {
				@Override
				public void onPluginInfoAvaliable(NVCameraPluginInfo pluginInfo) {
					//收到插件信息回调----NVCameraControlCallbackInterf.onPluginInfoAvaliable
					sendMessage(SUCCESS,pluginInfo);
				}

				@Override
				public void onMediaAvaliable(NVCameraMediaFrame mediaFrame) {
				}

				@Override
				public void onErrorHappend() {
					// Controller errors reach the UI as an ERROR message, which closes the spinner
					// and shows a toast.
					sendMessage(ERROR,null);
				}

				@Override
				public void onChannelSelected(List<NVCameraChannelInfo> channelInfos) {
				}

				@Override
				public void onConnectionEstablished(NVCameraConnectionType connectionType) 
				{
				}

				@Override
				public void onConnectionLost() {
				}

				@Override
				public void onCounterAvaliable(String counter) {
				}
			}, cameraNode);
		}
		
		// Waits 1 s, then, unless the screen is being left, connects in config mode. The spinner
		// shows and the list is fetched automatically only when a stored user credential exists.
		// Without one, it is fetched only when refresh is pressed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An interruption is only logged, and the thread goes on to connect anyway.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isFinishing()) {
					return;
				}
				if (NVRestFactory.getKeyManager().loadUserCredential()!=null) {
					sendMessage(PREPARE,null);
				}
				// The connect call is made on this same thread before the list request.
				controller.connectConfig();
				if (NVRestFactory.getKeyManager().loadUserCredential()!=null)
				{
					startGetWifiListTask();
				}
			}
		}).start();
	}
	
	/**
	 * Runs the write off the UI thread and hands the boolean result back on the UI thread. If
	 * controller is null, nothing is written and no result is shown; nor is it once the screen is
	 * being left.
	 */
	public void configWifiTask(final NVCameraPluginParamWiFi wifi,String password){
		// The chosen list entry itself receives the password and becomes the param of a WIFI
		// plugin write, so the adapter's entry keeps the password too.
		final NVCameraPluginInfo info = new NVCameraPluginInfo();
		info.type=NVCameraPluginType.WIFI;
		wifi.password=password;
		info.param = wifi;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (controller!=null) {
					// The boolean from the write decides between the help screen and the failure
					// alert.
					final boolean isOk = controller.writePluginInfo(info);
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								gotoWifiHelpActivity(isOk);
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Each call starts a new thread, so repeated refreshes can overlap, and each SUCCESS replaces
	 * the shown list.
	 */
	public void startGetWifiListTask(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNVCameraPluginParamWiFiList();
			}
		}).start();
	}
	
	/**
	 * true opens ConfigWifiHelpActivity with request code 3, which onActivityResult checks; false
	 * shows an alert whose OK button only closes it.
	 */
	private void gotoWifiHelpActivity(Boolean isOk)
	{
		if (isOk) {
			Intent intent = new Intent(this,ConfigWifiHelpActivity.class);
			startActivityForResult(intent, 3);
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			builder.setTitle(mainActivity.getResources().getString(R.string.config_wifi_title_str))
					.setMessage(mainActivity.getResources().getString(R.string.failed_str))
					.setPositiveButton(mainActivity.getResources().getString(com.melsatra.dorel.safety1.R.string.ok_str),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	}
	
	private void refreshWifiListView(List<NVCameraPluginParamWiFi> list)
	{
		// A null list leaves the current view unchanged. The adapter is built once, and later
		// lists go through refreshWifiList.
		if (list!=null) {
			if(adapter == null){
				adapter = new WifiListAdapter(this,list, com.melsatra.dorel.safety1.R.layout.wifi_item_layout,cameraNode);
				wifiListView.setAdapter(adapter);
			}else{
				adapter.refreshWifiList(list);
			}
			// Runs after the adapter update so the height matches the new item count.
			setListViewHeightBasedOnChildren(wifiListView);
			
			// An empty list hides the view but keeps its space, since INVISIBLE is used rather
			// than GONE.
			if (adapter.getData().size()>0) {
				wifiListView.setVisibility(View.VISIBLE);
			}else{
				wifiListView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Height is the sum of the item heights plus one divider between each pair. Example: 3 items
	 * of 60 px and 2 px dividers give 180 + 2 × 2 = 184. With no items it gives 0.
	 */
	public void setListViewHeightBasedOnChildren(CornerListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) {  
            // pre-condition  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0,len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            // A null convertView makes the adapter build a fresh row, and measure(0, 0) asks for
            // its natural size with both specs unspecified.
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }  
	
	//------------------------方法回调------------------------------------------------------
	OnItemClickListener selectWifiOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			//当密码对话弹出时，如果点击了其他wifi隐藏当前的对话框
			if (dialog!=null&&dialog.isShowing())
			{
				dialog.dismiss();
			}

			// position indexes the same data the adapter shows.
			final NVCameraPluginParamWiFi node = adapter.getData().get(position);
		
			
			if (node!=null) 
			{
				// Reset on each tap so an earlier network's password is not carried over.
				wifiPassword="";
				canceled = false;
				
				LayoutInflater factory = getLayoutInflater();     					//取得自定义View   
		        final View selectView = factory.inflate(com.melsatra.dorel.safety1.R.layout.wifi_item_select, null); 
		        // input is replaced on each tap; the checkbox listener and the OK button read the
		        // current field.
		        input = (EditText)selectView.findViewById(com.melsatra.dorel.safety1.R.id.wifi_password);
		        
			    CheckBox checkBox = (CheckBox)selectView.findViewById(com.melsatra.dorel.safety1.R.id.rempasswprd);
			    checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {	
			    	
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {																					   //显示密码
						if(isChecked){	
					    input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}else{
					    input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					// Changing the input type can move the cursor, so it is put back at the end of
					// the text.
					input.setSelection(input.getText().toString().length());
					}
				});
			
				AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
				builder.setTitle(node.ssid)
						.setMessage(mainActivity.getResources().getString(R.string.input_wifi_password_str))
						.setView(selectView)
						.setPositiveButton(mainActivity.getResources().getString(com.melsatra.dorel.safety1.R.string.ok_str),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int whichButton) {
										// The password is read from the field only when OK is
										// pressed, then written on a worker thread.
										dialog.dismiss();
										wifiPassword = input.getText().toString();
										configWifiTask(node,wifiPassword);
									}
								})
						.setNegativeButton(mainActivity.getResources().getString(R.string.cancel_str),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int whichButton) {
										// Only sets the flag; AlertDialog closes itself when a
										// button is pressed.
										canceled =true;
									}
								});
					dialog = builder.create();
					dialog.show();
				}
			}

			// Cancels any pending keyboard task and schedules a new one 500 ms later on mTimer.
			private void showInput() {      
	            if (mTimerTask != null)
	            {
	                mTimerTask.cancel();
	                mTimerTask = null;
	            }

	            mTimerTask = new MyTimerTask();
	            mTimer.schedule(mTimerTask, 500);
	        }  
		};
	
	/**
	 * Runs on mTimer's background thread and toggles the soft keyboard.
	 */
	class MyTimerTask extends TimerTask {
	    	public void run()
	    	{
	    	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
	    }
	
	/**
	 * One timer thread shared by MyTimerTask runs; onDestroy cancels it, after which it accepts no
	 * more tasks.
	 */
	Timer mTimer = new Timer();
	
	
	
//------------------------重写生命周期------------------------------------------------------	
	@Override
	protected void onStart() {
		Log.d("MyLOG", "onStart "+this);
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.d("MyLOG", "onResume "+this);
		super.onResume();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 3 comes from gotoWifiHelpActivity; on RESULT_OK the help screen's data is forwarded
		// and this screen closes, while any other result keeps it open.
		if (requestCode == 3 && resultCode  == RESULT_OK ){
			
			Log.e("MyLog", "--------从help返回成功-------->");
			mainActivity.setResult(RESULT_OK,data);
			mainActivity.finish();
		}
	}
	
	
	@Override
	protected void onPause() {
		Log.d("MyLOG", "onPause "+this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d("MyLOG", "onStop "+this);

		// A pending keyboard task is dropped when the screen stops.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("MyLOG", "onDestroy "+this);
		// Dismissing here avoids leaking the password dialog's and the spinner's windows.
		if (dialog!=null&&dialog.isShowing()) 
		{
			dialog.dismiss();
		}
		closeDialog();
		// Stops the timer thread.
		mTimer.cancel();
		// Ends the config connection opened in initController (none without a camera node).
		if (controller!=null) {
			controller.closeConnection();
		}
		super.onDestroy();
	}
}
