/*
 * Process-wide holder, created on the first getInstance call, for the app mode, the current device
 * node, two JSONObjects and an ads flag. setAppMode and the first isFirstLook call both set the
 * ads flag back to true.
 */
package com.melsatra.manager;

import com.melsatra.common.webapi.pojo.device.NVDeviceNode;

import org.json.JSONObject;

public class ProfileManager {
    private static ProfileManager instance = null;
    /**
     * Public and non-final; isLoginMode compares against whatever values they hold at that moment.
     */
    public static String KEY_MODE_LOOK = "look";
    public static String KEY_MODE_USER = "user";
    private String mode;

    private NVDeviceNode currentCamera = null;
    private JSONObject KVDB = new JSONObject();
    private JSONObject sKVDB = new JSONObject();

    private boolean isFirstLook = true;

    private boolean isShowAds = true;

    private ProfileManager() {

    }

    public static ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public void setAppMode(String mode) {
        this.isShowAds = true;
        this.mode = mode;
    }

    /**
     * Returns true only on the first call in the process; later calls return false and leave the
     * ads flag alone.
     */
    public boolean isFirstLook() {
        boolean isFirst = true;
        if (isFirstLook) {
            isFirstLook = false;
            isShowAds = true;
        } else {
            isFirst = false;
        }
        return isFirst;

    }

    /**
     * Only the exact string "look" gives false; a null mode, "user" or any other string gives
     * true.
     */
    public boolean isLoginMode() {
        boolean ret = true;
        if (mode != null) {
            if (mode.equals(KEY_MODE_LOOK)) {
                ret = false;
            } else if (mode.equals(KEY_MODE_USER)) {
                ret = true;
            }
        }
        return ret;
    }

    public NVDeviceNode getCurrentDeviceNode() {
        return currentCamera;
    }

    public void setCurrentDeviceNode(NVDeviceNode node) {
        currentCamera = node;
    }

    public JSONObject getKVDB() {
        return KVDB;
    }

    public void setKVDB(JSONObject kVDB) {
        KVDB = kVDB;
    }

    public JSONObject getsKVDB() {
        return sKVDB;
    }

    public void setsKVDB(JSONObject sKVDB) {
        this.sKVDB = sKVDB;
    }

    public void setShowAds(boolean isShowAds) {
        this.isShowAds = isShowAds;
    }

    public boolean isShowAds() {
        return this.isShowAds;
    }

}
