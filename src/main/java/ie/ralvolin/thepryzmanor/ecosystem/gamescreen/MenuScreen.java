/*
 * Runs the main menu of the ecosystem: it gates the room buttons and carries the player from the
 * version check through login to the room status shown on screen. On resume every room is dimmed,
 * then one of two paths runs: a session already holding player settings and an AUTHENTICATED state
 * goes straight to the endpoint status request, and any other goes version check, connect, login
 * or signup overlay, then authenticate. Authentication success builds the player and session
 * settings, links the player sync, global sync and status check, and reports location. The status
 * response lights each open room, then shows a notification overlay. GameOptions credentials, the
 * suite services "player_settings", "session_settings" and "global_settings", and the
 * shouldShowSignup flag are the shared state these steps read and write.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.core.task.GameLoopTaskExecutor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.utilities.JSONSettings;
import ie.ralvolin.game.core.utilities.Result;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.location.Location;
import ie.ralvolin.game.location.LocationManager;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.api.API;
import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.device.LocationUpdate;
import ie.ralvolin.game.networking.api.version.AppVersionCheckRequest;
import ie.ralvolin.game.networking.api.version.AppVersionCheckResponse;
import ie.ralvolin.game.networking.authentication.AuthenticationManager;
import ie.ralvolin.game.networking.authentication.message.AuthenticationFailure;
import ie.ralvolin.game.networking.authentication.model.Player;
import ie.ralvolin.game.networking.core.system.model.EndpointStatus;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.GameOptions;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.help.GameHelpOverlay;
import ie.ralvolin.thepryzmanor.core.message.EndpointStatusResponse;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.message.TermsAcceptRequired;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.network.api.APIInteractionProcess;
import ie.ralvolin.thepryzmanor.core.network.api.APIResponseProcess;
import ie.ralvolin.thepryzmanor.core.network.api.ActivityLog;
import ie.ralvolin.thepryzmanor.core.network.api.SettingSyncRequest;
import ie.ralvolin.thepryzmanor.core.network.api.player.GuestAccountRequest;
import ie.ralvolin.thepryzmanor.core.network.api.player.GuestAccountResponse;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.ecosystem.Ecosystem;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.GuestLoginListener;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.InviteFriendOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.LoginOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.PrizePurchaseOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.RateUsOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.SignupOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.TermsAcceptOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.UpdateOverlay;
import ie.ralvolin.thepryzmanor.nd.NameDropper;
import ie.ralvolin.thepryzmanor.notification.RegistrationIntentService;
import ie.ralvolin.thepryzmanor.salon.Salon;
import ie.ralvolin.thepryzmanor.sol.SliceOfLife;
import ie.ralvolin.thepryzmanor.speed_stampede.SpeedStampede;
import ie.ralvolin.thepryzmanor.vault.model.Prize;

import java.util.List;

import org.acra.ACRA;

/**
 * Receives authentication events and login, signup and guest overlay callbacks; it registers
 * itself with the authentication manager in the constructor and unregisters in onDestroy, so a
 * destroyed menu stops getting those events.
 */
