package ie.ralvolin.thepryzmanor.nd.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.nd.NameDropper;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.FirstGameOverlay;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.message.result.ChatNotAvailableMessage;
import ie.ralvolin.thepryzmanor.nd.message.result.ChatStream;
import ie.ralvolin.thepryzmanor.nd.message.result.LeaderboardResponse;
import ie.ralvolin.thepryzmanor.nd.message.result.RoundResult;
import ie.ralvolin.thepryzmanor.nd.message.result.SessionResults;

import java.util.List;

/**
 * Screen shown when the results of a game are returned
 *
 */
public class ResultsScreen extends NetworkedViewController
{
    public static final String RESULTS_SOUND = "ResultsWin";
    private static final String TAG = "ND Results Screen";

    /** Results to send to the chat screen */
    protected SessionResults results;

    /** The player/partner's avatars */
    protected List<Avatar> avatars;

    /** The player/partner's names */
    protected List<Label> usernames;

    /** Next button */
    protected View nextButton;

    /**
     * Screen opened by the next button. Null means the button returns to the menu. It is set by
     * the first-game overlay, a chat stream or a leaderboard response, and a later one replaces an
     * earlier one.
     */
    protected GameScreen nextScreen;
    private boolean credited = false;

    /**
     * Creates a results screen
     *
     * @param parent The game
     * @param results The session results
     * @param resultStream The stream through which results were received
     */
    public ResultsScreen(Game parent, SessionResults results, MessageStream resultStream)
    {
        super(parent, false, "results", resultStream);
        this.results = results;
    }

    /**
     * The next button is enabled here only when the first-game overlay was set. Otherwise it stays
     * disabled until a chat stream arrives or the leaderboard request ends. The played-game flag
     * is written each time the content loads.
     */
    @Override
    public void loadContent()
    {
        // Call the super method.
        super.loadContent();

        // Stop the music
        ((NameDropper)getGame()).getGameMusic().stopMusic();

        // Show the results
        populateResults();

        // Set the next screen if it is the first game
        if (results.getResultScreenType() == SessionResults.ResultScreenType.RESULTS_FIRST_GAME)
            nextScreen = new FirstGameOverlay(getGame());

        // Set that the player has played at least one game
        Settings settings = (Settings)getGame().getSuite().getService("session_settings");
        // The session settings service may be absent, in which case the played-game flag is not
        // recorded.
        if (settings != null)
            settings.setBoolean("PlayedNamedropperGame", true);

        // Set the button interactions
        nextButton.setInteractive(nextScreen != null);
    }

    @Override
    public void resume()
    {
        // Runs on every resume, so the results sound also replays when coming back from a pushed
        // screen.
        super.resume();

        // Play the results sound
        Sound.Play(getAssetContext(), RESULTS_SOUND);
    }

