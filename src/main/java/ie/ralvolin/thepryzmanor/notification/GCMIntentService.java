/*
 * Mirrors GCM registration changes to the server and turns pushes into notifications. onRegistered
 * and onUnregistered each start one API call whose response process only logs the outcome.
 * onMessage needs a "message" extra. It builds a notification with a channel on newer Android, a
 * fallback icon and a launch intent when there is one, and posts it under a fresh ID from a
 * counter shared by the whole process. Errors are only logged.
 */
package ie.ralvolin.thepryzmanor.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMBaseIntentService;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.DummyTaskExecutor;
import ie.ralvolin.game.networking.api.device.DeviceRegistrationRequest;
import ie.ralvolin.game.networking.api.device.DeviceType;
import ie.ralvolin.game.networking.api.device.DeviceUnregisterRequest;
import ie.ralvolin.thepryzmanor.R;
import ie.ralvolin.thepryzmanor.core.network.api.APIInteractionProcess;
import ie.ralvolin.thepryzmanor.core.network.api.APIResponseProcess;

/**
 * The legacy GCM client's intent service, started by GCMReceiver (which names this class by
 * string). A new registration ID is registered with the server and a dropped one unregistered,
 * through the same device calls as RegistrationIntentService; a received message is shown as a
 * notification, its "title" (the app's name if absent) over its "message".
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	private static final String CHANNEL_ID = "notifications";
	private static final String TITLE_KEY = "title";
	private static final String MESSAGE_KEY = "message";

	/**
	 * Static, so IDs keep rising across service instances in this process and each notification is
	 * posted beside earlier ones instead of replacing them; it starts again at 0 when the process
	 * restarts.
	 */
	private static int notificationId = 0;

	public GCMIntentService() {
		super();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The response process runs on DummyTaskExecutor and only logs whether the server accepted
		// the registration ID.
		new APIInteractionProcess(new DeviceRegistrationRequest(registrationId, DeviceType.Android),
				new APIResponseProcess(DummyTaskExecutor.getInstance()) {
					@Override
					public void run() {
						Logger.info(TAG, getResponse().didSucceed() ? "Registered Device with server" : "Failed to register Device");
					}
				}).start();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		new APIInteractionProcess(new DeviceUnregisterRequest(registrationId, DeviceType.Android),
				new APIResponseProcess(DummyTaskExecutor.getInstance()) {
					@Override
					public void run() {
						Logger.info(TAG, getResponse().didSucceed() ? "Unregistered Device with server" : "Failed to unregister Device");
					}
				}).start();
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(MESSAGE_KEY);
		// A push with no "message" extra shows nothing, while a missing title only falls back to
		// the app name.
		if (message == null) {
			Logger.debug(TAG, "Received GCM Message without Text");
			return;
		}
		String title = intent.getStringExtra(TITLE_KEY);
		if (title == null) {
			title = context.getString(R.string.app_name);
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels and the Builder constructor that takes a channel ID exist only
		// from API 26; creating a channel whose ID already exists does not add a second one.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}

		// An icon of 0 means the application declares none, and a notification needs a valid small
		// icon, so the system chat icon is used instead.
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true);

		// Touching the notification opens the app, when it has a launcher activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			// Recent Android versions require a mutability flag on every PendingIntent.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}

		// Post-increment, so the first notification gets ID 0 and the next gets 1.
		manager.notify(notificationId++, builder.build());
	}

	@Override
	protected void onError(Context context, String errorId) {
		Logger.error(TAG, "GCM Error: " + errorId);
	}
}
