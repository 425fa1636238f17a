/*
 * Turns connectivity broadcasts into a connected or not-connected flag for one listening screen.
 * It also offers a static check that screens call directly on resume.
 */
package com.norveria.android.olumokyanusu.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the screen set by MyApplication.setConnectivityListener whether the device is connected
 * after each connectivity change.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * A single static slot shared by the whole process. MyApplication.setConnectivityListener
     * overwrites it, so the last screen to register receives all changes.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network means false. A network that is still connecting already counts as
        // connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        // A broadcast that arrives before any screen registers is dropped.
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    // İnternet bağlantısı var mı
    public static boolean isConnected() {
        // Reads through MyApplication's instance, so this works only after the Application's
        // onCreate has run.
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
