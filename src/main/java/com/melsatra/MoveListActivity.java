/*
 * Lists the motion events of the current device, loaded page by page by the NVDeviceEventManager
 * singleton, which reports back through the handler. onCreate finishes at once when no device is
 * selected. Otherwise it creates the shared AWS client once, registers the handler with the
 * manager, wires the views in setEvents and then requests the first page with reset. The
 * isListViewRefresh flag decides whether a REQUEST_PREPARE message shows a progress dialog. Pull
 * gestures set it to true, and the delete action and the more button set it to false. The edit
 * button switches the adapter into delete mode, and leaving that mode deletes the checked events.
 * Otherwise a tap opens CaptureShareActivity with a local image path. A notice popup is shown
 * after layout until its hide button stores false under SHOW_NOTICE in the KVDB.
 */
package com.melsatra;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.adapter.DeviceEventListAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NVAppConfig;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.common.webapi.pojo.user.NVUserCredential;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.NVDeviceEventManager;
import com.melsatra.manager.ProfileManager;
import com.melsatra.widget.PullListView;
import com.melsatra.widget.PullListView.IXListViewListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveListActivity extends Activity
{
    private static final String   TAG              = "movelist";
    /**
     * Static, so it is shared by every instance: built once from the stored AWS credentials and
     * then handed to both the event manager and the adapter.
     */
    public static AmazonClientManager clientManager = null;

    /**
     * KVDB key for the notice popup; a missing key or true means the popup is shown.
     */
    private String SHOW_NOTICE = "movelistactivity_show_notice";
    private PopupWindow          noticeWindow;
    private MoveListActivity mainActivity = null;
    DeviceEventListAdapter mAdapter = null;
    private PullListView moveListView = null;
    /**
     * True while the list is in delete mode; the edit button flips it.
     */
    public boolean isEditing = false;
    private NVDeviceNode cameraNode;
    ProgressDialog pd;
    private TextView editView;
    View loadingView;
    /**
     * True when a pull gesture started the current load, so the list's own indicator is used
     * instead of the progress dialog.
     */
    boolean isListViewRefresh = false;

    /**
     * Results from NVDeviceEventManager arrive here. REQUEST_PREPARE shows the progress dialog
     * unless a pull gesture started the load. The two success messages reload the adapter from the
     * manager's data, and the list one also ends the pull states. REQUEST_ERROR carries an
     * NVAPIException in obj and shows its message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NVDeviceEventManager.REQUEST_PREPARE:
                    if(!isListViewRefresh) {
                        showDialog();
                    }
                    break;
                case NVDeviceEventManager.REQUEST_DELETE_SUCCESS: {
                    mAdapter.notifyDataSetChanged(NVDeviceEventManager.getinstance().getData());
                    dissDialog();
                    break;
                }
                case NVDeviceEventManager.REQUEST_LIST_SUCCESS: {
                    List<NVDeviceEvent> infoList = NVDeviceEventManager
                            .getinstance().getData();
                    mAdapter.notifyDataSetChanged(infoList);
                    moveListView.stopRefresh();
                    moveListView.stopLoadMore();
                    dissDialog();
                    break;
                }
                case NVDeviceEventManager.REQUEST_ERROR:
                    dissDialog();
                    moveListView.stopRefresh();
                    moveListView.stopLoadMore();
                    NVAPIException e = (NVAPIException) msg.obj;
                    NVBusinessUtilA
                            .getErrorAlertDialogWithMessage(
                                    NVBusinessUtilA.getAPIReturnMessage(e,
                                            MoveListActivity.this),
                                    MoveListActivity.this).show();
                    break;
            }
            // Runs after every message, including REQUEST_PREPARE, so the empty view follows
            // whatever the adapter holds at that point.
            showEmptyView();
        };
    };

    /**
     * An empty adapter shows the loading area with the more button instead of the spinner; any
     * data hides the whole area.
     */
    private void showEmptyView(){
        if(mAdapter.isEmpty()){
            loadingView.setVisibility(View.VISIBLE);
            showMoreButtonView(true);
        }else{
            loadingView.setVisibility(View.GONE);
            showMoreButtonView(false);
        }
    }
    
    private void showMoreButtonView(boolean isShow){
        if(isShow){
            findViewById(R.id.more_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar1).setVisibility(View.GONE);
        }else{
            findViewById(R.id.more_btn).setVisibility(View.GONE);
            findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new dialog and replaces the pd reference, so dissDialog cancels only the
     * latest one.
     */
    private void showDialog() {
        pd = NVBusinessUtilA.getProgressDialogWithMessage(null, mainActivity);
        pd.show();
    }

    /**
     * Cancel errors are ignored, for example when the activity window is already gone.
     */
    private void dissDialog() {
        try {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies before any view is inflated.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        mainActivity = this;
        
        setContentView(R.layout.movelist_main_layout);
        cameraNode = ProfileManager.getInstance().getCurrentDeviceNode();
        // Without a current device there is no deviceID to load; the activity finishes and skips
        // all setup, including setEvents.
        if (cameraNode == null) {
            finish();
            return;
        }
        
        if (clientManager == null) {
            clientManager = new AmazonClientManager(NVBusinessUtilA.getAWSCredentialSP(mainActivity));
        }
        
        // An unshown dialog, so dissDialog's isShowing check is false until showDialog replaces
        // it.
        pd = new ProgressDialog(mainActivity);
        // The handler is registered before reset so that the first page's messages reach this
        // activity.
        NVDeviceEventManager.getinstance().init(handler, clientManager);
        // A missing SD card only triggers a notice; loading still goes ahead.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            NVBusinessUtilA.getNoticeAlertDialogWithMessage(
                    com.melsatra.netviewalibs.R.string.error_sd_unmounted_str, mainActivity).show();
        }
        setEvents();
        isListViewRefresh = false;
        // The flag is false, so this first load shows the progress dialog.
        NVDeviceEventManager.getinstance().reset(cameraNode.deviceID);
    }

    public void setEvents() {
        moveListView = (PullListView) findViewById(R.id.movelist_listview_id);
        editView = (TextView)findViewById(R.id.navbar_next_button_tv);
        editView.setText(com.melsatra.netviewalibs.R.string.navbar_button_delete_str);
        TextView textView = (TextView)findViewById(R.id.navbar_label_tv);
        textView.setText(com.melsatra.netviewalibs.R.string.navbar_label_motion_str);
        
        loadingView = findViewById(R.id.movelist_loading_ll);
        findViewById(R.id.more_btn).setOnClickListener(onClickListener);
        editView.setOnClickListener(onClickListener);
        
        // Turns on the load-more footer that calls onLoadMore.
        moveListView.setPullLoadEnable(true);
        moveListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-down reloads from the first page and a load-more asks for the next one;
                // both set the flag that the handler reads when REQUEST_PREPARE arrives.
                NVDeviceEventManager.getinstance().reset(cameraNode.deviceID);
                isListViewRefresh = true;
            }

            @Override
            public void onLoadMore() {
                NVDeviceEventManager.getinstance().next(cameraNode.deviceID);
                isListViewRefresh = true;
            }

        });

        View back = findViewById(R.id.navbar_back_button_tv);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.finish();
            }
        });

        mAdapter = new DeviceEventListAdapter(this,
                cameraNode, clientManager);
        mAdapter.isDeleteMode(false);
        moveListView.setAdapter(mAdapter);
        moveListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Any scroll callback, even with no movement, sets the adapter's isRefreshImage
                // flag.
                mAdapter.isRefreshImage = true;
            }
        });
        moveListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The list puts one row before the events, so event i sits at position i+1 and the
                // row after the last event is skipped. For example, with 3 events, positions 1 to
                // 3 are events and position 4 is ignored.
                if (position != mAdapter.getData().size() + 1) {
                    if (isEditing) {
                        CheckBox cb = (CheckBox) view
                                .findViewById(R.id.movelist_item_cb);
                        cb.setChecked(!cb.isChecked());
                        // In delete mode the tap toggles the row's checkbox and passes the event
                        // index to the adapter.
                        mAdapter.setCheckBoxCheck(position - 1);
                    } else {
                        NVDeviceEventManager.getinstance().setCurrShowEvent(mAdapter.getData().get(position - 1));
                        Intent intent = new Intent(mainActivity,
                                CaptureShareActivity.class);
                        NVUserCredential u = NVRestFactory.getKeyManager().loadUserCredential();
                        // For user "Ann", serial S1 and param p, the path is IMAGE_PATH +
                        // "ann/S1/p.jpg", because the username is lowercased.
                        String localPath = NVAppConfig.IMAGE_PATH + u.username.toLowerCase() + "/" + cameraNode.serialNumber + "/"
                                + mAdapter.getData().get(position - 1).param + ".jpg";
                        intent.putExtra("imagepath", localPath);
                        intent.putExtra("imagename", mAdapter.getData().get(position - 1).param + ".jpg");
                        mainActivity.startActivity(intent);
                    }
                }
            }
        });
    
        // The notice defaults to shown; only a KVDB entry set to false hides it. A missing key
        // makes getBoolean throw a JSONException, and the catch sets the flag to true again.
        boolean disFlag = true;
        try {
            JSONObject configKVDB = ProfileManager.getInstance().getKVDB();
            if(configKVDB != null){
                disFlag = configKVDB.getBoolean(SHOW_NOTICE);
            }
            Log.i("---", "show_notice_inMoveList_act:" + disFlag);
        } catch (Exception e) {
            disFlag = true;
            e.printStackTrace();
        }
        if(disFlag) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            final View anchorView = findViewById(R.id.movelist_include);
            final View contentView = getLayoutInflater().inflate(R.layout.movelist_window, null);
            // The popup spans the full screen width and wraps its content height.
            noticeWindow = new PopupWindow(contentView, dm.widthPixels, LayoutParams.WRAP_CONTENT);
            // A tap on the popup body only closes it for this visit; the hide button also saves
            // false so later visits skip it.
            contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noticeWindow != null && noticeWindow.isShowing()) {
                    noticeWindow.dismiss();
                    Log.i("contentView", "contentView is click");
                }
            }
            });
            View hide_window_bt = contentView.findViewById(R.id.hide_window_bt);
            hide_window_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noticeWindow != null && noticeWindow.isShowing()) {
                    noticeWindow.dismiss();
                    try {
                        ProfileManager.getInstance().getKVDB().put(SHOW_NOTICE, false);
                        NVBusinessUtilA.saveConfigKVDB(ProfileManager.getInstance().getKVDB(), mainActivity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            });
            // show the notice once the layout is done, so the anchor has a position
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                
                @Override
                public boolean queueIdle() {
                    try {
                        // Checked again when the queue goes idle, after layout, so the anchor has
                        // a position; returning false removes this idle handler after its single
                        // run.
                        if(ProfileManager.getInstance().getKVDB().has(SHOW_NOTICE)){
                            if(ProfileManager.getInstance().getKVDB().getBoolean(SHOW_NOTICE)) {
                                noticeWindow.showAsDropDown(anchorView);
                            }
                        }else{
                            noticeWindow.showAsDropDown(anchorView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.navbar_next_button_tv: {
                    // Leaving delete mode with checked events sends them to the manager for
                    // deletion; with none checked, nothing is sent.
                    isEditing = isEditing ? false : true;
                    editView.setText(isEditing ? com.melsatra.netviewalibs.R.string.navbar_button_done_str : com.melsatra.netviewalibs.R.string.navbar_button_delete_str);
                    mAdapter.isDeleteMode(isEditing);
                    if (!isEditing) {
                        List<NVDeviceEvent> deList = mAdapter
                                .getDeleteList();
                        if (!deList.isEmpty()) {
                            NVDeviceEventManager.getinstance().delete(deList,
                                    cameraNode.deviceID);
                            // A false flag makes REQUEST_PREPARE show the progress dialog while the
                            // deletion runs.
                            isListViewRefresh = false;
                        } 
                    }
                    break;
                }
                case R.id.more_btn: {
                    // Reloads from the first page with the progress dialog shown, since the flag
                    // is set to false.
                    NVDeviceEventManager.getinstance().reset(cameraNode.deviceID);
                    isListViewRefresh = false;
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void showDownloading() {
          loadingView.setVisibility(View.VISIBLE);
          LayoutParams attrs = getWindow().getAttributes(); 
          // The OR sets only the fullscreen bit; hideDownloading clears that same bit and leaves
          // the other window flags alone.
          attrs.flags |= LayoutParams.FLAG_FULLSCREEN;//hide the status bar while downloading
          getWindow().setAttributes(attrs); 
}

    public void hideDownloading() {
          loadingView.setVisibility(View.GONE);
          LayoutParams attrs = getWindow().getAttributes(); 
          attrs.flags &= (~LayoutParams.FLAG_FULLSCREEN);//show the status bar again
          getWindow().setAttributes(attrs); 
    }

    @Override
    protected void onStart() {
        Log.d("MyLOG", "onStart " + this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d("MyLOG", "onResume " + this);
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) mainActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted by this app is cleared whenever the list comes to the
        // foreground.
        notificationManager.cancelAll();
    }

    @Override
    protected void onPause() {
        Log.d("MyLOG", "onPause " + this);
        // The popup is dismissed before the activity pauses so that it is not left attached to a
        // window that is going away.
        if(noticeWindow != null && noticeWindow.isShowing()) {
          noticeWindow.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("MyLOG", "onStop " + this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("MyLOG", "onDestroy " + this);
        super.onDestroy();
        // The manager's event data is cleared once the activity is destroyed, which also happens
        // when onCreate finished early.
        NVDeviceEventManager.getinstance().clear();
    }

}
