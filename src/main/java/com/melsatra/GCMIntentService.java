/*
 * Bridges the GCM push library and the app's REST backend. The library calls onRegistered,
 * onUnregistered and onMessage as the device's push state changes; registration uploads the
 * device's details to the server with up to five retries, then marks the library's
 * registered-on-server flag. Incoming messages become a status-bar notification that opens
 * NetViewActivity. startGCM decides whether to register, unregister or finish a server upload.
 * stopGCM cancels any pending upload task, and cleanGCM drops everything.
 */
package com.melsatra;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.app.NVAppConfig;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPICreateUserPNSInfoRequest;
import com.melsatra.common.webapi.pojo.user.NVUserPNSInfo;
import com.melsatra.netviewalibs.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG            = "GCMIntentService";
    private static String errMsg               = null;
    /**
     * Upload task that startGCM creates and stopGCM cancels; it clears itself once it finishes.
     */
    static AsyncTask<Void, Void, Void> mRegisterTask;
    
    public GCMIntentService() {
        super(NVAppConfig.GCM_SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String regId){
        Log.i(TAG, "Device registered: regId = " + regId);
        if (regPns(context, regId))
            Log.i(TAG, "reg on server success.");
    }
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.i(TAG, "Device unregistered");
        // The flag is checked first, so the server call is skipped when nothing was uploaded or
        // cleanGCM has already cleared the flag.
        if (GCMRegistrar.isRegisteredOnServer(context)) 
            unregPns(context, regId);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "handle message..");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        // The "time" extra must be epoch milliseconds as a decimal string; if it is missing or not
        // a number, parseLong throws and no notification is posted.
        Date date = new Date(Long.parseLong(intent.getStringExtra("time")));
        String msg = getString(R.string.gcm_service_notice) + intent.getStringExtra("alert") + " || " + getString(R.string.gcm_service_time) + sdf.format(date);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);        
        // This first Notification only carries the icon and sound and vibrate defaults into the
        // Builder below, which replaces it.
        Notification notification = new Notification(com.melsatra.dorel.safety1.R.drawable.icon, msg, System.currentTimeMillis());
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Intent msgIntent = new Intent(context, NetViewActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, msgIntent, 0);
        notification = new Notification.Builder(context).setSmallIcon(notification.icon).setTicker(msg).setDefaults(notification.defaults).setContentTitle(context.getResources().getString(com.melsatra.dorel.safety1.R.string.app_name)).setContentText(msg).setContentIntent(contentIntent).build();
        // The id is always 0, so each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, notification);
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {    
        Log.i(TAG, "Recoverable Error: " + errorId);
        // Returning false tells the library not to retry after this error.
        return false;
    }
    

    public static boolean regPns(Context context, String regId){
        String UDID = NVBusinessUtilA.getUDID(context);
        if (UDID != null) {
            // Records the push user before uploading; startGCM later compares it, through
            // getPNSUser, with the logged-in username.
            NVBusinessUtilA.savePNSUser(context);
            int retryCount = 0;
            // The post-increment makes retryCount the number of attempts when one succeeds (1 to
            // 5). If all five fail, the last check bumps it to 6. For example, success on the
            // third try leaves 3, which passes the test below.
            while (retryCount++ < 5) 
            	if (uploadUserPNSInfo(regId, context)) break;
            if (retryCount <= 5) {
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            }
        } 
        return false;
    }   
    
    public static boolean unregPns(Context context, String regId){
        boolean isUpSuccess = false;
        String UDID = NVBusinessUtilA.getUDID(context);
        if (UDID != null) {
            int retryCount = 0;
            while (retryCount++ < 5) 
            	if (uploadUserPNSInfo(regId, context)) break;
            // Uses the same create call and retry count as regPns. The server flag below is
            // cleared even when every attempt fails.
            if (retryCount <= 5)
                isUpSuccess = true;
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
        return isUpSuccess;
    }
   
    /**
     * Builds one request from the host address, UDID, locale, time zone, registration ID, OS
     * release and device model. It returns true only if createUserPNSInfo throws no
     * NVAPIException.
     */
    public static boolean uploadUserPNSInfo(String regId, Context context) {
        NVRestAPICreateUserPNSInfoRequest request = new NVRestAPICreateUserPNSInfoRequest();    
        request.userPNSInfo = new NVUserPNSInfo();
        request.userPNSInfo.hostname = NVBusinessUtilA.getIP();
        request.userPNSInfo.udid = NVBusinessUtilA.getUDID(context);
        request.userPNSInfo.locale = NVBusinessUtilA.getLocale(context);
        request.userPNSInfo.timezone = NVBusinessUtilA.getTimeZone();
        request.userPNSInfo.regid = regId;
        request.userPNSInfo.systemVersion = Build.VERSION.RELEASE;
        request.userPNSInfo.hardwareModule = Build.MODEL;
        boolean regSuccess = false; 
        try {
            NVRestFactory.getRestClient().createUserPNSInfo(request);
            regSuccess = true;
        } catch (NVAPIException e) {
        	e.printStackTrace();
        }
        return regSuccess;
    }
       
    /**
     * Returns the builder, so the caller shows the dialog. With no error message it gives a plain
     * notice with one OK button. Otherwise it chooses the text by error code and adds a button
     * that opens the system sync settings. That dialog cannot be cancelled, so the user must pick
     * a button.
     */
    public static AlertDialog.Builder getAlertDialog(final MycamSettingNewActivity activity) {
        AlertDialog.Builder mAlertDialog;
        if (errMsg == null) {
            mAlertDialog = new AlertDialog.Builder(activity);
            mAlertDialog.setTitle(R.string.ok_alert_title)
                    .setMessage(R.string.c2dm_unsupport_str)
                    .setNegativeButton(com.melsatra.dorel.safety1.R.string.ok_str, null)
                    .create();
        } else {
            String alertMsg = "";
            if (errMsg.equals("ACCOUNT_MISSING"))
                alertMsg = activity.getString(R.string.c2dm_acc_miss_msg);
            else
                alertMsg = activity.getString(R.string.c2dm_unsupport_str);
            mAlertDialog = new AlertDialog.Builder(activity);
            mAlertDialog.setTitle(R.string.ok_alert_title)
                    .setMessage(alertMsg)
                    .setPositiveButton(R.string.c2dm_bind_now_str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                                    activity.startActivity(intent);
                                }
                            }).setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .create();
        }
        return mAlertDialog;
    }
    public static void startGCM (Context context) {
        try {
            // Both checks throw if the device or manifest cannot use GCM. The catch below then
            // only logs, and nothing is registered.
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            final String regId = GCMRegistrar.getRegistrationId(context);
            final Context contextTmp = context;
            // An empty ID means the library has none stored yet. Registering here returns later
            // through onRegistered.
            if (regId.equals("")) {
                GCMRegistrar.register(context, NVAppConfig.GCM_SENDER_ID);
            } else {
                String pnsUser = NVBusinessUtilA.getPNSUser(context);
                // When the stored push user is missing or differs from the current login, the
                // device is unregistered, so the old user's ID stops receiving pushes.
                if (pnsUser == null || !pnsUser.equals(NVRestFactory.getKeyManager().loadUserCredential().username)) {
                    GCMRegistrar.unregister(context);
                } else {
                    // The library already holds an ID for this user, but the server upload has not
                    // succeeded yet, so it is retried off the main thread.
                    if (!GCMRegistrar.isRegisteredOnServer(contextTmp)) { 
                        mRegisterTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                boolean registered = regPns(contextTmp, regId);
                                // A failed upload unregisters the device, so a later startGCM
                                // starts over with a fresh registration.
                                if (!registered)
                                    GCMRegistrar.unregister(contextTmp);
                                return null;
                            }
                            @Override
                            protected void onPostExecute(Void result) {
                                mRegisterTask = null;
                            }
                        };
                        mRegisterTask.execute(null, null, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
     }
    public static void stopGCM(Context context) {
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        // Lets the library release what it set up for this context once any pending upload has
        // been cancelled.
        GCMRegistrar.onDestroy(context);
    }
    
    public static void cleanGCM(Context context) {
    	try
    	{
    		// The flag is cleared before unregistering, so onUnregistered skips its server call.
    		GCMRegistrar.setRegisteredOnServer(context, false);
       		GCMRegistrar.unregister(context);
    		NVBusinessUtilA.cleanPNSUser(context);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

}
