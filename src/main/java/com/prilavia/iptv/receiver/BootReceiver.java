/*
 * Starts StartService whenever this receiver gets a broadcast; the intent's action is never
 * checked, so any delivered broadcast triggers it.
 */
package com.prilavia.iptv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prilavia.iptv.service.StartService;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "TBPlayer/BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Start service...");
        context.startService(new Intent(context, StartService.class));
    }
}
