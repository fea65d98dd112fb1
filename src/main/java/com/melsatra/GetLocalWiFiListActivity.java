/*
 * Collects the Wi-Fi SSID and password a device should join. It then either hands off to a QR-code
 * or music-based guide screen or, in socket mode, broadcasts the credentials itself through the
 * FirstTimeConfig library. On resume the screen loads the phone's scan results into the list and
 * pre-fills the SSID of the current connection; tapping a row copies its SSID and moves focus to
 * the password field. The next button, or Enter in the password field, runs next(), which saves
 * the credentials and picks the path from the "configtype" value that the static launchers or
 * other screens store in the ProfileManager key-value store. In socket mode isCalled turns the
 * same button into a start/stop toggle, and library events come back through the handler, which
 * shows a result dialog and stops sending.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.integrity_project.smartconfiglib.FirstTimeConfig;
import com.integrity_project.smartconfiglib.FirstTimeConfigListener;
import com.melsatra.adapter.WifiScanResultListAdapter;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.manager.ProfileManager;
import com.melsatra.misc.CC3XWifiManager;
import com.melsatra.misc.CornerListView;
import com.melsatra.netviewalibs.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.List;

import org.json.JSONException;

public class GetLocalWiFiListActivity extends Activity implements FirstTimeConfigListener {

    /**
     * Intent extra read in onCreate; only the value CONFIG_INTELSOCKET changes the labels and
     * looks up the progress bar.
     */
    public static final String KEY_FOR_TYPE = "key_for_type";

    /**
     * Used both as an intent extra value and as a "configtype" value in next(), so the two checks
     * compare against the same string.
     */
    public static final String CONFIG_INTELSOCKET = "intelsocket";

    private static final int DLG_CONNECTION_SUCCESS = 6;
    private static final int DLG_CONNECTION_FAILURE = 7;
    private static final int DLG_CONNECTION_TIMEOUT = 8;

    private GetLocalWiFiListActivity mainActivity = null;

    private EditText ssidText;
    private EditText passwordText;
    private ScrollView scrollView;
    private String  type;
    /**
     * True while credentials are being transmitted; sendPacketData sets it and stopPacketData
     * clears it, so the next button alternates between start and stop.
     */
    public boolean isCalled;

    private TextView next;

    /**
     * Looked up only when the intent type is CONFIG_INTELSOCKET and otherwise stays null, which
     * stopPacketData checks for.
     */
    private ProgressBar startPb;

    private final String TAG = GetLocalWiFiListActivity.class.getSimpleName();

    /**
     * Last scan results shown in the list. It keeps its previous value (initially null) when a
     * scan request is refused, and the item click listener indexes into it by row position.
     */
    private List<ScanResult> wifiList = null;

    private CornerListView wifiListView = null;
    private View refreshButton = null;

    private WifiScanResultListAdapter adapter;

    private FirstTimeConfig firstConfig = null;

    /**
     * On the first call it builds a FirstTimeConfig from the current fields, starts sending and
     * shows the progress bar; a call while isCalled is true delegates to stopPacketData instead.
     */
    private void sendPacketData() throws Exception {
        if (!isCalled) {
            isCalled = true;

            next.setText(R.string.mysocket_stop_config);

            try {
                // A new instance is built on every start, so SSID or password edits made between
                // runs are picked up.
                firstConfig = getFirstTimeConfigInstance(mainActivity);
            } catch (Exception e) {
            }
            firstConfig.transmitSettings();
            startPb.setVisibility(View.VISIBLE);

            Log.e(TAG, "send pkt");
        } else {
        	if( firstConfig != null ) {
        		// only stop transmitting  if send pkt 
        		stopPacketData();
        	}
        }
    }

    /**
     * Packs the trimmed SSID, the password exactly as typed, the gateway address from
     * CC3XWifiManager and a fixed device name into a FirstTimeConfig that reports to apiListener.
     * The 8-character rule in next() applies only to the saved copy, not to this password.
     */
    private FirstTimeConfig getFirstTimeConfigInstance(FirstTimeConfigListener apiListener) throws Exception {
        String ssidFieldTxt = ssidText.getText().toString().trim();
        String passwdText = passwordText.getText().toString();
        String deviceInput = "NetView Cloud Device";
        deviceInput = deviceInput.length() == 0 ? "NetView Cloud Device" : deviceInput;

        byte[] ssidBytes = null;

        Log.e(TAG, "" + apiListener + " " + ssidBytes + " " + getWiFiManagerInstance().getGatewayIpAddress()
                + " " + ssidFieldTxt + " " + deviceInput);
        return new FirstTimeConfig(apiListener, passwdText, ssidBytes,
                getWiFiManagerInstance().getGatewayIpAddress(), ssidFieldTxt, deviceInput);
    }

    private CC3XWifiManager mCC3XWifiManager = null;

    /**
     * Creates one CC3XWifiManager bound to this activity on first use and returns the same
     * instance afterwards.
     */
    public CC3XWifiManager getWiFiManagerInstance() {
        if (mCC3XWifiManager == null) {
            mCC3XWifiManager = new CC3XWifiManager(mainActivity);
        }

        return mCC3XWifiManager;
    }

    /**
     * Built while the activity is constructed, so it belongs to the main thread's looper and
     * library callbacks posted here can show dialogs. Every message, known or not, ends in
     * stopPacketData, so any result returns the button to its start label.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handler msg : " + msg.what + " " + msg.obj);
            switch (msg.what) {
                case DLG_CONNECTION_TIMEOUT:
                    NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.alert_connection_failed, mainActivity).show();
                    Log.e(TAG, "DLG_CONNECTION_TIMEOUT");
                    break;
                case DLG_CONNECTION_SUCCESS:
                    NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.alert_successfully_connected, mainActivity).show();
                    Log.e(TAG, "DLG_CONNECTION_SUCCESS");
                    break;
                case DLG_CONNECTION_FAILURE:
                    NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.alert_connection_failed, mainActivity).show();
                    Log.e(TAG, "DLG_CONNECTION_FAILURE");
                    break;
                default:
                    break;
            }
            stopPacketData();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.melsatra.dorel.safety1.R.layout.getlocal_wifilist_layout);
        mainActivity = this;
        // Keeps the keyboard hidden when the screen opens; it is shown later only when a list row
        // is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ssidText = (EditText)findViewById(com.melsatra.dorel.safety1.R.id.qrconfig_ssid_et);
        passwordText = (EditText)findViewById(com.melsatra.dorel.safety1.R.id.qrconfig_password_et);
        scrollView = (ScrollView)findViewById(com.melsatra.dorel.safety1.R.id.qrconfig_wifilist_scrollView_id);

        View back = findViewById(com.melsatra.dorel.safety1.R.id.navbar_back_button_tv);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );

        // A missing extra becomes "default", so the equals checks below never see null.
        type = getIntent().getStringExtra(KEY_FOR_TYPE);
        if (type == null) {
            type = "default";
        }
        next = (TextView) findViewById(com.melsatra.dorel.safety1.R.id.navbar_next_button_tv);
        if (type.equals(CONFIG_INTELSOCKET)) {
            next.setText(R.string.mysocket_start_config);
            ((TextView) findViewById(com.melsatra.dorel.safety1.R.id.setting_caminfo_textView1)).setText(R.string.mysocket_title);
            startPb = (ProgressBar)findViewById(com.melsatra.dorel.safety1.R.id.navbar_pb);
        }
        next.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                next();
            }
        } );

        wifiListView = (CornerListView)findViewById(com.melsatra.dorel.safety1.R.id.wifilist_listview_id);
        wifiListView.setOnItemClickListener(selectWifiOnItemClickListener);

        refreshButton = findViewById(com.melsatra.dorel.safety1.R.id.qrcode_config_refresh_rl);
        refreshButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                refreshWifiListView();
            }
        } );

        // Reacts on key-down only and consumes that event, so one Enter press runs next() once.
        passwordText.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    next();
                    ret = true;
                }
                return ret;
            }
        } );

        CheckBox hidePassword = (CheckBox)findViewById(com.melsatra.dorel.safety1.R.id.hidepassword_cb);
        // When checked, the password is masked; when unchecked, it is shown as plain text.
        hidePassword.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if( isChecked ) {
                    passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordText.setTransformationMethod(null);
                }
            }
        } );
    }

    /**
     * Validates the SSID, saves both fields to the "qrcodeconfig" preferences, then branches on
     * the stored config type rather than on the intent's type field.
     */
    private void next() {
        String password = passwordText.getText().toString();
        String ssid = ssidText.getText().toString().trim();

        // Passwords under 8 characters are saved as empty. For example, "abc1234" (7 chars) is
        // stored as "", while 8 or more characters are kept.
        if (password.length() < 8) {
            password = "";
        }
        if (TextUtils.isEmpty(ssid)) {
            NVBusinessUtilA.getNoticeAlertDialogWithMessage(R.string.please_input_ssid, mainActivity).show();
        } else {
            SharedPreferences sp = getSharedPreferences("qrcodeconfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("ssid", ssid).commit();
            edit.putString("password", password).commit();

            // This local variable hides the field of the same name. If reading the store throws
            // JSONException, it stays "" and the flow falls through to the error toast.
            String type = "";
            try {
                type = ProfileManager.getInstance().getsKVDB().getString("configtype");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent mIntent;
            if (type.equals("qrcode")) {
                mIntent = new Intent(mainActivity, QRCodeConfigWifiGuideActivity.class);
            } else if (type.equals("musicplay")) {
                mIntent = new Intent(mainActivity, MusicConfigWifiGuideActivity.class);
            } else if (type.equals(CONFIG_INTELSOCKET)) {
                try {
                    sendPacketData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else {
                Toast.makeText(mainActivity, "an error coming type: " + type, Toast.LENGTH_LONG).show();
                return;
            }
            // Finishing before starting the guide removes this screen from the back stack.
            finish();
            startActivity(mIntent);
            overridePendingTransition(com.melsatra.dorel.safety1.R.anim.in_right2left,
                    com.melsatra.dorel.safety1.R.anim.out_right2left);
        }
    }

    /**
     * Stores "musicplay" before launching, so next() later routes to the music guide.
     */
    public static void musicConfigWifi(Activity activity) {
        Intent i = new Intent(activity, GetLocalWiFiListActivity.class);
        try {
            ProfileManager.getInstance().getsKVDB().put("configtype", "musicplay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivity(i);
    }

    /**
     * Stores "qrcode" before launching, so next() later routes to the QR-code guide.
     */
    public static void qrcodeConfigWifi(Activity activity) {
        Intent i = new Intent(activity, GetLocalWiFiListActivity.class);
        try {
            ProfileManager.getInstance().getsKVDB().put("configtype", "qrcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivity(i);
    }

    private AdapterView.OnItemClickListener selectWifiOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps into wifiList, which is the list handed to the adapter at the last
            // refresh.
            final ScanResult node = wifiList.get(position);
            if (node != null) {
                scrollView.scrollTo(0, 0);
                ssidText.setText(node.SSID);
                passwordText.requestFocus();

                InputMethodManager systemService = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.showSoftInput(passwordText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    /**
     * Warns when Wi-Fi is off. Otherwise it requests a scan, reads whatever results the system
     * holds at that moment, rebuilds the adapter, sizes the list to fit every row and pre-fills
     * the SSID of the current connection.
     */
    private void refreshWifiListView() {

        WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);

        if (!wm.isWifiEnabled()) {
            NVBusinessUtilA.getInfoAlertDialogWithMessage(R.string.qrconfig_wifi_turnon_wifi, mainActivity).show();
        } else {
            if (wm.startScan()) {
                wifiList = wm.getScanResults();
            }

            // The adapter is rebuilt on every refresh, even when a refused scan left wifiList
            // unchanged.
            adapter = new WifiScanResultListAdapter(this, wifiList, com.melsatra.dorel.safety1.R.layout.wifi_item_layout);
            wifiListView.setAdapter(adapter);
            setListViewHeightBasedOnChildren(wifiListView);

            WifiInfo connectionInfo = wm.getConnectionInfo();
            String ssidInWm = connectionInfo.getSSID();

            Log.e(TAG, "ssid: "+ ssidInWm);

            // for jellybean issue, the wm.getSSID is enclosed within quotation mark
            // we have to remove them.
            ssidInWm = removeQuotationsInCurrentSSIDForJellyBean(ssidInWm);
            ssidText.setText(ssidInWm);
            Log.e(TAG, "after remove ssid: "+ ssidInWm);
            passwordText.requestFocus();
        }

    }

    /**
     * Measures every row with an unspecified size and adds the dividers between rows, e.g. 3 rows
     * of 48 px with 1 px dividers give 144 + 2 = 146; no rows give 0.
     */
    public void setListViewHeightBasedOnChildren( CornerListView listView ) {
        ListAdapter listAdapter = listView.getAdapter();
        if( listAdapter != null ) {
            int totalHeight = 0;

            for( int i = 0; i < listAdapter.getCount(); i++ ) {
                View listItem = listAdapter.getView( i, null, listView );
                listItem.measure( 0, 0 );
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * Math.max( 0, listAdapter.getCount() - 1 ));
            listView.setLayoutParams( params );
        }
    }

    private MulticastSocket listenSocket;

    /**
     * Binds to the wildcard address on the given port and joins the mDNS multicast group
     * 224.0.0.251. The socket is created unbound so the reuse flag can be set before bind, where
     * it takes effect.
     */
    private void createBroadcastUDPSocket( int port ) throws Exception {
        InetSocketAddress localAddr = new InetSocketAddress( (InetAddress)null, port );

        listenSocket = new MulticastSocket( null );
        // allow the bind below to succeed even if the address is already in use
        listenSocket.setReuseAddress( true );
        listenSocket.bind( localAddr );
        // 255 is the largest TTL a multicast socket accepts.
        listenSocket.setTimeToLive( 255 );
        listenSocket.joinGroup( InetAddress.getByName( "224.0.0.251" ) );
        listenSocket.setBroadcast( true );
    }

    /**
     * True only when the Wi-Fi network entry reports a connection.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager)mainActivity.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo mWifi = connManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        return mWifi.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshWifiListView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops any running transmission once the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        stopPacketData();
        super.onStop();
    }

    @Override
    public void onFirstTimeConfigEvent(FtcEvent event, Exception e) {
        Log.e(TAG, "onFirstTimeConfigEvent invoke: " + event + " " + e);
        // If e is null, the NullPointerException thrown by printStackTrace is absorbed here.
        try {
            e.printStackTrace();
        } catch (Exception e1) {
        }
        switch (event) {
            case FTC_ERROR:
                handler.sendEmptyMessage(DLG_CONNECTION_FAILURE);
                break;
            case FTC_SUCCESS:
                handler.sendEmptyMessage(DLG_CONNECTION_SUCCESS);
                break;
            case FTC_TIMEOUT:
                handler.sendEmptyMessage(DLG_CONNECTION_TIMEOUT);
                break;

        }
    }

    /**
     * Does nothing unless a transmission was started. The flag and label are reset before
     * stopTransmitting, so the UI returns to its start state even if that call throws.
     */
    private void stopPacketData() {
        if (isCalled) {
            try {
                isCalled = false;
                next.setText(getResources().getString(R.string.mysocket_start_config));
                if (startPb != null) {
                    startPb.setVisibility(View.INVISIBLE);
                }
                firstConfig.stopTransmitting();
                Log.e(TAG, "stop pkt");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * On API 17 and later, a value wrapped in double quotes loses them: "\"Home\"" becomes "Home".
     * Earlier versions and unquoted values come back unchanged.
     */
    public String removeQuotationsInCurrentSSIDForJellyBean(String ssidInWm ) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ssidInWm.startsWith( "\"" ) && ssidInWm.endsWith( "\"" ) ) {
            ssidInWm = ssidInWm.substring( 1, ssidInWm.length() - 1 ); // remove the quotation
        }
        return ssidInWm;
    }

    private MyThread thread = null;

    /**
     * Receives datagrams on listenSocket until interrupted. Each one goes to parseMDns and is
     * logged, and errors are printed without ending the loop.
     */
    private final class MyThread extends Thread {

        @Override
        public void run() {
            Log.e(TAG, "start thread");
            // One 100-byte buffer is reused for every packet. getData returns the whole array, so
            // parseMDns checks its bounds against 100 bytes, not the received length.
            byte[] buf = new byte[100];
            DatagramPacket pack = new DatagramPacket(buf, buf.length);

            while (!this.isInterrupted()) {
                try {
                    listenSocket.receive(pack);
                    byte[] data = pack.getData();
                    try {
                        parseMDns(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "data2: " + new String(data) + " from address:" + pack.getAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Skips the 12-byte DNS header and steps over each length-prefixed label of the first name
     * until a zero length. It then skips the 10 bytes that hold type, class, TTL and data length
     * in a DNS record, and reads one length byte plus that many bytes as a string. For example, a
     * label of length 3 read at 12 moves pos from 13 to 16, where the next length is read. It
     * returns false as soon as any bound check fails.
     */
    private boolean parseMDns(byte[] data) throws Exception {
        boolean ret = false;
        if (data.length < 13) {
            return ret;
        }
        int pos = 12;
        int len = (0xff & data[pos++]);
        while (len > 0) {
            if (data.length < pos + len)
                return ret;
            pos += len;
            if (data.length < pos + 1)
                return ret;
            len = (0xff & data[pos++]);
        }

        pos += 10;
        if (data.length < pos + 1)
            return ret;
        len = (0xff & data[pos++]);
        if (data.length < pos + len)
            return ret;
        String product = new String(data, pos, len);
        System.out.println(product);
        return true;
    }

    /**
     * Creates the socket on mDNS port 5353 and starts one listener thread, each only if not
     * already present, so repeated calls create nothing new.
     */
    private void initListener() {
        if (listenSocket == null) {
            try {
                createBroadcastUDPSocket(5353);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (thread == null) {
            thread = new MyThread();
            thread.start();
        }
    }

    /**
     * The thread is interrupted before the socket is closed. Closing makes a pending receive
     * throw, and the interrupt flag then ends the loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (listenSocket != null) {
            try {
                listenSocket.leaveGroup(InetAddress.getByName("224.0.0.251"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            listenSocket.close();
        }
    }
}
