package com.melsatra.fragmet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melsatra.AirQualityActivity;
import com.melsatra.MySmartDeviceSettingActivity;
import com.melsatra.MySocketActivity;
import com.melsatra.OwnCameraActivity;
import com.melsatra.PIRActivity;
import com.melsatra.PhoneCamLiveActivity;
import com.melsatra.SmartSwitchActivity;
import com.melsatra.WeatherStationActivity;
import com.melsatra.adapter.FriendCameraAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.common.webapi.pojo.device.NVDeviceNode;
import com.melsatra.dorel.safety1.R;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.FriendCameraList;
import com.melsatra.misc.RemoveFriendCameraDialog;
import com.melsatra.widget.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Tab listing the devices other users share with this account. Row n of the list (after the
 * refresh header) is shared device n - 1; a tap opens it as the own list does (a camera in the
 * camera screen's share mode) and a long press offers to remove it.
 */
public class FriendCamFragment extends Fragment {

    /** Map keys in the order FriendCameraAdapter reads them. */
    private static final String[] ITEM_KEYS = {"icon", "online", "dname", "oname", "cinfo", "serverAddress"};
    /** Row view ids in the order FriendCameraAdapter reads them. */
    private static final int[] ITEM_IDS = {R.id.friendcam_item_camera_id, R.id.friendcam_item_online_id,
            R.id.friendcam_item_dname_id, R.id.friendcam_item_oname_id, R.id.friendcam_item_cinfo_id,
            R.id.friendcam_item_switch_btn, R.id.friendcam_item_networktype_iv};

    private PullToRefreshListView listView;
    private FriendCameraAdapter adapter;
    private FriendCameraList cameraList;
    /**
     * The rows the adapter shows. It is a copy of the camera list's maps, updated on the UI thread
     * only, because the camera list is rebuilt on a worker thread.
     */
    private final ArrayList<HashMap<String, Object>> shownList = new ArrayList<HashMap<String, Object>>();
    private AsyncTask<Void, Void, Boolean> refreshTask;
    private boolean needRefresh = true;
    private SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friendcam_main_layout, container, false);
        view.findViewById(R.id.navbar_back_button_tv).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.navbar_label_tv)).setText(R.string.friendcam_title_str);

        cameraList = new FriendCameraList(getActivity());
        adapter = new FriendCameraAdapter(getActivity(), shownList, R.layout.friendcam_item_layout, ITEM_KEYS, ITEM_IDS);
        listView = (PullToRefreshListView) view.findViewById(R.id.friendcam_listview_id);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefreshTask();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) {
                    return;
                }
                NVDeviceNode node = cameraList.getCameraNode(position - 1);
                ProfileManager.getInstance().setCurrentDeviceNode(node);
                OwnCameraActivity.THEnabled = true;
                OwnCameraActivity.VoIPEnabled = true;
                // A shared device's settings belong to its owner.
                MySmartDeviceSettingActivity.invokeFromMycameraList = false;
                Class<?> screen = screenFor(node);
                Intent intent = new Intent(getActivity(), screen);
                if (screen == OwnCameraActivity.class) {
                    intent.putExtra(OwnCameraActivity.KEY_FOR_CAMERA_MODE, OwnCameraActivity.CAMERA_MODE_SHARE);
                }
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) {
                    return false;
                }
                new RemoveFriendCameraDialog(getActivity(), listView).setDialog(adapter, position - 1, cameraList).show();
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list loads once when the tab is first shown; later loads come from a pull.
        if (needRefresh) {
            needRefresh = false;
            listView.clickRefresh();
        }
    }

    @Override
    public void onPause() {
        stopRefreshTask();
        listView.onRefreshComplete(null);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A new view loads its list again.
        needRefresh = true;
        super.onDestroyView();
    }

    /** The screen MyCamFragment opens for this device: phone camera, then by serial prefix. */
    private static Class<?> screenFor(NVDeviceNode node) {
        String serial = node.serialNumber;
        if (NVBusinessUtilA.isPhoneCamera(String.valueOf(node.deviceID))) {
            return PhoneCamLiveActivity.class;
        } else if (serial.startsWith("2003")) {
            return PIRActivity.class;
        } else if (serial.startsWith("2000")) {
            return SmartSwitchActivity.class;
        } else if (serial.startsWith("2001")) {
            return WeatherStationActivity.class;
        } else if (serial.startsWith("2002")) {
            return AirQualityActivity.class;
        } else if (serial.startsWith("0300")) {
            return MySocketActivity.class;
        }
        return OwnCameraActivity.class;
    }

    private void startRefreshTask() {
        stopRefreshTask();
        refreshTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return cameraList.refreshCameraList(NVRestFactory.getKeyManager().loadUserCredential());
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                showCameraList(ok);
                listView.onRefreshComplete(getString(com.melsatra.netviewalibs.R.string.pulltorefresh_last_update)
                        + formatter.format(new Date()));
            }

            @Override
            protected void onCancelled(Boolean ok) {
                // The worker may have rebuilt the camera list before it stopped.
                showCameraList(ok);
            }
        };
        refreshTask.execute();
    }

    /** Copies a freshly loaded camera list into the rows; after a failed load the old rows stay. */
    private void showCameraList(Boolean loaded) {
        if (Boolean.TRUE.equals(loaded)) {
            shownList.clear();
            shownList.addAll(cameraList.getCameraList());
            adapter.notifyDataSetChanged();
        }
    }

    private void stopRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }
}
