package ie.ralvolin.thepryzmanor.sol.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.help.GameHelpOverlay;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.sol.SliceOfLife;
import ie.ralvolin.thepryzmanor.sol.message.setup.TodaysGameRequest;
import ie.ralvolin.thepryzmanor.sol.message.setup.TodaysGameResponse;
import ie.ralvolin.thepryzmanor.sol.model.Round;

import java.util.Date;

/**
 * Screen for controlling access to the various areas of the Slice of Life application.
 */
public class MenuScreen extends SoLViewController {
    private static final String TAG = "SoL Menu Screen";

    // Import layout members:
    protected View discuss;
    protected View play;

    // Data members:
    private VersionedSettings playerSettings;
    private Round previousGame;
    private Round todaysGame;
    private ClockController timer;

    /**
     * Creates the main navigation screen for the SoL experience.
     * @param parent the top level game managing this.
     */
    public MenuScreen(Game parent) {
        super(parent, true, "mainmenu_vis");
        // May be null if no such service is registered; resume checks for that.
        this.playerSettings = (VersionedSettings) getGame().getSuite().getService("player_settings");
    }

    @Override
    public void loadContent() {
        super.loadContent();
        Logger.activity(TAG, "Opened Screen");
    }

    @Override
    public void resume() {
        super.resume();

        // `playerSettings` may be unavailable
        if (playerSettings != null) {
            // Set the glow visible for a 'new player'
            boolean npf = playerSettings.shouldShowNewPlayerFlow();
            // The glow shows only while the new-player flow is on and this is the first play
            // session; onHelpClicked clears the second.
            boolean first = ((SliceOfLife) getGame()).isFirstPlaySession();
            getLayoutManager().getViewById("glow-rays").setVisible(npf && first);
            getLayoutManager().getViewById("glow-core").setVisible(npf && first);

            // Disable the 'discuss' button for new players
            discuss.setInteractive(!npf);
        }

        // Request the available rounds for the player
        requestRoundData();
    }

