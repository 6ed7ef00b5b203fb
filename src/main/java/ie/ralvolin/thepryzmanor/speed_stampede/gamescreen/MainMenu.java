/*
 * The Speed-Stampede title screen, bound to the "main_menu" layout and the SPEED_STAMPEDE
 * endpoint, whose button handlers log the tap and then open an overlay, push a screen or leave the
 * game. Each time it resumes it stops all music and clears the game's state machine, and each
 * pause pops every modal screen. The leaderboard flow sends a request and then at once presents a
 * processing overlay. The response handler either pushes a leaderboard screen and pops the top
 * modal, or presents an error overlay.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.help.GameHelpOverlay;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.speed_stampede.SpeedStampede;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.MatchingOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.message.stateless.LeaderboardResponse;

/**
 * Pre-game menu representing the Speed-Stampede title screen.
 *
 * Contains the play, leaderboard, past results, help and home buttons.
 */
public class MainMenu extends NetworkedViewController {

    private static final String TAG = "SS Main Menu";

    public MainMenu(Game parent) {
        super(parent, true, "main_menu", GameEndpoint.SPEED_STAMPEDE);
    }

    @Override
    public void resume() {

        super.resume();

        // Stops every track and then detaches the state machine each time the menu resumes, so
        // nothing from an earlier match stays attached while the menu is showing.
        Music.StopAll(getAssetContext().getAssetManager());

        ((SpeedStampede)this.getGame()).setStateMachine(null);
    }

    @Override
    public void pause() {

        super.pause();

        // Popping all modals on pause means a processing or error overlay left open here is gone
        // when the menu is shown again.
        this.popAllModalScreens();
    }

    public void onPlayClicked(View sender) {

        Logger.activity(TAG, "Tapped Play Button");

        this.presentModalScreen(new MatchingOverlay(this.getGame()));
    }

    public void onLeaderboardClicked(View sender) {

        Logger.activity(TAG, "Tapped Leaderboard Button");

        // The request carries a timeout of 10000, and its handler is bound to this controller. A
        // success response is cast straight to LeaderboardResponse.
        this.request(SpeedStampedeMessageMap.LEADERBOARD_REQUEST.getRequest().setTimeout(10000L), new ResponseHandler(this) {

            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                LeaderboardResponse leaderboard = (LeaderboardResponse)response;

                // The leaderboard screen gets the entries from the response. It is pushed first,
                // and then the top modal, which is the processing overlay presented below, is
                // popped.
                MainMenu.this.game.pushScreen(new LeaderboardScreen(MainMenu.this.getGame(),leaderboard.getLeaderboard()));

                MainMenu.this.popModalScreen();
            }

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                // Failure presents the error overlay on top of whatever modal is current.
                MainMenu.this.presentModalScreen(new ErrorOverlay(MainMenu.this.getGame(),"error", "Leaderboard", "Failed to retrieve the Leaderboard, please try again later"));
            }
        });

        ProcessingOverlay overlay = new ProcessingOverlay(this.getGame(), "processing", "Loading High Scores", false, true);

        // This is presented after the request is issued, so it is the modal that the success
        // handler pops.
        this.presentModalScreen(overlay);
    }

    public void onPastResultsClicked(View sender) {

        Logger.activity(TAG, "Tapped Past Results Button");

        // Past results reuse the error overlay to show a "Coming Soon" notice.
        this.presentModalScreen(new ErrorOverlay(this.getGame(),"error", "Past Results", "Coming Soon"));
    }

    public void onHomeClicked(View sender) {
        // Leaves Speed-Stampede by popping the current game off the suite.
        this.getGame().getSuite().popGame();
    }

    public void onHelpClicked(View sender) {

        Logger.activity(TAG, "Tapped Help Button");

        // Help is pushed as a full screen rather than presented as a modal, and opens on the
        // "rules" section.
        this.getGame().pushScreen(new GameHelpOverlay(getGame(), "rules"));
    }
}