public class MenuScreen extends NetworkedViewController implements AuthenticationManager.Listener, LoginOverlay.Listener,
        SignupOverlay.Listener, GuestLoginListener {
    private static final String TAG = "Ecosystem Menu";

    /**
     * Player-settings key read with a default of true; it is set to false once the prize overlay
     * has been shown.
     */
    private static final String SHOULD_SHOW_PRIZES_OVERLAY = "ShowPrizesOverlay";

    /**
     * Shown only while the speed_stampede room is open and player settings are in the SIGN
     * mailroom state; switchOffLights hides it, and it must be set before resume because that
     * method dereferences it.
     */
    private View mailroomSign;

    /**
     * Room buttons matched by their identifier strings; setRoomStates, switchOffLights and
     * onMailroomClicked all iterate it, so it must be set before resume.
     */
    public List<View> rooms;

    private GameOptions options;

    /**
     * True only in the first play session; presentSignupOverlay clears it, so a second connect
     * without credentials shows the login overlay instead.
     */
    protected boolean shouldShowSignup;

    public MenuScreen(Game parent) {
        super(parent, true, "mainmenu", GameEndpoint.PLAYER);

        Sloth.getInstance().getAuthenticationManager().registerListener(this);

        this.options = GameOptions.getInstance();

        // The cast requires the owning game to be an Ecosystem.
        this.shouldShowSignup = ((Ecosystem)getGame()).isFirstPlaySession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Sloth.getInstance().getAuthenticationManager().unregisterListener(this);
    }

    @Override
    public void resume() {
        super.resume();

        // Every room, the settings button included, starts disabled; only setRoomStates turns them
        // back on, one per reported endpoint.
        this.switchOffLights();

        Music.Play(getAssetContext(), "bgm", true);

        // check if game is set up, if not, appVersionCheck, else check Game status
        if (getGame().getSuite().getService("player_settings") != null
                && Sloth.getInstance().getAuthenticationManager().getState() ==
                AuthenticationManager.State.AUTHENTICATED) {

            // A running session only needs the room states refreshed, so the version check and
            // login are skipped.
            this.checkGameStatus();

        } else {
            // No player settings or no authenticated state, so the full version check and login
            // path runs.
            this.verifyAppVersion();
        }
    }

    /**
     * Sends this package's version name and code to the API and decides from the reply whether to
     * connect, retry, close or ask for an update; the Retry overlays call this method again on
     * dismiss, so it repeats until the check passes or the player leaves.
     */
    protected void verifyAppVersion() {
        this.presentModalScreen(new ProcessingOverlay(getGame(), "logging_in", "Connecting", false, false));

        String versionName = this.getGame().getSuite().getPackageVersionName();
        int versionCode = this.getGame().getSuite().getPackageVersionCode();
        APIRequest request = new AppVersionCheckRequest(versionName, versionCode);

        Logger.activity("Version Check", "Making Version Check with Version Name " + versionName + " and Version Code: " + versionCode);

        new APIInteractionProcess(request, new APIResponseProcess(this.getGame()) {
            public void run() {
                // The processing overlay from the start of this method is popped first, so any
                // error or login overlay replaces it rather than stacking on it.
                MenuScreen.this.popModalScreen();

                final AppVersionCheckResponse response = (AppVersionCheckResponse)this.getResponse();

                // Both conditions must hold; a reply that succeeded but is not ACTIVE still falls
                // into the switch on its error code.
                if (response.didSucceed() && response.getVersionState() == AppVersionCheckResponse.VersionState.ACTIVE) {
                    Logger.info(TAG, "Got Server Address " + response.getServer() + ":" + response.getPort());
                    Logger.activity("Version Check", "Version Passed");

                    // The server address and port come from this reply, so login can only start
                    // after a passed version check.
                    MenuScreen.this.connect(response.getServer(), response.getPort());
                }
                else {
                    switch (response.getErrorCode()) {
                        // server unreachable
                        case 1:
                            Logger.error(TAG, "Unable to Reach Server");
                            Logger.activity("Version Check", "Unable to Reach Server");

                            MenuScreen.this.presentModalScreen(new ErrorOverlay(MenuScreen.this.getGame(), "error", "Connection Problem",
                                    "Drats, your internet connection is too weak. Please try again later.") {
                                // Relabels the dismiss button as Retry; the null check lets the
                                // overlay work with a layout that has no ok-label view.
                                public void resume() {
                                    super.resume();

                                    if (getViewById("ok-label") != null) {
                                        Label ok = (Label) getViewById("ok-label");
                                        ok.setText("Retry");
                                    }
                                }

                                public void onDismiss() {
                                    // Retrying reruns the whole check, which presents a fresh
                                    // processing overlay.
                                    MenuScreen.this.verifyAppVersion();
                                }
                            });
                            break;

                        // malformed server response
                        case 3:
                            Logger.error(TAG, "Malformed API Response Received");
                            Logger.activity("Version Check", "Malformed Server Response");

                            MenuScreen.this.presentModalScreen(new ErrorOverlay(MenuScreen.this.getGame(), "error", "Connection Problem",
                                    "Oops, we're having trouble logging you in. Please try again later.") {
                                public void resume() {
                                    super.resume();

                                    if (getViewById("ok-label") != null) {
                                        Label ok = (Label) getViewById("ok-label");
                                        ok.setText("Retry");
                                    }
                                }

                                public void onDismiss() {
                                    MenuScreen.this.verifyAppVersion();
                                }
                            });
                            break;

                        // server downtime
                        case 11:
                            Logger.error(TAG, "Received Downtime Response from Server");

                            // The downtime text comes from the server, and dismissing closes the
                            // suite instead of retrying.
                            MenuScreen.this.presentModalScreen(new ErrorOverlay(MenuScreen.this.getGame(), "error", "Oops!",
                                    response.getErrorMessage()) {
                                public void onDismiss() {
                                    getGame().getSuite().finish();
                                }
                            });
                            break;

                        // Every other error code opens the update overlay built from this
                        // package's name; it gets no dismiss override here.
                        default:
                            Logger.activity("Version Check", "Opening Update Overlay, Got Version Check Error Code: " +
                                    response.getErrorCode());

                            MenuScreen.this.presentModalScreen(new UpdateOverlay(MenuScreen.this.getGame(),
                                    "https://play.google.com/store/apps/details?id=" + MenuScreen.this.getGame().getSuite().getPackageName()));
                            break;
                    }
                }
            }
        }).start();
    }

    /**
     * Points Sloth at the server before any authentication, then picks the next step: with neither
     * regular nor guest credentials, signup on a first session and login otherwise; with either
     * kind stored, login runs at once. For example, a first session without saved credentials
     * shows signup and clears the flag, so a later reconnect shows login.
     */
    protected void connect(String address, int port) {
        Sloth sloth = Sloth.getInstance();
        sloth.setServerAddress(address, port);

        Logger.info(TAG, "Got Server Address " + address + ":" + port);

        if (!this.options.hasCredentials() && !this.options.hasGuestCredentials()) {
            if (this.shouldShowSignup) {
                this.presentSignupOverlay();
            } else {
                this.presentLoginOverlay();
            }
        }
        else {
            this.login();
        }
    }

    protected void presentLoginOverlay() {
        // Prefilled with the stored username and password, which are null after a logout.
        LoginOverlay overlay = new LoginOverlay(getGame(), this.options.getUsername(), this.options.getPassword(), this);
        // Routes the overlay's guest option to onGuestLoginRequested; the signup overlay is wired
        // the same way.
        overlay.getGuestLoginPublisher().registerListener(this);

        this.presentModalScreen(overlay);
    }

    protected void presentSignupOverlay() {
        SignupOverlay overlay =  new SignupOverlay(getGame(), this);
        overlay.getGuestLoginPublisher().registerListener(this);

        this.presentModalScreen(overlay);
        // Cleared after presenting, so signup is offered automatically only once per menu
        // instance.
        this.shouldShowSignup = false;
    }

    protected void presentPrizeOverlay() {
        // The "Take me there" handler pops this overlay before pushing the purchase screen, which
        // gets a new stream on the VAULT endpoint.
        ViewController overlay = new ViewController(getGame(), false, "prizes-call") {
            public void onTakeMeThereClicked(View sender) {
                this.pop();

                getGame().pushScreen(new PrizePurchaseOverlay(getGame(), Sloth.getInstance().newStream(GameEndpoint.VAULT)));
            }
        };

        this.presentModalScreen(overlay);
    }

    // -----------  Game Room Callbacks  ----------- //

    public void onVaultClicked(View sender) {
        Logger.activity("Ecosystem", "Tapped on Vault");
        // The vault is pushed as a screen within this game, while the parlor, salon, kitchen and
        // mailroom push separate games onto the suite.
        this.game.pushScreen(new VaultScreen(this.getGame()));
    }

    public void onParlorClicked(View sender) {
        Logger.activity("Ecosystem", "Tapped on Parlor");
        this.getGame().getSuite().pushGame(new NameDropper(this.getGame().getSuite()));
    }

    public void onLogoutClicked(View sender) {
        // On confirm the activity log is sent, player settings are synced and removed, the regular
        // credentials are cleared, and the session is deauthenticated and disconnected.
        this.presentModalScreen(new ConfirmationOverlay(this.getGame(), "logout") {
            public void onConfirm() {
                Logger.activity("Ecosystem", "Logging Out");
                ActivityLog.send();

                VersionedSettings settings = (VersionedSettings)getGame().getSuite().getService("player_settings");
                if (settings != null) {
                    // The sync is started with the settings object before the service is cleared,
                    // so it still has the data to upload.
                    new APIInteractionProcess(new SettingSyncRequest(SettingSyncRequest.RequestType.PLAYER_SETTING_SYNC, settings), null).start();
                    // Without player_settings the next resume takes the version-check path instead
                    // of only refreshing room status.
                    getGame().getSuite().setService("player_settings", null);
                }

                // Only regular credentials are cleared; guest credentials stay, so a later connect
                // finds them and logs in as the guest without an overlay.
                MenuScreen.this.options.setUsername(null);
                MenuScreen.this.options.setPassword(null);
                Sloth.getInstance().getAuthenticationManager().deauthenticate();
                Sloth.getInstance().disconnect();
            }
        });
    }

    public void onSalonClicked(View sender) {
        Logger.activity("Ecosystem", "Tapped on Salon");
        this.getGame().getSuite().pushGame(new Salon(this.getGame().getSuite()));
    }

    public void onKitchenClicked(View sender) {
        Logger.activity("Ecosystem", "Tapped on Kitchen");
        this.getGame().getSuite().pushGame(new SliceOfLife(this.getGame().getSuite()));
    }

    public void onMailroomClicked(View sender) {
        Logger.activity("Ecosystem", "Tapped on Mail Room");
        // The game only launches when the speed_stampede button is interactive, so a room that the
        // last status marked closed does nothing.
        for (View v : this.rooms) {
            if (v.identifier.equals("speed_stampede") && v.isInteractive()) {
                getGame().getSuite().pushGame(new SpeedStampede(getGame().getSuite()));
                VersionedSettings settings = (VersionedSettings)getGame().getSuite().getService("player_settings");
                if (settings != null) {
                    // NONE stops both the now-open overlay, which needs OVERLAY, and the mailroom
                    // sign, which needs SIGN.
                    settings.setShowMailroomOverlay(VersionedSettings.MailroomOverlayState.NONE);
                }
                break;
            }
        }
    }

    public void onCreditsClicked(View sender) {
        this.game.pushScreen(new InfoScreen(this.getGame()));
    }

    public void onSettingsClicked(View sender) {
        this.game.pushScreen(new SettingsScreen(this.getGame()));
    }

    // ----------- Login Methods ----------- //

    protected void login() {
        // Regular credentials take precedence over guest ones, and isGuestAccount records which
        // kind was used; with neither stored, null credentials are passed on.
        this.presentModalScreen(new ProcessingOverlay(this.getGame(), "logging_in", null, false, false));

        String username = null;
        String password = null;

        if (this.options.hasCredentials()) {
            options.setIsGuestAccount(false);
            username = this.options.getUsername();
            password = this.options.getPassword();
        }
        else if (this.options.hasGuestCredentials()) {
            options.setIsGuestAccount(true);
            username = this.options.getGuestUsername();
            password = this.options.getGuestPassword();
        }

        // Credentials must be set before authenticate; the outcome arrives through
        // onAuthenticationSuccess or onAuthenticationFailure.
        Sloth.getInstance().getAuthenticationManager().setCredentials(username, password);
        Sloth.getInstance().getAuthenticationManager().authenticate();
    }

    /**
     * Dims the rooms, then asks this screen's endpoint for room status; success updates rooms and
     * then notifications, while failure shows an error that ends the suite on dismiss.
     */
    private void checkGameStatus() {
        this.switchOffLights();

        this.request(PlayerMessageMap.ENDPOINT_STATUS_REQUEST.getRequest(), new ResponseHandler(this) {
            public void onSuccess(MessageStream stream, Request request, Response response) {
                // The exact-class comparison means any other response type skips the room update,
                // but notifications still run.
                if (response.getClass() == EndpointStatusResponse.class) {
                    MenuScreen.this.setRoomStates(((EndpointStatusResponse) response).getStatus());
                }

                VersionedSettings settings = (VersionedSettings)MenuScreen.this.getGame().getSuite().getService("player_settings");
                // Notifications need player settings, so without them only the rooms are updated.
                if (settings != null) {
                    MenuScreen.this.displayNotifications(settings);
                }
            }

            public void onFailure(MessageStream stream, Request request, RequestError error) {
                MenuScreen.this.onGameStatusResponseError();
            }
        });
    }

    public void onTermsAcceptRequiredReceived(MessageStream stream, TermsAcceptRequired message) {
        // The server can demand terms acceptance at any time, and the overlay is presented over
        // whatever is showing.
        this.presentModalScreen(new TermsAcceptOverlay(this.getGame()));
    }

    /**
     * Enables the settings button, then maps each known endpoint ID to a room identifier and sets
     * that button from isOpen; unknown IDs are ignored and rooms missing from the list stay
     * dimmed. For example, a list with SALON open and VAULT closed leaves salon and settings
     * interactive and vault dimmed.
     */
    public void setRoomStates(List<EndpointStatus> states) {
        Logger.activity("Ecosystem", "Received Room Status Response");

        for (View button : this.rooms) {
            // switchOffLights disabled settings along with the rooms, and no endpoint status
            // covers it, so it is re-enabled here unconditionally.
            if (button.identifier.equals("settings")) {
                button.setInteractive(true);
            }
        }

        for (EndpointStatus status : states) {
            String viewID = null;

            int statusID = status.getID();
            if (statusID == GameEndpoint.SLICE_OF_LIFE.getID()) {
                viewID = "sol";
            } else if (statusID == GameEndpoint.NAME_DROPPER.getID()) {
                viewID = "nd";
            } else if (statusID == GameEndpoint.VAULT.getID()) {
                viewID = "vault";
            } else if (statusID == GameEndpoint.SALON.getID()) {
                viewID = "salon";
            } else if (statusID == GameEndpoint.SPEED_STAMPEDE.getID()) {
                viewID = "speed_stampede";
            }

            // Endpoints without a room mapping leave viewID null and change nothing.
            if (viewID != null) {
                for (View button : this.rooms) {
                    if (button.identifier.equals(viewID)) {
                        button.setInteractive(status.isOpen());

                        if (viewID.equals("speed_stampede")) {
                            VersionedSettings settings = (VersionedSettings) getGame().getSuite().getService("player_settings");
                            // The sign needs the mailroom open, player settings present and the
                            // SIGN state all at once.
                            this.mailroomSign.setVisible(status.isOpen() && settings != null
                                    && settings.shouldShowMailroomOverlay() == VersionedSettings.MailroomOverlayState.SIGN);
                        }

                        // Stops at the first match, so only one button per identifier is updated.
                        break;
                    }
                }
            }
        }

        // The sound plays after the rooms are set, even when the status list is empty.
        Sound.Play(this.getAssetContext(), "LightsOn");
    }

    public void onGameStatusResponseError() {
        // Any processing or other modal overlay is cleared so the error is the only one shown.
        this.popAllModalScreens();
        this.presentModalScreen(new ErrorOverlay(this.getGame(), "error", "Connection Problem",
                "Connection Problem: Drats, your internet connection is too weak. Please try again later.") {
            public void onDismiss() {
                MenuScreen.this.getGame().getSuite().finish();
            }
        });
    }

    /**
     * Disables every room, settings included, and hides the mailroom sign, so no room can be
     * entered until a status response arrives.
     */
    protected void switchOffLights() {
        for (View button : this.rooms) {
            button.setInteractive(false);
        }

        this.mailroomSign.setVisible(false);
    }

    /**
     * Enables every room without consulting endpoint status and leaves the mailroom sign
     * untouched.
     */
    protected void switchOnLights() {
        for (View view : this.rooms) {
            view.setInteractive(true);
        }
    }

    protected void showHelpOverlay() {
        this.presentModalScreen(new GameHelpOverlay(this.getGame(), "rules"));
    }

    // ----------- Authentication Callbacks ----------- //

    public void onAuthenticationSuccess(Player player) {
        // Sets API credentials, prepares the player and session settings, starts the settings
        // syncs followed by the status check, and requests a location update.
        Logger.activity("Ecosystem", "Player Logged In");

        // Uses the same precedence as login: the regular account when stored, otherwise the guest
        // account.
        String apiUsername = this.options.hasCredentials() ? this.options.getUsername() : this.options.getGuestUsername();
        String apiPassword = this.options.hasCredentials() ? this.options.getPassword() : this.options.getGuestPassword();
        API.getInstance().setCredentials(apiUsername, apiPassword);
        // The username is attached to crash reports sent through ACRA.
        ACRA.getErrorReporter().putCustomData("PLAYER_USERNAME", apiUsername);

        VersionedSettings playerSettings = (VersionedSettings)getGame().getSuite().getService("player_settings");
        // Player settings are created only when absent, keyed by the username the server returned,
        // so an existing object is kept across repeated successes.
        if (playerSettings == null) {
            playerSettings = new VersionedSettings(getGame().getFileIO(), "settings/player", player.getUsername());
            getGame().getSuite().setService("player_settings", playerSettings);
        }

        // Session settings are replaced on every successful authentication, so session-scoped
        // values start empty each time.
        this.getGame().getSuite().setService("session_settings", new JSONSettings());
        final VersionedSettings settings = playerSettings;
        final VersionedSettings globalSettings = (VersionedSettings) this.getGame().getSuite().getService("global_settings");

        RegistrationIntentService.setup(this.getGame().getSuite(), options, playerSettings);
        // The play count is raised before the sync task is built, so the uploaded settings include
        // it.
        TPMPlayer.incrementPlayCount(settings);

        // Player sync, global sync and the status check are linked by chain; only the head task is
        // started below.
        Task sync = new APIInteractionProcess(
                new SettingSyncRequest(SettingSyncRequest.RequestType.PLAYER_SETTING_SYNC, settings), null);
        sync.chain(new APIInteractionProcess(
                new SettingSyncRequest(
                        SettingSyncRequest.RequestType.GLOBAL_SETTING_SYNC,
                        globalSettings
                ), null
        )).chain(new Task(this) {
            public void run() {
                MenuScreen.this.checkGameStatus();
            }
        });

        sync.start();

        // The location request runs separately from the sync chain.
        this.requestLocationUpdate();
    }

    /**
     * With a location provider every update is reported with the device ID; without one a single
     * report with a null location is sent, so the device is still recorded.
     */
    protected void requestLocationUpdate() {
        LocationManager manager = this.getGame().getSuite().getLocationManager();
        final String deviceID = this.getGame().getSuite().getDevice().getDeviceID().toString();

        if (manager.hasLocationProvider()) {
            manager.requestUpdate(GameLoopTaskExecutor.getInstance(), new LocationManager.LocationListener() {
                public void onLocationUpdate(LocationManager manager, Location newLocation) {
                    new APIInteractionProcess(new LocationUpdate(newLocation, deviceID), null).start();
                }
            });
        }
        else {
            new APIInteractionProcess(new LocationUpdate(null, deviceID), null).start();
        }
    }


    /**
     * Presents at most one overlay per call, in priority order: rate us, invite a friend, mailroom
     * now open, then prize purchase.
     */
    public void displayNotifications(final VersionedSettings settings) {
        // Proceeds only when no modal screen is showing or the ProcessingOverlay pop returns true;
        // otherwise nothing is shown and the first-session flag is left set.
        if (!this.isPresentingModalScreen() || this.popModalScreen(ProcessingOverlay.class)) {
            // Clearing the flag here means later menu screens no longer start on the signup
            // overlay.
            if (((Ecosystem) this.getGame()).isFirstPlaySession()) {
                ((Ecosystem) this.getGame()).setIsFirstPlaySession(false);
            }


            Settings global = (Settings) this.getGame().getSuite().getService("global_settings");
            Settings session = (Settings) this.getGame().getSuite().getService("session_settings");

            if (RateUsOverlay.shouldDisplay(settings, session, global)) {
                this.presentModalScreen(new RateUsOverlay(this.getGame()), true);
            } else {
                if (InviteFriendOverlay.shouldDisplay(settings, session, global)) {
                    this.presentModalScreen(new InviteFriendOverlay(this.getGame()), true);

                } else {
                    // The now-open overlay appears once, the state then advances to SIGN, and
                    // tapping the mailroom from it sets NONE through onMailroomClicked.
                    if (settings.shouldShowMailroomOverlay() == VersionedSettings.MailroomOverlayState.OVERLAY) {
                        this.presentModalScreen(new ViewController(this.getGame(), false, "nowOpen") {
                            public void onMailroomClicked(View sender) {
                                MenuScreen.this.onMailroomClicked(sender);
                            }
                        }, true);

                        settings.setShowMailroomOverlay(VersionedSettings.MailroomOverlayState.SIGN);

                        // The sign copies the interactivity that setRoomStates gave the
                        // speed_stampede button.
                        for (View v : this.rooms) {
                            if (v.identifier.equals("speed_stampede"))
                            {
                                this.mailroomSign.setVisible(v.isInteractive());
                                break;
                            }
                        }
                    } else {
                        // Two nested lookups fetch the bloon count and the prize list; the overlay
                        // shows and the flag turns false only if a prize is affordable, so
                        // otherwise the check repeats on the next call.
                        if (settings.getBoolean(SHOULD_SHOW_PRIZES_OVERLAY, true)) {
                            VaultScreen.getPlayerBloonCount(new Result<Integer>() {
                                public void call(final Integer bloons) {
                                    PrizePurchaseOverlay.getPrizeList(new Result<List<Prize>>() {
                                        public void call(List<Prize> prizes) {
                                            if (Prize.canAfford(prizes, bloons)) {
                                                MenuScreen.this.presentPrizeOverlay();
                                                settings.setBoolean(SHOULD_SHOW_PRIZES_OVERLAY, false);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        }

    }

    /**
     * Dismissing the error returns to the login overlay; a failed guest account request comes
     * through here too.
     */
    public void onAuthenticationFailure(AuthenticationFailure.Reason reason) {
        Logger.activity("Ecosystem", "Authentication Failed");

        this.presentModalScreen(new ErrorOverlay(this.getGame(), "error", "Oops!", reason.getMessage()) {
            public void onDismiss() {
                MenuScreen.this.presentLoginOverlay();
            }
        });
    }

    public void onReauthenticationFailure(AuthenticationFailure.Reason reason) {
        Logger.activity("Ecosystem", "Reauthentication Failed");

        // No overlay is shown; the suite is unwound back to the Ecosystem game.
        this.getGame().getSuite().popToGame(Ecosystem.class);
    }

    public void onDeauthenticate() {
        // Rooms are dimmed and the authentication manager's credentials cleared before login is
        // offered again.
        this.switchOffLights();
        Sloth.getInstance().getAuthenticationManager().setCredentials(null, null);
        this.presentLoginOverlay();
    }

    // ----------- Login Overlay Callbacks -----------

    public void onLoginClicked(LoginOverlay sender, final String username, final String password) {
        Logger.activity("Ecosystem", "Tapped on Log In");

        // The login overlay is popped before the credentials are saved and login starts.
        this.popModalScreen();

        // Saved regular credentials win over guest ones in login, so this login uses them.
        this.options.setUsername(username);
        this.options.setPassword(password);

        this.login();
    }

    public void onSignupClicked(LoginOverlay sender) {
        Logger.activity("Ecosystem", "Tapped on Signup");

        // Swaps the login overlay for signup, which also clears shouldShowSignup.
        this.popModalScreen();
        this.presentSignupOverlay();
    }

    public void onSignupSuccessful(SignupOverlay sender, String username, String password) {
        Logger.activity("Ecosystem", "Signup Succeeded");

        // The new account's credentials are saved and used straight away, exactly as a typed
        // login.
        this.popModalScreen();

        this.options.setUsername(username);
        this.options.setPassword(password);

        this.login();
    }

    public void onSignupCancelled(SignupOverlay sender) {
        Logger.activity("Ecosystem", "Canceled Signup");

        // Cancelling signup always returns to the login overlay.
        this.popModalScreen();
        this.presentLoginOverlay();
    }

    public void onGuestLoginRequested(ViewController overlay) {
        // The caller may pass null when there is no overlay to dismiss.
        if (overlay != null) {
            overlay.pop();
        }

        this.presentModalScreen(new ProcessingOverlay(this.getGame(), "logging_in", null, false, false));
        // Regular credentials are cleared so login falls through to the guest account.
        this.options.setUsername(null);
        this.options.setPassword(null);

        // Stored guest credentials are reused; otherwise the API creates a guest account, whose
        // credentials are saved before login.
        if (this.options.hasGuestCredentials()) {
            this.login();
        } else {
            new APIInteractionProcess(new GuestAccountRequest(), new APIResponseProcess(this) {
                protected void run() {
                    GuestAccountResponse response = (GuestAccountResponse) this.getResponse();

                    if (response.didSucceed()) {
                        MenuScreen.this.options.setGuestUsername(response.getUsername());
                        MenuScreen.this.options.setGuestPassword(response.getPassword());

                        MenuScreen.this.login();
                    } else {
                        //network error
                        MenuScreen.this.onAuthenticationFailure(AuthenticationFailure.Reason.SERVER_TIMEOUT);
                    }
                }
            }).start();
        }
    }
}
