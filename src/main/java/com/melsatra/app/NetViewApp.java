/*
 * Application subclass that, on startup, initialises the REST and camera-control factories and
 * installs a crash handler. It offers a shared fixed pool of four threads, created lazily. logout
 * first clears push and stored cloud credentials on the caller's thread. LogoutTask then shows a
 * blocking spinner, asks the server to delete this device's push record in the background, and on
 * the UI thread wipes the API key, finishes the open screens and, if asked, reopens the splash
 * screen.
 */
package com.melsatra.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.melsatra.GCMIntentService;
import com.melsatra.NetViewActivity;
import com.melsatra.SplashScreenActivity;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.camera.NVCameraControlFactory;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteUserPNSInfoRequest;
import com.melsatra.manager.NVClientKeyManager;
import com.melsatra.netviewalibs.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetViewApp extends Application {

    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    public static NetViewApp app;

    private static ExecutorService pool;
    private static Object lock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The REST factory must be initialised first, because the camera-control factory takes its
        // key manager.
        NVRestFactory.init(new NVClientKeyManager(app), NVAppConfig.UCID, NVBusinessUtilA.getUDID(app));
        NVCameraControlFactory.init(NVRestFactory.getKeyManager());

		/*初始化异常捕获*/
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    /**
     * The lock makes concurrent first callers see a single pool rather than each creating one;
     * later calls return the same instance.
     */
    public static ExecutorService getPool() {

        synchronized (lock) {
            if (pool == null) {
                pool = Executors.newFixedThreadPool(4);
            }
        }

        return pool;
    }

    public void logout(Activity mainActivity, boolean isNeedToLogin) {
        GCMIntentService.cleanGCM(mainActivity);
        //注销AWS
        AmazonClientManager clientManager = new AmazonClientManager(NVBusinessUtilA.getAWSCredentialSP(mainActivity));
        clientManager.wipe();
        // The local credential wipes run before the task starts, so they happen even if the server
        // call later fails.
        new LogoutTask(mainActivity, isNeedToLogin).execute();
    }

    private class LogoutTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog pd = null;
        String UDID;
        Activity mainActivity;
        boolean isNeedToLogin;
        /**
         * A server failure is caught into this field instead of being thrown, so onPostExecute
         * still clears local state and closes the screens.
         */
        NVAPIException nVAPIException;

        public LogoutTask(Activity mainActivity, boolean isNeedToLogin) {
            this.mainActivity = mainActivity;
            this.isNeedToLogin = isNeedToLogin;
        }

        @Override
        protected void onPreExecute() {
            // Cancels any earlier dialog before creating a new one; the new one cannot be
            // dismissed by back or outside touches while the request runs.
            if (null != pd && pd.isShowing()) {
                pd.cancel();
                pd = null;
            }
            pd = new ProgressDialog(mainActivity);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getString(R.string.more_exiting_str));

            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            UDID = NVBusinessUtilA.getUDID(mainActivity);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            UDID = NVBusinessUtilA.getUDID(mainActivity);
			/*
			 * 服务器登出
			 */
            NVRestAPIDeleteUserPNSInfoRequest request = new NVRestAPIDeleteUserPNSInfoRequest();
            request.udid = UDID;
            try {
                // Runs off the UI thread.
                NVRestFactory.getRestClient().deleteUserPNSInfo(request);
            } catch (NVAPIException e) {
                nVAPIException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (null != pd && pd.isShowing()) {
                pd.cancel();
                pd = null;
            }
            // Runs after the server call whether or not it succeeded.
            NVRestFactory.getKeyManager().wipeAll(); // delete API key
            // Also closes the main screen through its static reference, since the activity passed
            // in may be a different one.
            if (NetViewActivity.mainActivity != null) {
                NetViewActivity.mainActivity.finish();
            }
            mainActivity.finish();
            if (isNeedToLogin) {
                // finish only schedules the activity to close, so it can still launch the splash
                // screen here.
                mainActivity.startActivity(new Intent(mainActivity, SplashScreenActivity.class));
            }

            super.onPostExecute(result);
        }

    }
}
