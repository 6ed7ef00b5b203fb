/*
 * Shows and edits the player's settings: sound, music, notifications, vibration, avatar choice and
 * the account email. loadContent reads stored values into the toggle views and starts an avatar
 * list fetch, resume asks the server for the email, and the click handlers flip each flag, store
 * it and update audio, vibration or notification registration. Arrow clicks move avatarIndex
 * through the list received in onAvatarListReceived, and pause sends the chosen avatar to the
 * server only if the player browsed the list.
 */
package ie.ralvolin.thepryzmanor.ecosystem.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Audio;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.GameOptions;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.message.AvatarListResponse;
import ie.ralvolin.thepryzmanor.core.message.AvatarSelectRequest;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.message.PlayerEmailResponse;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.utilities.AvatarManager;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.ChangeEmailOverlay;
import ie.ralvolin.thepryzmanor.notification.RegistrationIntentService;

import java.util.List;

public class SettingsScreen extends NetworkedViewController implements AvatarManager.Listener {

    /**
     * View ids of the paired on/off buttons; they are separate from the *_SETTING_KEY names, which
     * are the keys under which the values are stored.
     */
    public static final String MUSIC_KEY_ON = "music-on";
    public static final String MUSIC_KEY_OFF = "music-off";
    public static final String SOUND_KEY_ON = "sound-on";
    public static final String SOUND_KEY_OFF = "sound-off";
    /**
     * View ids of the checkbox rows; each row holds a child view with id "check" that
     * toggleCheckMark shows or hides.
     */
    public static final String NOTIFICATIONS_KEY = "notifications";
    public static final String VIBRATION_KEY = "vibration";

    public static final String SOUND_ON_SOUND = "SettingsSoundOn";

    public static final String MUSIC_SETTING_KEY = "MUSIC";
    public static final String SOUND_SETTING_KEY = "SOUND";
    public static final String NOTIFICATION_SETTING_KEY = "NOTIFICATIONS";

    /**
     * Cached copies of the stored flags, filled by configureCoreSettings and flipped by the click
     * handlers, so each handler toggles from the value last shown on screen.
     */
    protected boolean musicEnabled;
    protected boolean soundEnabled;
    protected boolean notificationsEnabled;
    protected boolean vibrationEnabled;

    protected Settings settings;
    protected VersionedSettings playerSettings;
    protected GameOptions gameOptions;

    /* Views */
    private Label username;
    private Label email;
    private View emailChangeButton;

    private View leftButton;
    private View rightButton;
    private Avatar avatar;
    private View emailContainer;
    private View spinner;

    /* Avatars */
    private List<AvatarListResponse.AvatarListEntry> avatars;
    private int avatarIndex;
    private AvatarListResponse.AvatarListEntry chosenAvatar;
    /**
     * Becomes true on the first arrow click and tells pause to send chosenAvatar to the server.
     */
    protected boolean selectedAvatar = false;

    public SettingsScreen(Game parent) {
        super(parent, true , "settings_upd", GameEndpoint.PLAYER);

        settings = parent.getSettings();
        playerSettings = (VersionedSettings) getGame().getSuite().getService("player_settings");
        gameOptions = GameOptions.getInstance();
    }

    @Override
    public void loadContent() {
        super.loadContent();
        configureCoreSettings();

        // Scroll back to the top
        ((ScrollView) getLayoutManager().getViewById("settings-scroll")).scrollToTop(true);

        TPMPlayer player = (TPMPlayer) Sloth.getInstance().getAuthenticationManager().getCurrentPlayer();
        avatar.setPlayer(player);

        username.setText(player.getUsername());
        avatar.setTextureURI(player.getAvatar());
        // The list arrives later through onAvatarListReceived, which hides the spinner and enables
        // the arrow buttons.
        AvatarManager avatarManager = new AvatarManager(getGame(), this);
        avatarManager.listAvatars();

        // The arrows stay non-interactive until onAvatarListReceived turns them on, and it does so
        // only for a non-empty list, the same list showAvatar indexes into.
        leftButton.setInteractive(false);
        rightButton.setInteractive(false);

        if (GameOptions.getInstance().isGuestAccount())
            emailContainer.setVisible(false);
    }

    @Override
    public void pause() {
        super.pause();
        // Only an avatar reached by browsing is sent. The player's cached avatar entry is removed
        // and the local player's avatar URL is updated so other screens pick up the new choice.
        if (selectedAvatar && chosenAvatar != null) {
            send(new AvatarSelectRequest(chosenAvatar));
            AvatarManager.cacheRemove(avatar.getPlayer());
            ((TPMPlayer)Sloth.getInstance().getAuthenticationManager().getCurrentPlayer()).setAvatar(chosenAvatar.getURL());
        }
    }

    @Override
    public void resume() {
        super.resume();

        Music.Play(getAssetContext(), "bgm", true);

        // The reply is handled by onEmailResponseReceived.
        request(PlayerMessageMap.PLAYER_EMAIL_REQUEST.getRequest());

    }

