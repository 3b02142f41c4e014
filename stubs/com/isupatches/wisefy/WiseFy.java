/*
 * Stand-in for WiseFy (com.isupatches wisefy), which no reachable registry serves. Only what this
 * app calls: whether the device is connected to a given Wi-Fi network, read from Android's own
 * Wi-Fi state.
 */
package com.isupatches.wisefy;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WiseFy {
    private final WifiManager wifiManager;

    private WiseFy(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isDeviceConnectedToSSID(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        // Android quotes a name that reads as text; while not connected it reports "<unknown ssid>".
        return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }

    public static class Brains {
        private final Context context;

        public Brains(Context context) {
            this.context = context;
        }

        public WiseFy getSmarts() {
            return new WiseFy(context);
        }
    }
}
