/*
 * Registers or unregisters this device's GCM token with the game server. setup starts the service
 * with a boolean extra taken from the settings. onHandleIntent then takes one of two paths. If
 * notifications are enabled, it fetches an instance ID token, unregisters any different token
 * stored earlier, registers the new one and stores it in the default shared preferences. Otherwise
 * it deletes the local token and unregisters the stored one. Each server call builds an API
 * request for an Android device, starts it, and only logs whether it succeeded.
 */
package ie.ralvolin.thepryzmanor.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.DummyTaskExecutor;
import ie.ralvolin.game.networking.api.device.DeviceRegistrationRequest;
import ie.ralvolin.game.networking.api.device.DeviceType;
import ie.ralvolin.game.networking.api.device.DeviceUnregisterRequest;
import ie.ralvolin.thepryzmanor.R;
import ie.ralvolin.thepryzmanor.core.GameOptions;
import ie.ralvolin.thepryzmanor.core.network.api.APIInteractionProcess;
import ie.ralvolin.thepryzmanor.core.network.api.APIResponseProcess;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;

/**
 * IntentService responsible for registering the current device for notifications.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegistrationService";
    /**
     * Key in the default shared preferences for the last token sent for registration; an empty
     * string means none is stored.
     */
    private static final String REGISTRATION_TOKEN = "GCMRegistrationToken";
    /**
     * Intent extra key; onHandleIntent does nothing unless this extra is present.
     */
    private static final String SHOULD_REGISTER = "GCMShouldRegister";
    private static final String USERNAME = "Username";

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * The extra is always added, so every start through setup makes onHandleIntent act; its value
     * comes from settings.areNotificationsEnabled, given options.notificationsEnabled().
     */
    public static void setup(Context context, GameOptions options, VersionedSettings settings) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra(RegistrationIntentService.SHOULD_REGISTER,
                settings.areNotificationsEnabled(options.notificationsEnabled()));
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.hasExtra(SHOULD_REGISTER)) {
            SharedPreferences sharedPreferences;
            InstanceID instanceID;
            String token = "";

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            boolean shouldRegisterForNotifications = intent.getBooleanExtra(SHOULD_REGISTER, true);

            // The empty-string default stands for "no earlier token" and is checked through its
            // length below.
            String oldToken = sharedPreferences.getString(REGISTRATION_TOKEN, "");

            try {
                // Locking on the TAG string constant keeps token fetch, deletion and storage from
                // interleaving between handled intents in one process.
                synchronized (TAG) {
                    instanceID = InstanceID.getInstance(this);

                    if (shouldRegisterForNotifications) {
                        token = instanceID.getToken(getString(R.string.gcm_sender_id),
                                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                        // The old token is unregistered only when one was stored and it differs.
                        // For example, a stored empty string skips this step, and an unchanged
                        // token is simply registered again.
                        if (oldToken.length() > 0 && !oldToken.equals(token)) {
                            // Unregister the old token
                            unregisterOnServer(oldToken);
                        }

                        // Register the new token
                        registerOnServer(token);

                        // The token is stored once registerOnServer returns, whatever the server
                        // later answers, because that answer is only logged.
                        sharedPreferences.edit().putString(REGISTRATION_TOKEN, token).commit();
                    } else {
                        // Delete the token locally, then unregister it from the server
                        instanceID.deleteToken(getString(R.string.gcm_sender_id),
                                GoogleCloudMessaging.INSTANCE_ID_SCOPE);

                        // In this branch no fresh token is fetched, so the stored one is what gets
                        // unregistered.
                        unregisterOnServer(oldToken);
                    }
                }
            } catch (Exception exception) {
                // A failure in fetching or deleting the token is only logged at debug level. The
                // stored token is then left unchanged.
                Logger.debug(TAG, "Exception while attempting to obtain GCM InstanceID: " + exception.getMessage());
            }
        }
    }

    /**
     * Wraps the token in an Android unregister request and starts it. The callback, run through
     * DummyTaskExecutor, only logs the outcome.
     */
    public void unregisterOnServer(String token) {
        DeviceUnregisterRequest deviceUnregisterRequest =
                new DeviceUnregisterRequest(token, DeviceType.Android);

        APIInteractionProcess interactionProcess = new APIInteractionProcess(deviceUnregisterRequest, new APIResponseProcess(DummyTaskExecutor.getInstance()) {
            @Override
            public void run() {
                if (getResponse().didSucceed()) {
                    Logger.info(TAG, "Unregistered Token with server");
                } else {
                    Logger.info(TAG, "Failed to unregister Token");
                }
            }
        });

        interactionProcess.start();
    }

    /**
     * Mirrors unregisterOnServer with a registration request; a failed registration is logged but
     * not retried here.
     */
    public void registerOnServer(String token) {
        DeviceRegistrationRequest deviceRegistrationRequest =
                new DeviceRegistrationRequest(token, DeviceType.Android);

        APIInteractionProcess interactionProcess =
                new APIInteractionProcess(deviceRegistrationRequest,
                        new APIResponseProcess(DummyTaskExecutor.getInstance()) {
                            @Override
                            public void run() {
                                if (getResponse().didSucceed()) {
                                    Logger.info(TAG, "Registered Token with server");
                                } else {
                                    Logger.info(TAG, "Failed to register Token");
                                }
                            }
                        }
                );

        interactionProcess.start();
    }
}
