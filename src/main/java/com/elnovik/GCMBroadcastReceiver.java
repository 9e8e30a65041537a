/*
 * Readdresses the received intent to GCMIntentService in this package and starts it with a wake
 * lock held, so the device stays awake until the service has handled the message.
 */
package com.elnovik;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives a GCM push and hands it to {@link GCMIntentService}, holding a wake lock until the
 * service calls {@link #completeWakefulIntent(Intent)}.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        // Reports the broadcast as handled to an ordered sender.
        setResultCode(Activity.RESULT_OK);
    }
}
