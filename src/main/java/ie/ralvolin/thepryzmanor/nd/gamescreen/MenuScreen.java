/*
 * Drives the main menu. It asks the Name Dropper endpoint for the available play modes or the
 * leaderboard, covers the screen with a processing overlay while a request is pending, and then
 * shows the play menu, the leaderboard screen or an error overlay. Resume stops the game music,
 * enables the play button again and shows the glow only while the "hasPlayedNameDropper" setting
 * is true; pause clears every modal. If the play modes cannot be fetched, dismissing the error
 * leaves the game.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen;

import ie.ralvolin.game.Game;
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
import ie.ralvolin.thepryzmanor.nd.NameDropper;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.PlayMenuOverlay;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.message.result.LeaderboardResponse;
import ie.ralvolin.thepryzmanor.nd.message.setup.AvailablePlaymodes;

public class MenuScreen extends NetworkedViewController {
    private static final String TAG = "ND Main Menu";
    
    protected View play;
    
    public MenuScreen(Game parent) {
        // Bound to the "mainmenu_vis" layout and to the Name Dropper endpoint that every request
        // on this screen uses.
        super(parent, true, "mainmenu_vis", GameEndpoint.NAME_DROPPER);
    }

    @Override
    public void resume() {
        super.resume();
        Logger.activity(TAG, "Opened Screen");
        
        NameDropper nd = (NameDropper)getGame();
        nd.getGameMusic().stopMusic();
        
        toggleButtonState(play, true);
        
        // The setting defaults to true when it has never been stored, so the glow shows until
        // onHelpClicked writes false.
        boolean firstTime = getGame().getSettings().getBoolean("hasPlayedNameDropper", true);
        getViewById("glow-rays").setVisible(firstTime);
        getViewById("glow-core").setVisible(firstTime);
    }

    @Override
    public void pause() {
        super.pause();
        Logger.activity(TAG, "Closed Screen");
        // Leaving the screen removes any overlay it presented, whether processing, error or play
        // menu.
        popAllModalScreens();
    }

    public void requestAvailableModes() {
        presentModalScreen(new ProcessingOverlay(getGame(), "processing",
                                                 "Loading...", false, false));
        // On success the processing overlay is cleared and the modes are stored on the game, where
        // GuesserScreen later reads its first-game check; then the play menu is shown.
        request(NameDropperMessageMap.AVAILABLE_PLAYMODES.getRequest().setTimeout(10000), new ResponseHandler(this) {
            @Override public void onSuccess(MessageStream stream, Request request, Response response) {
                AvailablePlaymodes response_ap = (AvailablePlaymodes)response;
                popAllModalScreens();
                ((NameDropper)getGame()).setAvailablePlayModes(response_ap);
                presentModalScreen(new PlayMenuOverlay(getGame()));
            }
            
            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                // On failure the error overlay is stacked on top of the processing overlay;
                // dismissing it clears both and pops this game out of the suite.
                presentModalScreen(new ErrorOverlay(getGame(), "error", "Unable to Contact Server",
                                                    "The connection to the server timed out.") {
                    @Override
                    public void onDismiss() {
                        MenuScreen.this.popAllModalScreens();
                        MenuScreen.this.getGame().getSuite().popGame();
                    }
                });
            }
        });
    }
    
    /**
     * Sets whether the button is interactive and, if it has both activeText and inactiveText
     * children, shows the one that matches the state; a button missing either child only changes
     * interactivity.
     */
    public static void toggleButtonState(View button, boolean state) {
        button.setInteractive(state);
        
        View activeText   = button.getViewById("activeText");
        View inactiveText = button.getViewById("inactiveText");
        
        if (activeText != null && inactiveText != null) {
            activeText.setVisible(state);
            inactiveText.setVisible(!state);
        }
    }
    
    public void onPlayClicked(View sender) {
        Logger.activity(TAG, "Tapped Play Button");
        requestAvailableModes();
    }
    
    public void onLeaderboardClicked(View sender) {
        Logger.activity(TAG, "Tapped Leaderboard Button");
        // The request is sent before the processing overlay below is presented. On success the
        // leaderboard screen is pushed and that overlay is popped; on failure an error overlay is
        // added on top of it.
        request(NameDropperMessageMap.GET_LEADERBOARD.getRequest().setTimeout(10000), new ResponseHandler(this) {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                LeaderboardResponse leaderboard = (LeaderboardResponse)response;
                game.pushScreen(new LeaderboardScreen(getGame(), leaderboard.getLeaderboard()));
                popModalScreen(); //the overlay
            }
            
            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                presentModalScreen(new ErrorOverlay(getGame(), "error", "Leaderboard",
                                                    "Failed to retrieve the Leaderboard, please try again later"));
            }
        });
        
        ProcessingOverlay overlay = new ProcessingOverlay(getGame(), "processing", "Loading High Scores", false, true);
        presentModalScreen(overlay);
    }
    
    public void onPastResultsClicked(View sender){
        Logger.activity(TAG, "Tapped Past Results Button");
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Past Results", "Coming Soon"));
    }
    
    public void onHelpClicked(View sender) {
        // Opening help sets the first-time flag to false, which hides the glow from the next
        // resume on.
        getGame().getSettings().setBoolean("hasPlayedNameDropper", false);
        game.pushScreen(new GameHelpOverlay(getGame(), "rules"));
    }
    
    public void onHomeClicked(View sender) {
        // Leaves this game by popping it from the suite, as the play-mode failure path also does.
        getGame().getSuite().popGame();
    }
}
