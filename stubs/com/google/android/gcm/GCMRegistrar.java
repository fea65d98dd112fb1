/*
 * Stand-in for the legacy push-messaging client library (gcm.jar), which cannot be had: only the
 * members this app uses. It reaches no push server: register() makes the registration id on the
 * device and hands it to the app's push service in the REGISTRATION intent, as the platform does;
 * deliver() is how a run or test pushes a message.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.util.UUID;

/** Registration state of this app, kept in its own SharedPreferences. */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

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

    /**
     * Makes a new registration id and starts the app's push service (the GCMBaseIntentService
     * subclass its manifest declares) with the REGISTRATION intent carrying it.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
        intent.setComponent(new ComponentName(context.getPackageName(), findService(context)));
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-" + UUID.randomUUID());
        context.startService(intent);
    }

    /**
     * Not in the library: a pushed message (its data as the extras, e.g. "alert" and "time") reaching
     * this device. The app's push service is started with the RECEIVE intent, as the platform does.
     */
    public static void deliver(Context context, Bundle data) {
        Intent intent = new Intent(GCMBaseIntentService.INTENT_RECEIVE);
        intent.setComponent(new ComponentName(context.getPackageName(), findService(context)));
        intent.putExtras(data);
        context.startService(intent);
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

    /** The class name of the declared service that extends GCMBaseIntentService. */
    private static String findService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    Class<?> type = Class.forName(service.name, false, context.getClassLoader());
                    if (GCMBaseIntentService.class.isAssignableFrom(type)) {
                        return service.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("the manifest declares no GCMBaseIntentService");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
