package com.elbelor.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.util.UUID;

/**
 * Per-install device id: a random UUID created on first use and kept in the SDK's
 * SharedPreferences, so it survives restarts and goes away with the app's data.
 */
public class IdentifierManager {

    private static final String TAG = "IdentifierManager";
    private static final String PREFS_NAME = "elbelor_identifier";
    private static final String KEY_DEVICE_ID = "device_id";

    private static IdentifierManager instance;

    private IdentifierManager() {
    }

    public static synchronized IdentifierManager getInstance() {
        if (instance == null) {
            instance = new IdentifierManager();
        }
        return instance;
    }

    /**
     * Returns null until ElbeLor.init has run, because the id is kept through ElbeLor's app
     * context. The id is read from the preferences on every call, so it always follows that
     * context.
     */
    public synchronized String acquireDeviceId() {
        ElbeLor elbeLor = ElbeLor.getInstance();
        if (elbeLor == null) {
            return null;
        }
        SharedPreferences prefs = elbeLor.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            VPLog.d(TAG, "Created a new device id for this install");
        }
        return deviceId;
    }

    /**
     * No advertising id is read from Google Play services; the per-install id stands in for it.
     */
    public String getIfa() {
        return acquireDeviceId();
    }
}