    /**
     * Present a modal overlay indicating we are waiting for the round data from the
     * server then send out the request.
     */
    protected void requestRoundData() {
        // Popped again by onTodaysGameReceived or, on failure, by onRequestTimeout.
        presentModalScreen(new ProcessingOverlay(getGame(), "processing", null, false, false));

        // Forget the previous rounds and request the current ones
        previousGame = null;
        // Cleared first so rounds from an earlier response are never used while waiting or after a
        // failed request.
        todaysGame = null;

        request(new TodaysGameRequest(), new ResponseHandler(this) {
            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                onRequestTimeout();
            }
        });
    }

    /**
     * Setup the screen with the data that has just been received.
     */
    protected void setupScreen() {
        if (playerSettings != null && playerSettings.shouldShowNewPlayerFlow()) {
            // The onboarding flow stays on only when the previous game has results but has not
            // been played; every other case turns it off for good.
            if (previousGame == null || !previousGame.hasResults()
                    || previousGame.hasBeenPlayed()) {
                // We have either not previously played a game, or the last
                // game we played is yet to have results available, so don't
                // force onboarding on New players.  There is just the
                // usual state checks to go through below.
                playerSettings.setShowNewPlayerFlow(false);
                // The checks below still run and may re-enable play for today's game.
                togglePlayButton(false);

            } else {
                // We have finished the first onboarding step:  Playing the first SoL game
                // We can now skip straight to the resume in the flow by going to the `PickOptionScreen` for our unplayed game
                // Make the play button visible and enable it
                togglePlayButton(true);
                Logger.activity("SoL Menu Screen", "Enabled Play Button");
                // Skipping the today's-game checks keeps play pointed at the unplayed previous
                // game, as onPlayClicked expects.
                return; // we don't need to execute any more code in this method
            }
        }

        if (todaysGame == null) {
            Logger.activity(TAG, "No Available Session");
            togglePlayButton(false);
        } else if (todaysGame.hasBeenPlayed()) {
            Logger.activity(TAG, "Already Played Today's Game");
            // A played round swaps the play button for a countdown to the publish time.
            showTimer(todaysGame.getPublishTime());
        } else {
            Logger.activity(TAG, "Enabled Play Button");
            togglePlayButton(true);
        }
    }

    @Override
    public void unloadContent() {
        super.unloadContent();
        // Only a processing overlay is dismissed here; other modals are left in place.
        Logger.activity(TAG, "Closed Screen");

        // Dismiss the processing overlay
        if (isPresentingModalScreen() && (modalScreen() instanceof ProcessingOverlay))
            popModalScreen();
    }

    /**
     * Called when the Play button is pressed by the user.
     */
    public void onPlayClicked(View sender) {
        Logger.activity(TAG, "Tapped Play Button");
        // Order matters: resuming onboarding comes first, then unviewed results, then today's
        // game; this first test matches the one in setupScreen.
        if (playerSettings != null && playerSettings.shouldShowNewPlayerFlow() &&
            previousGame != null && previousGame.hasResults() && !previousGame.hasBeenPlayed()) {
            // We have finished the first onboarding step:  Playing the first SoL game
            // We can now skip straight to the resume in the flow by going to the `PickOptionScreen` for our unplayed game
            getGame().pushScreen(new PickOptionScreen(getGame(), previousGame, todaysGame, getStream()));
        } else if (previousGame != null && previousGame.hasBeenPlayed()
                         && previousGame.hasResults()
                         && !previousGame.getRecord().hasBeenViewed()) {
            // Prioritise showing results available to be viewed
            getGame().pushScreen(new ResultsScreen(getGame(), previousGame, todaysGame, getStream()));
        } else if (todaysGame != null) {
            // With no round to offer, the tap does nothing.
            getGame().pushScreen(new PickOptionScreen(getGame(), todaysGame, getStream()));
        }
    }

    /**
     * Called when the "Past Games" button is pressed by the user.
     */
    public void onDiscussClicked(View sender) {
        Logger.activity(TAG, "Tapped Past Games Button");

        // Present a processing overlay
        presentModalScreen(new ProcessingOverlay(getGame(), "processing", null, false, false));
        // The new screen is only pushed once past games arrive; on failure it clears this screen's
        // modals itself.
        PastGamesScreen screen = new PastGamesScreen(getGame(), getStream());

        // Send the screen to the server to wait for past games to be retrieved
        screen.requestPastGames(this);
    }

    /**
     * Called when the Leaderboard button is pressed by the user.
     */
    public void onLeaderboardClicked(View sender) {
        Logger.activity(TAG, "Tapped Leaderboard Button");
        presentModalScreen(new ErrorOverlay(getGame(), "error",
                "Past Winners", "Coming Soon"));
    }

    /**
     * Called when the Help button is pressed by the user.
     */
    public void onHelpClicked(View sender) {
        Logger.activity(TAG, "Tapped Help Button");

        // Ensure that the user can not shortcut the new user help flow by clicking help
        ((SliceOfLife)getGame()).setIsFirstPlaySession(false);

        getGame().pushScreen(new GameHelpOverlay(getGame(), "rules"));
    }

    /**
     * Called when the user clicks the Home button.
     * @param sender the sender of the click event.
     */
    public void onHomeClicked(View sender) {
        Logger.activity(TAG, "Tapped Home Button");
        // Leaves the SoL game entirely and returns to the suite.
        getGame().getSuite().popGame();
    }

    /**
     * Show the play button instead of the timer and set its state.
     * @param enabled true if the button should be enabled, otherwise false.
     */
    protected void togglePlayButton(boolean enabled) {
        // Make sure the play button is visible and enable it
        getLayoutManager().getViewById("timer").setVisible(false);
        // The timer is hidden first so play and timer are never shown together.
        play.setVisible(true);
        toggleButtonState(play, enabled);
    }

    /**
     * Display the timer until the game opens again.
     * @param publishTime when the game will be published next.
     */
    protected void showTimer(Date publishTime) {
        // Show the timer instead of the play button
        play.setVisible(false);

        Sprite timerSprite = (Sprite) getLayoutManager().getViewById("timer");
        timerSprite.setVisible(true);
        this.timer = new ClockController(this,
                (Label) timerSprite.getViewById("hours-digits"),
                (Label) timerSprite.getViewById("mins-digits"),
                null);
        this.timer.start(publishTime);
    }

    /**
     * Toggle the enabled/disabled state of a standard SoL button.
     * @param button the root view which should now be interactive.
     * @param enabled true if the button should be enabled, otherwise false.
     */
    public static void toggleButtonState(View button, boolean enabled) {
        button.setInteractive(enabled);
        View active = button.getViewById("activeText");
        View inactive = button.getViewById("inactiveText");
        // Both labels must exist for their visibility to change; otherwise only interactivity is
        // toggled.
        if (active != null && inactive != null) {
            active.setVisible(enabled);
            inactive.setVisible(!enabled);
        }
    }

    /**
     * Called when a response is received containing the rounds for the
     * current user.
     *
     * @param stream connection to the server for communication.
     * @param request the request instance for the response which was received.
     * @param data the response received from the server.
     */
    public void onTodaysGameReceived(MessageStream stream, TodaysGameRequest request, TodaysGameResponse data) {
        // Remove the processing overlay
        popModalScreen();

        // Store the data from the server
        todaysGame = data.haveTodaysGame() ? data.getTodaysGame() : null;
        // Absent rounds are stored as null, which the checks in setupScreen and onPlayClicked rely
        // on.
        previousGame = data.havePreviousGame() ? data.getPreviousGame() : null;
        setupScreen();
    }

    /**
     * Called if a request for available rounds fails.
     */
    public void onRequestTimeout() {
        // Dismiss the waiting-for-available-rounds overlay
        if (isPresentingModalScreen() && (modalScreen() instanceof ProcessingOverlay))
            popModalScreen();

        Logger.activity(TAG, "Failed to Retrieve Available Games");
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Error",
                "Unable to retrieve available games from the server. Please try again later.") {
            @Override
            public void onDismiss() {
                // The outer reference is needed because inside the overlay getGame resolves to the
                // overlay's own method; dismissing leaves SoL since no rounds could be loaded.
                MenuScreen.this.getGame().getSuite().popGame();
                super.onDismiss();
            }
        });
    }
}
