package com.melsatra.android.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.dorel.safety1.R;
import com.netview.business.NVBusinessUtil;
import com.netview.util.common.ReturnResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Android-side business helpers: device and app identity, dialogs, user-facing texts for
 * validation codes and server errors, and small stores in SharedPreferences.
 */
public class NVBusinessUtilA {

    private static final String TAG = "NVBusinessUtilA";
    private static final String PREFERENCES = "nv_business_util";
    private static final String AWS_CREDENTIAL_PREFERENCES = "aws_credential";
    private static final String KEY_UDID = "udid";
    private static final String KEY_PNS_USER = "pnsUser";
    private static final String KEY_CONFIG_KVDB = "configKVDB";

    /** validateCameraID's code for an empty camera ID (the other codes are NVBusinessUtil's). */
    public static final int ERR_CAMERA_ID_EMPTY = 501;

    /** A random id made on first use and kept for good: it names this installation to the server. */
    public static synchronized String getUDID(Context context) {
        SharedPreferences sp = getPreferences(context);
        String udid = sp.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UDID, udid).commit();
        }
        return udid;
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /** Lowercase hex MD5 of the UTF-8 bytes (the password hash the server expects). */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when a network is connected; otherwise shows the network error dialog. */
    public static boolean isNetworkOk(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        getErrorAlertDialogWithMessage(R.string.error_net_str, context).show();
        return false;
    }

    public static AlertDialog getErrorAlertDialogWithMessage(String message, Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.util_err_alert_title_str)
                .setMessage(message)
                .setPositiveButton(R.string.util_err_alert_button_ok_str, null)
                .create();
    }

    public static AlertDialog getErrorAlertDialogWithMessage(int messageId, Context context) {
        return getErrorAlertDialogWithMessage(context.getString(messageId), context);
    }

    public static AlertDialog getNoticeAlertDialogWithMessage(int messageId, Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.util_notice_alert_title_str)
                .setMessage(messageId)
                .setPositiveButton(R.string.util_info_alert_button_ok_str, null)
                .create();
    }

    public static AlertDialog getInfoAlertDialogWithMessage(int messageId, Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.util_info_alert_title_str)
                .setMessage(messageId)
                .setPositiveButton(R.string.util_info_alert_button_ok_str, null)
                .create();
    }

    /** A spinner, not yet shown; a null message means the loading text. */
    public static ProgressDialog getProgressDialogWithMessage(String message, Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(message != null ? message : context.getString(R.string.pd_message_loading_str));
        pd.setCanceledOnTouchOutside(false);
        return pd;
    }

    /** The text for a code returned by the validators of NVBusinessUtil and of this class. */
    public static String getMessageByUtilCode(int code, Context context) {
        int messageId;
        switch (code) {
            case NVBusinessUtil.ERR_USERNAME_EMPTY:
                messageId = R.string.util_err_username_empty_str;
                break;
            case NVBusinessUtil.ERR_USERNAME_LENGTH:
                messageId = R.string.util_err_username_length_str;
                break;
            case NVBusinessUtil.ERR_USERNAME_CHARS:
                messageId = R.string.util_err_username_chars_str;
                break;
            case NVBusinessUtil.ERR_PASSWORD_EMPTY:
                messageId = R.string.util_err_password_empty_str;
                break;
            case NVBusinessUtil.ERR_PASSWORD_LENGTH:
                messageId = R.string.util_err_password_length_str;
                break;
            case NVBusinessUtil.ERR_EMAIL_EMPTY:
                messageId = R.string.util_err_email_empty_str;
                break;
            case NVBusinessUtil.ERR_EMAIL_FORMAT:
                messageId = R.string.util_err_email_format_str;
                break;
            case NVBusinessUtil.ERR_CAMERA_NAME_EMPTY:
                messageId = R.string.util_err_camera_name_empty_str;
                break;
            case NVBusinessUtil.ERR_CAMERA_NAME_LENGTH:
                messageId = R.string.util_err_camera_name_length_str;
                break;
            case ERR_CAMERA_ID_EMPTY:
                messageId = R.string.util_err_camera_id_empty_str;
                break;
            default:
                messageId = R.string.local_err_unknown_str;
                break;
        }
        return context.getString(messageId);
    }

    /**
     * The text for a server error: chosen by the service's result code when it names one, else by
     * the error class the REST client put in the exception.
     */
    public static String getAPIReturnMessage(NVAPIException e, Context context) {
        int messageId = getReturnResultMessageId(e.getReturnResult());
        if (messageId != 0) {
            return context.getString(messageId);
        }
        switch (e.getReturnErrorCode()) {
            case NETWORK_ERROR:
                messageId = R.string.error_net_str;
                break;
            case CREDENTIAL_INVALID:
            case TOKEN_INVALID:
                messageId = R.string.rr_err_user_pwd_not_match_login;
                break;
            case SERVER_ERROR:
                messageId = R.string.local_err_server_str;
                break;
            case INVALID_REQUEST:
                messageId = R.string.local_err_invalid_requestmaker;
                break;
            case NOT_FOUND:
                messageId = R.string.local_err_not_found_str;
                break;
            default:
                messageId = R.string.local_err_unknown_str;
                break;
        }
        return context.getString(messageId);
    }

    /** The text id for a result code of the service, or 0 for codes without their own text. */
    private static int getReturnResultMessageId(ReturnResult result) {
        if (result == null) {
            return 0;
        }
        switch (result) {
            case ERR_USER_PWD_NOT_MATCH:
                return R.string.rr_err_user_pwd_not_match_str;
            case ERR_USER_ALREADY_EXISTS:
                return R.string.rr_err_user_already_exists_str;
            case ERR_USER_NOT_EXIST:
                return R.string.rr_err_user_not_exist_str;
            case ERR_DEVICE_NOT_EXIST:
                return R.string.rr_err_device_not_exist_str;
            case ERR_NO_PERMISSION:
                return R.string.rr_err_no_permission_str;
            case ERR_INVALID_PARAM:
                return R.string.rr_err_invalid_param_str;
            default:
                return 0;
        }
    }

    public static int validateUsername(String username) {
        return NVBusinessUtil.validateUsername(username);
    }

    public static int validatePassword(String password) {
        return NVBusinessUtil.validatePassword(password);
    }

    /**
     * 0 for a camera ID (serial number) that may be looked up, else ERR_CAMERA_ID_EMPTY. Whether
     * the ID exists is the server's answer.
     */
    public static int validateCameraID(String cameraId) {
        return cameraId.isEmpty() ? ERR_CAMERA_ID_EMPTY : 0;
    }

    /** The firmware generation of a camera's firmware version; 0 for cameras without speaker. */
    public static int getCameraRomVerNum(String firmware) {
        return NVBusinessUtil.getCameraRomVerNum(firmware);
    }

    /** Remembers the logged-in user as the owner of this device's push registration. */
    public static void savePNSUser(Context context) {
        String username = NVRestFactory.getKeyManager().loadUserCredential().username;
        getPreferences(context).edit().putString(KEY_PNS_USER, username).commit();
    }

    /** The user saved by savePNSUser, or null. */
    public static String getPNSUser(Context context) {
        return getPreferences(context).getString(KEY_PNS_USER, null);
    }

    public static void cleanPNSUser(Context context) {
        getPreferences(context).edit().remove(KEY_PNS_USER).commit();
    }

    /** The first non-loopback IPv4 address of this device, or null when there is none. */
    public static String getIP() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.w(TAG, "network interfaces not readable", e);
        }
        return null;
    }

    /** The UI locale, e.g. "en_US". */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    /** The device's time-zone id, e.g. "Europe/Paris". */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The saved config key-value object, or an empty one. */
    public static JSONObject getConfigKVDB(Context context) throws JSONException {
        return new JSONObject(getPreferences(context).getString(KEY_CONFIG_KVDB, "{}"));
    }

    /** Replaces the saved config key-value object. */
    public static void saveConfigKVDB(JSONObject kvdb, Context context) {
        getPreferences(context).edit().putString(KEY_CONFIG_KVDB, kvdb.toString()).commit();
    }

    /** The preferences AmazonClientManager keeps the AWS credentials in (and wipes at logout). */
    public static SharedPreferences getAWSCredentialSP(Context context) {
        return context.getSharedPreferences(AWS_CREDENTIAL_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The S3 key of a motion-capture image, also its path under NVAppConfig.IMAGE_PATH. */
    public static String getMCKey(String username, String serialNumber, String param) {
        return username.toLowerCase() + "/" + serialNumber + "/" + param + ".jpg";
    }

    /** The image, drawn at half opacity while pressed. */
    public static Drawable getImageStateListDrawable(int drawableId, Context context) {
        Drawable pressed = context.getResources().getDrawable(drawableId).mutate();
        pressed.setAlpha(128);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[0], context.getResources().getDrawable(drawableId));
        return drawable;
    }

    /**
     * Whether the device with this id is a phone used as a camera. Device ids carry the device's
     * type as their first four digits, as the device list's 2000-2003 sensor rule reads them; phone
     * cameras are type 2100.
     */
    public static boolean isPhoneCamera(String deviceId) {
        return deviceId.startsWith("2100");
    }

    /**
     * The message that hands a Wi-Fi network to a camera, played as sound (RSEncodePlayer) or shown
     * as a QR code: the common Wi-Fi QR text, e.g. WIFI:T:WPA;S:Home;P:secret;; where an empty
     * password gives an open network and \ ; , : " are escaped with a backslash.
     */
    public static String getWiFiConfigMessage(String ssid, String password) {
        String escape = "([\\\\;,:\"])";
        ssid = ssid.replaceAll(escape, "\\\\$1");
        if (password.length() == 0) {
            return "WIFI:T:nopass;S:" + ssid + ";;";
        }
        return "WIFI:T:WPA;S:" + ssid + ";P:" + password.replaceAll(escape, "\\\\$1") + ";;";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
