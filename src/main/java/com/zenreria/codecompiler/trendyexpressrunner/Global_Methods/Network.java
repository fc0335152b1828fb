/*
 * Tells whether an active network is present and connected, and shows a short fixed toast for the
 * offline case.
 */
package com.zenreria.codecompiler.trendyexpressrunner.Global_Methods;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Network {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and the && stops before
        // isConnected, so that case returns false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void networkNotPresent(Context context) {
        Toast.makeText(context, "ইন্টারনেট সংযোগ নেই", Toast.LENGTH_SHORT).show();
    }
}