    /**
     * Populates the results of the session
     */
    protected void populateResults()
    {
        // Get the layout manager/template
        LayoutManager layoutManager = getLayoutManager();

        // Get the results
        List<RoundResult> rounds = results.getRounds();
        // Only the base score is summed from the rounds. The bonus and total come from the results
        // as given, and the total is shown without being recomputed.
        int baseScore = 0; int bonusScore = results.getTimeBonus(); int totalScore = results.getTotalScore();

        // Loop through the rounds
        for (int i = 0; i < 5; i++)
        {
            // Check whether there are rounds available
            if (i >= rounds.size())
            {
                // Always five slots with 1-based ids. With 3 rounds, "topic4-hidden" and
                // "topic5-hidden" are shown, and rounds past the fifth are never displayed.
                layoutManager.getViewById("topic" + (i + 1) + "-hidden").setVisible(true);
                continue;
            }

            // Get the round
            RoundResult result = rounds.get(i);
            // The reward is added for skipped rounds as well as won ones.
            baseScore += result.getReward();

            // Set the visibility
            String baseIdentifier = "topic" + (i + 1) + (result.getResult() == RoundResult.Result.SUCCESS ? "-won" : "-skipped");
            // The id and its child labels share one suffix, e.g. "topic2-won" holds
            // "name-topic2-won" and "sum-topic2-won".
            View baseView = layoutManager.getViewById(baseIdentifier); baseView.setVisible(true);
            ((Label)baseView.getViewById("name-" + baseIdentifier)).setText(result.getArticle());
            ((Label)baseView.getViewById("sum-" + baseIdentifier)).setText(String.valueOf(result.getReward()));
        }

        // Get the player and partner
        for (TPMPlayer player : results.getPlayers())
        {// Switch on whether we are the player or partner
            // Slot 0 is the signed-in player and every other player writes slot 1, so with several
            // others the last one listed is shown.
            int index = (player.getID() == Sloth.getInstance().getAuthenticationManager().getCurrentPlayer().getID() ? 0 : 1);

            // Set the avatar/username
            avatars.get(index).setPlayer(player);
            usernames.get(index).setText(player.getUsername());
        }

        // Show the active sections
        View baseScoreView = layoutManager.getViewById(baseScore > 0 ? "topicsresult-active" : "topicsresult-inactive");
        // Only a positive sum picks the active view. Zero or negative shows the inactive one, and
        // either view may be missing (checked below).
        View bonusScoreView = layoutManager.getViewById(bonusScore > 0 ? "bonusresult-active" : "bonusresult-inactive");
        VersionedSettings settings = (VersionedSettings)getGame().getSuite().getService("player_settings");
        // Credited on the first call only, with base plus bonus, not the total from the results.
        if (!credited) {
            credited = true;
            TPMPlayer.wonBloons(baseScore + bonusScore, settings);
        }

        // Fill in the views
        if (baseScoreView != null) { baseScoreView.setVisible(true); ((Label)baseScoreView.getViewById("topicsum")).setText(String.valueOf(baseScore)); }
        // The total label is not null-checked, so the layout must contain "totalsum".
        if (bonusScoreView != null) { bonusScoreView.setVisible(true); ((Label)bonusScoreView.getViewById("bonussum")).setText(String.valueOf(bonusScore)); }
        ((Label)layoutManager.getViewById("totalsum")).setText(String.valueOf(totalScore));
    }

    /**
     * Moves on to the next screen, or back to the menu if there is none
     *
     * @param sender The tapped view
     */
    public void onNextClicked(View sender)
    {
        Logger.activity(TAG, "Tapped Next");
        // With no next screen this goes back to the menu rather than pushing.
        if (nextScreen == null) game.popToScreen(MenuScreen.class);
        else game.pushScreen(nextScreen);
    }

    /**
     * Handles the chat stream being received
     *
     * @param endpoint The stream
     * @param message The chat stream message
     */
    public void onChatStreamReceived(MessageStream endpoint, ChatStream message)
    {
        // Replaces any screen chosen earlier, including the first-game overlay.
        nextScreen = new ChatScreen(getGame(), results, message.getChatStreamID());
        nextButton.setInteractive(true);
    }

    /**
     * Handles the chat not being available
     *
     * @param endpoint The messaging endpoint
     * @param message The chat not available message
     */
    public void onChatNotAvailableReceived(MessageStream endpoint, ChatNotAvailableMessage message)
    {
        Logger.activity(TAG, "Chat Unavailable");
        // Falls back to the leaderboard. Each request opens its own stream, which is closed on
        // both success and failure, with a 10000 ms (10 s) timeout.
        requestLeaderboard();
    }

    /**
     * Requests a leaderboard
     */
    public void requestLeaderboard()
    {
        // Get the stream for requesting the leaderboard
        final MessageStream leaderboardStream = Sloth.getInstance().newStream(GameEndpoint.NAME_DROPPER);

        // Make the request
        leaderboardStream.request(NameDropperMessageMap.GET_LEADERBOARD.getRequest().setTimeout(10000L), new ResponseHandler(this)
        {
            @Override
            public void onSuccess(MessageStream endpoint, Request request, Response response)
            {
                // Get the leaderboard response
                LeaderboardResponse leaderboard = (LeaderboardResponse)response;

                // Create the next screen
                nextScreen = new LeaderboardScreen(ResultsScreen.this.getGame(), leaderboard.getLeaderboard());
                // The button is enabled only after the leaderboard screen exists.
                nextButton.setInteractive(true);

                // Close the leaderboard stream
                leaderboardStream.close();
            }

            @Override
            public void onFailure(MessageStream endpoint, Request request, RequestError error)
            {
                // The button is enabled even on failure, and tapping it then uses whatever next
                // screen was already set, or the menu.
                nextButton.setInteractive(true);
                leaderboardStream.close();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // A next screen that was built but never pushed is destroyed when leaving by back.
        if (nextScreen != null) nextScreen.onDestroy();
        super.onBackPressed();
    }
}
