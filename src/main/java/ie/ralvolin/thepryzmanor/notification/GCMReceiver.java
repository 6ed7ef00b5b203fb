/*
 * A broadcast receiver that tells the GCM library which intent service handles incoming messages,
 * named by a fixed class-name string.
 */
package ie.ralvolin.thepryzmanor.notification;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Class which receives updates from GCM.
 */
public class GCMReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "ie.ralvolin.thepryzmanor.notification.GCMIntentService";
    }
}
