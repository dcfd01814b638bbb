package com.midara.hbilib;

import android.app.Activity;

import com.midara.analytics.HA;
import com.midara.checkers.R;

/**
 * Entry point of the analytics library: hands it the activity, reads the device information once
 * and the collector's endpoint and protocol settings, which HAController uses for every event.
 */
public class HAInterface {
    private static String[] deviceInfo;
    private static String endpoint;
    private static String protocol;

    public static void Initialize(Activity activity) {
        HA.SetActivity(activity);
        endpoint = activity.getString(R.string.hbi_endpoint);
        protocol = activity.getString(R.string.hbi_protocol);
        if (deviceInfo == null) {
            deviceInfo = HA.fillDeviceInfo();
        }
    }

    /**
     * The 16 entries of HA.fillDeviceInfo, in its order.
     */
    public static String[] getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The collector's host name (HA adds no port to it).
     */
    public static String getEndpoint() {
        return endpoint;
    }

    public static String getProtocol() {
        return protocol;
    }
}
