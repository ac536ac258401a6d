package com.teldelor.devro.rami01;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * The checks the cache makes before it touches its folder or starts a download in the
 * background.
 */
final class ConnectivityUtil {

    // true while the external storage that holds the cache folder is mounted writable
    static boolean isStorageAvailable() {
        // A read-only mount counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // background downloads are made only over wifi
    static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, a network not connected, or any type but wifi gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
