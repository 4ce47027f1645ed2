/*
 * Logs the action of every intent it receives, both to the Android log under the KeepAlive tag and
 * to the app's L logger, and does nothing else.
 */
package com.cylerix.android.keepclean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrivik.android.base.utils.L;

public class KeepAliveBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("KeepAlive", "  intent.action ==>> " + intent.getAction());
        L.logDebug("KeepAlive BroadcastReceiver   intent.action ==>> " + intent.getAction());
    }
}
