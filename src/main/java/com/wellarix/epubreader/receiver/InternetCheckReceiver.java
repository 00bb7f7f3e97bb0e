/*
 * Runs on each connectivity broadcast it receives, asks NetworkUtil for the status and calls one
 * of two empty hooks that a subclass overrides to react.
 */
package com.wellarix.epubreader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellarix.epubreader.utils.NetworkUtil;

public class InternetCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        int status = NetworkUtil.getConnectivityStatus(context);
        // 0 means no connection
        if (status == 0) {
            onNetworkDisConnected();
        } else {
            // Any nonzero status counts as connected.
            onNetworkConnected();
        }
    }

    protected void onNetworkConnected() {
    }

    protected void onNetworkDisConnected() {
    }
}
