/*
 * When the autostart preference is on, each start command launches MainActivity and then stops the
 * service. Binding is not supported, because onBind returns null.
 */
package com.prilavia.iptv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.prilavia.iptv.MainActivity;
import com.prilavia.iptv.utils.Preference;

public class StartService extends Service {
    private static final String TAG = "TBPlayer/StartService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Preference.getAutostart(this)) {
            Log.i(TAG, "Start activity...");
            final Intent activityIntent = new Intent(getApplicationContext(), MainActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplication().startActivity(activityIntent);
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