    public void configureCoreSettings() {
        // Sound, music and vibration default to on when nothing is stored. Notifications fall back
        // to the game-wide option, and vibration uses the literal key "vibration_enabled" rather
        // than VIBRATION_KEY, which is a view id.
        soundEnabled = settings.getBoolean(SOUND_SETTING_KEY, true);
        musicEnabled = settings.getBoolean(MUSIC_SETTING_KEY, true);
        notificationsEnabled = playerSettings.areNotificationsEnabled(gameOptions.notificationsEnabled());
        vibrationEnabled = settings.getBoolean("vibration_enabled", true);

        toggleButton(soundEnabled, SOUND_KEY_ON, SOUND_KEY_OFF);
        toggleButton(musicEnabled, MUSIC_KEY_ON, MUSIC_KEY_OFF);
        toggleCheckMark(notificationsEnabled, getLayoutManager().getViewById(NOTIFICATIONS_KEY));
        toggleCheckMark(vibrationEnabled, getLayoutManager().getViewById(VIBRATION_KEY));
    }


    public void onHomeClicked(View sender) {
        game.popScreen();
    }

    public void onMusicClicked(View sender) {
        // Each press inverts the flag, stores it at once, and then mutes and pauses or unmutes and
        // restarts the "bgm" track to match.
        musicEnabled = !musicEnabled;
        settings.setBoolean(MUSIC_SETTING_KEY, musicEnabled);
        toggleButton(musicEnabled, MUSIC_KEY_ON, MUSIC_KEY_OFF);
        Audio audio = getGame().getAudio();
        if (musicEnabled) {
            audio.unmuteMusic();
            Music.Play(getAssetContext(), "bgm");
        }
        else {
            audio.muteMusic();
            Music.Pause(getAssetContext(), "bgm");
        }
    }

    public void onRightClicked(View sender) {
        showAvatar(++avatarIndex);
    }

    public void onLeftClicked(View sender) {
        showAvatar(--avatarIndex);
    }

    /**
     * Wraps the index at both ends. With 3 avatars, a left click at index 0 gives -1, which
     * becomes 2, and a right click at index 2 gives 3, which becomes 0. The wrapped value is
     * written back to avatarIndex so the next click starts from it.
     */
    private void showAvatar(int index) {
        selectedAvatar = true;
        if (index < 0)
            index = avatars.size() - 1;
        else if (index > avatars.size() - 1)
            index = 0;

        avatarIndex = index;
        chosenAvatar = avatars.get(avatarIndex);
        this.avatar.setTextureURI(chosenAvatar.getURL());
    }

    public void onSoundClicked(View sender) {
        soundEnabled = !soundEnabled;
        settings.setBoolean(SOUND_SETTING_KEY, soundEnabled);
        toggleButton(soundEnabled, SOUND_KEY_ON, SOUND_KEY_OFF);
        Audio audio = getGame().getAudio();
        // The confirmation sound plays only after unmuting, so it is audible. Turning sound off
        // plays nothing.
        if (soundEnabled) {
            audio.unmuteSound();
            Sound.Play(getAssetContext(), SOUND_ON_SOUND);
        }
        else {
            audio.muteSound();
        }
    }

    public void onNotificationsClicked(View sender) {
        notificationsEnabled = !notificationsEnabled;
        playerSettings.setNotificationsEnabled(notificationsEnabled);
        toggleCheckMark(notificationsEnabled, getLayoutManager().getViewById(NOTIFICATIONS_KEY));
        // Re-runs notification registration with the updated player setting, so the change takes
        // effect beyond the checkbox.
        RegistrationIntentService.setup(getGame().getSuite(), gameOptions, playerSettings);
    }

    public void onVibrationClicked(View sender) {
        vibrationEnabled = !vibrationEnabled;
        settings.setBoolean("vibration_enabled", vibrationEnabled);
        toggleCheckMark(vibrationEnabled, getLayoutManager().getViewById(VIBRATION_KEY));
        getGame().getSuite().getVibrator().setEnabled(vibrationEnabled);
    }


    public void onChangeEmailClicked(View sender) {
        presentModalScreen(new ChangeEmailOverlay(getGame()));
    }

    /**
     * Exactly one view of the pair is visible: the on view when onOff is true and the off view
     * otherwise.
     */
    private void toggleButton(boolean onOff, String onIdentifier, String offIdentifier) {
        getLayoutManager().getViewById(onIdentifier).setVisible(onOff);
        getLayoutManager().getViewById(offIdentifier).setVisible(!onOff);
    }

    private void toggleCheckMark(boolean onOff, View parent) {
        final View check = parent.getViewById("check");
        check.setVisible(onOff);
    }

    /**
     * Handles the reply to the email request sent in resume. When the email is null, the label and
     * the change button are left unchanged.
     */
    public void onEmailResponseReceived(MessageStream stream, Request request, PlayerEmailResponse response) {
        if (response.getEmail() != null) {
            email.setText(response.getEmail());
            emailChangeButton.setInteractive(true);
        }
    }

    @Override
    public void onAvatarListReceived(List<AvatarListResponse.AvatarListEntry> list) {
        avatars = list;

        // Finds where the player's current avatar sits in the list, so the first arrow click moves
        // relative to it. If no URL matches, avatarIndex keeps its existing value.
        for (AvatarListResponse.AvatarListEntry entry : list)
            if (entry.getURL().equals(avatar.getPlayer().getAvatar()))
                avatarIndex = list.indexOf(entry);

        spinner.setVisible(false);
        leftButton.setInteractive(!list.isEmpty());
        rightButton.setInteractive(!list.isEmpty());
    }
}
