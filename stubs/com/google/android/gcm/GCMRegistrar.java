/*
 * Stand-in for the legacy push-messaging client library (gcm.jar), which cannot be had: only the
 * members this app uses. It reaches no server: register() only records the sender ids, and the
 * registration id stays empty until the platform's REGISTRATION intent reaches
 * GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/** Registration state of this app, kept in its own SharedPreferences. */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String PROPERTY_SENDER_IDS = "senderIds";

    private GCMRegistrar() {
    }

    /** Every device counts as able to receive pushes. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is not inspected. */
    public static void checkManifest(Context context) {
    }

    /** The registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /** Records the sender ids; no registration is requested. */
    public static void register(Context context, String... senderIds) {
        getPreferences(context).edit().putString(PROPERTY_SENDER_IDS, TextUtils.join(",", senderIds)).commit();
    }

    /** Forgets the registration id. */
    public static void unregister(Context context) {
        setRegistrationId(context, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** Nothing is held that needs releasing. */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
