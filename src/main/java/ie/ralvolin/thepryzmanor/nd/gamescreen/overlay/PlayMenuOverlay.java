/*
 * Play-mode menu: each mode button either opens a matching overlay modally or, when that mode is
 * unavailable, swaps the menu for a disabled-mode message, and each help button likewise swaps the
 * menu for a help panel. The close handlers hide every panel of their group and bring the menu
 * back, so only one section shows at a time. Mode availability is read from the game once, in the
 * constructor, and applied to the button pairs on every resume.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.nd.NameDropper;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.message.setup.AvailablePlaymodes;

public class PlayMenuOverlay extends ViewController
{
    private static final String TAG = "ND Play Mode Overlay";

    // Sections
    protected View menu;
    private View disabledMessages;
    private View bloonsDisabledLabel;
    private View friendsDisabledLabel;
    private View helpBloons;
    private View helpBot;
    private View helpFriends;

    // Mode buttons
    private View playBloons;
    private View playBloonsDisabled;
    private View playFriends;
    private View playFriendsDisabled;

    // Available modes
    private AvailablePlaymodes playModes;

    /**
     * Casts the parent, so it must be a NameDropper; the stored modes object is what resume and
     * each click handler consult.
     */
    public PlayMenuOverlay(Game parent)
    {
        super(parent, false, "play-menu-overlay");

        // Get the available play modes
        playModes = ((NameDropper)parent).getAvailablePlayModes();
    }

    @Override
    public void resume()
    {// Call the super method
        super.resume();

        // Update available modes
        playBloons.setVisible(playModes.canPlayForPrizes());
        // Each mode has an enabled and a disabled button, and exactly one of each pair is shown.
        playBloonsDisabled.setVisible(!playModes.canPlayForPrizes());
        playFriends.setVisible(playModes.canPlayWithFriends());
        playFriendsDisabled.setVisible(!playModes.canPlayWithFriends());
    }

    public void onPlayBloonsClicked(View sender)
    {
        // Prize play sends MATCH_REQUEST, and the bot option further down sends PLAY_BEGINNER_BOT
        // through the same overlay.
        if (playModes.canPlayForPrizes())presentModalScreen(new MatchingOverlay(getGame(), NameDropperMessageMap.MATCH_REQUEST.getMessage()));
        else
        {// Update the labels
            menu.setVisible(false);
            disabledMessages.setVisible(true);
            bloonsDisabledLabel.setVisible(true);
        }
    }

    public void onHelpBloonsClicked(View sender)
    {
        menu.setVisible(false); helpBloons.setVisible(true);
    }

    public void onPlayFriendsClicked(View sender)
    {
        if (playModes.canPlayWithFriends())
        {
            Logger.activity(TAG, "Tapped Play with Friends");
            presentModalScreen(new FriendMatchingOverlay(getGame()));
        }
        else
        {// Update the labels
            menu.setVisible(false);
            disabledMessages.setVisible(true);
            friendsDisabledLabel.setVisible(true);
        }
    }

    public void onHelpFriendsClicked(View sender)
    {
        menu.setVisible(false); helpFriends.setVisible(true);
    }

    public void onPlayBotClicked(View sender)
    {
        Logger.activity(TAG, "Tapped Play with Margrave");
        // Bot play has no availability check, so it opens whatever playModes says.
        presentModalScreen(new MatchingOverlay(getGame(), NameDropperMessageMap.PLAY_BEGINNER_BOT.getMessage()));
    }

    public void onHelpBotClicked(View sender)
    {
        menu.setVisible(false); helpBot.setVisible(true);
    }

    public void onCloseMessageClicked(View sender)
    {// Hide
        // Clears both disabled labels because either click handler may have shown one.
        disabledMessages.setVisible(false); friendsDisabledLabel.setVisible(false);
        bloonsDisabledLabel.setVisible(false); menu.setVisible(true);
    }

    public void onCloseHelpClicked(View sender)
    {// Hide
        helpBloons.setVisible(false); helpFriends.setVisible(false);
        helpBot.setVisible(false); menu.setVisible(true);
    }
}
