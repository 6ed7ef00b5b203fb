package ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen;

/**
 * Overlay inviting the player to visit the vault. It also holds the logic that decides whether the criteria for
 * displaying the overlay have been met.
 */
public class InviteFriendOverlay extends ViewController
{
    /**
     * This is a player setting. It counts as true when absent, and loadContent clears it.
     */
    private static final String SHOULD_SHOW_OVERLAY_KEY  = "showInviteOverlay";
    private static final String MIN_FRESH_SLICES_KEY     = "inviteOverlayMinFreshSlices";

    /**
     * These are global setting keys. Each is optional and falls back to the matching DEFAULT_
     * constant.
     */
    private static final String MIN_PLAY_TIME_KEY        = "inviteOverlayMinPlayTime";
    private static final String MIN_PLAY_COUNT_KEY       = "inviteOverlayMinPlayCount";
    private static final String MIN_BLOONS_KEY           = "inviteOverlayMinBloons";

    /**
     * By default the player needs at least 1 fresh slice, 5 plays and 1000 won bloons.
     */
    private static final int DEFAULT_MIN_FRESH_SLICES    = 1;
    private static final int DEFAULT_MIN_PLAY_COUNT      = 5;
    private static final int DEFAULT_MIN_BLOONS          = 1000;
    /**
     * This is compared with the whole days since getFirstPlayTime (seconds divided by 86400,
     * truncated). So 259199 seconds gives 2 and fails the default of 3, while 259200 passes.
     * Unlike the others, this one is read with getLong.
     */
    private static final int DEFAULT_MIN_PLAY_TIME      = 3;


    /**
     * Initialise the overlay
     *
     * @param parent The game that owns the overlay
     */
    public InviteFriendOverlay(Game parent)
    {
        super(parent, false, "invite-call");
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

        Settings playerSettings = (Settings) this.getGame().getSuite().getService("player_settings");
        // The flag is cleared as soon as the content loads, so the invite is offered at most once
        // per player, even if the ok button is never pressed.
        playerSettings.setBoolean(InviteFriendOverlay.SHOULD_SHOW_OVERLAY_KEY, false);
    }

    /**
     * Called when the ok button is clicked on the overlay. First removes the overlay and then opens the vault from
     * the menu screen.
     *
     * @param sender The sender of the ok click event
     */
    public void onOkClicked(View sender)
    {
        // The overlay is popped before the vault opens. parentScreen must be a MenuScreen or the
        // cast throws ClassCastException, and the sender is passed as null.
        this.getGame().popScreen();
        ((MenuScreen) this.parentScreen()).onVaultClicked(null);
    }

    /**
     * Returns whether or not the invitation overlay should be displayed. Checks the criteria as specified in the global
     * settings, and compares these values against what the player has done.
     *
     * @return <code>true</code> if the player should receive the overlay, <code>false</code> otherwise
     */
    public static boolean shouldDisplay(Settings playerSettings, Settings sessionSettings, Settings globalSettings)
    {
        // Ensure we aren't passing garbage values
        if (playerSettings == null || sessionSettings == null || globalSettings == null)
        {
            // Missing settings count as "do not show" instead of failing.
            Logger.debug("InviteFriendOverlay", "Unable to determine whether screen should be shown, one or more settings objects are null");
            return false;
        }

        // Check whether they should display the overlay
        return playerSettings.getBoolean(InviteFriendOverlay.SHOULD_SHOW_OVERLAY_KEY, true) &&

               // Ensure they have played at least one game this session
               (sessionSettings.getBoolean("PlayedSoLGame", false) || sessionSettings.getBoolean("PlayedSalonGame", false) || sessionSettings.getBoolean("PlayedNamedropperGame", false)) &&

               // Ensure the player has been playing for at least the given number of days
               (System.currentTimeMillis() / 1000 - TPMPlayer.getFirstPlayTime(playerSettings)) / (60 * 60 * 24) >= globalSettings.getLong(InviteFriendOverlay.MIN_PLAY_TIME_KEY, InviteFriendOverlay.DEFAULT_MIN_PLAY_TIME) &&

               // Ensure the player has played the given number of games, has the correct number of fresh slices and has won the given number of 'Bloons
               TPMPlayer.getPlayCount(playerSettings) >= globalSettings.getInt(InviteFriendOverlay.MIN_PLAY_COUNT_KEY, InviteFriendOverlay.DEFAULT_MIN_PLAY_COUNT) &&
               TPMPlayer.getFreshSliceCount(playerSettings) >= globalSettings.getInt(InviteFriendOverlay.MIN_FRESH_SLICES_KEY, InviteFriendOverlay.DEFAULT_MIN_FRESH_SLICES) &&
               TPMPlayer.getWonBloons(playerSettings) >= globalSettings.getInt(InviteFriendOverlay.MIN_BLOONS_KEY, InviteFriendOverlay.DEFAULT_MIN_BLOONS);
    }
}
