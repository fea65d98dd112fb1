package com.melsatra.aws.android;

import android.content.SharedPreferences;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.melsatra.app.NetViewApp;
import com.melsatra.dorel.safety1.R;

/**
 * Keeps the temporary AWS credentials that the server hands out (key id, secret, session token,
 * expiry, and the user they were fetched for) in the given SharedPreferences, and builds the S3
 * client from them, for the picture store named by the s3_endpoint setting (path-style access).
 */
public class AmazonClientManager {

    private static final String USER = "user";
    private static final String ACCESS_KEY_ID = "accessKeyId";
    private static final String SECRET_KEY = "secretKey";
    private static final String SECURITY_TOKEN = "securityToken";
    private static final String EXPIRATION = "expiration";

    private final SharedPreferences sharedPreferences;
    private String user;
    private AmazonS3Client s3Client;
    private String s3KeyId;

    public AmazonClientManager(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * The S3 client for the stored credentials, or null while none are stored. They are read each
     * time, since another instance over the same preferences may have replaced or wiped them.
     */
    public synchronized AmazonS3Client s3() {
        String accessKeyId = sharedPreferences.getString(ACCESS_KEY_ID, null);
        if (accessKeyId == null) {
            return null;
        }
        if (!accessKeyId.equals(s3KeyId)) {
            s3Client = new AmazonS3Client(new BasicSessionCredentials(accessKeyId,
                    sharedPreferences.getString(SECRET_KEY, null), sharedPreferences.getString(SECURITY_TOKEN, null)));
            s3Client.setEndpoint(NetViewApp.app.getString(R.string.s3_endpoint));
            s3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
            s3KeyId = accessKeyId;
        }
        return s3Client;
    }

    /**
     * True when credentials are stored for this user and stay valid for more than the given
     * number of minutes. The user is remembered for the next setCredentials.
     */
    public synchronized boolean validateCredentials(String user, String minutes) {
        this.user = user;
        String expiration = sharedPreferences.getString(EXPIRATION, null);
        return user.equals(sharedPreferences.getString(USER, null)) && expiration != null
                && Long.parseLong(expiration) - System.currentTimeMillis() > Long.parseLong(minutes) * 60 * 1000L;
    }

    /** Stores new credentials; expiration is in epoch milliseconds. */
    public synchronized void setCredentials(String accessKeyId, String secretKey, String securityToken, String expiration) {
        sharedPreferences.edit()
                .putString(USER, user)
                .putString(ACCESS_KEY_ID, accessKeyId)
                .putString(SECRET_KEY, secretKey)
                .putString(SECURITY_TOKEN, securityToken)
                .putString(EXPIRATION, expiration)
                .commit();
    }

    /** Forgets the credentials (logout). */
    public synchronized void wipe() {
        sharedPreferences.edit().clear().commit();
    }
}
