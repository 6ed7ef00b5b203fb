package ie.ralvolin.thepryzmanor.notification;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * A service which runs to listen for incoming Notification from the GCM Listening Service.
 */
public class NotificationListenService extends GcmListenerService {
}
