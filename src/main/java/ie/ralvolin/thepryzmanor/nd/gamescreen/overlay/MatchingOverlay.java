package ie.ralvolin.thepryzmanor.nd.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Spinner;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.logic.RoundPackageListener;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.message.matching.MatchFound;
import ie.ralvolin.thepryzmanor.nd.message.matching.MatchPending;

/**
 * Searching screen for a match request. MATCH_FOUND_PAUSE is also used by FriendMatchingOverlay as
 * its delay before starting rounds.
 */
public class MatchingOverlay extends NetworkedViewController
{
    // Constants
    public static final float MATCH_FOUND_PAUSE = 3.f;
    public static final String TIMER_SOUND = "SearchingTimer";

    // Views
    private Message requestMessage;
    /**
     * Whichever of joining, searching or found is currently shown. setVisible returns the view, so
     * a swap hides this one and stores the next.
     */
    private View visibleMessage;
    private View searching;
    private View joining;
    private View found;
    private View matchTimer;
    private Spinner spinner;

    // Labels
    private Label waitMinutes;
    private Label waitSeconds;

    // Avatars
    private Avatar playerAvatar;
    private Avatar partnerAvatar;

    // Labels
    private Label partnerUsername;

    // Listener
    private RoundPackageListener roundPackageListener;

    // Controller
    private ClockController clockController;

    // Match found
    private boolean matchFound;

    public MatchingOverlay(Game parent, Message requestMessage)
    {
        super(parent, false, "searching-for-player", GameEndpoint.NAME_DROPPER);
        this.requestMessage = requestMessage;
        matchFound = false;
    }

    @Override
    public void loadContent()
    {// Load content
        // Starts with the joining message. The timer sound plays until pause or until a match is
        // found.
        super.loadContent();

        // Update the player view
        playerAvatar.setPlayer((TPMPlayer)Sloth.getInstance().getAuthenticationManager().getCurrentPlayer());

        // Make the first message visible
        visibleMessage = joining.setVisible(true);

        // Create the clock controller
        clockController = new ClockController(this, null, waitMinutes, waitSeconds);

        // Sound
        Sound.Play(getAssetContext(), TIMER_SOUND, true);
    }

    @Override
    public void resume()
    {
        // The request is sent on every resume, before the super call.
        send(requestMessage);
        super.resume();
    }

    @Override
    public void pause()
    {
        // Leaves the game only if no match was found. The listener exists only after a match.
        super.pause();

        // Leave the game?
        if (!matchFound) send(NameDropperMessageMap.LEAVE_GAME.getMessage());

        // Stop the listener
        if (roundPackageListener != null) roundPackageListener.stop();

        // Stop the sound
        Sound.Stop(getAssetContext(), TIMER_SOUND);
    }

    public void onMatchPending(MessageStream endpoint, MatchPending message)
    {//Display the searching for match message
        // Joining is replaced by searching.
        visibleMessage.setVisible(false); visibleMessage = searching.setVisible(true);

        // Set the start time
        clockController.start(message.getEstimatedWait() * 1000);
    }

    /**
     * The client uses this method to manage the receipt of a MatchFound message and,
     * if applicable to perform other actions required upon the receipt of this
     * message type
     */
    public void onMatchFound(MessageStream endpoint, MatchFound message)
    {
        // Stop the clock
        matchFound = true; clockController.stop();
        // Setting matchFound stops pause and back from leaving the game.
        matchTimer.setVisible(false);

        // Stop the sound
        Sound.Stop(getAssetContext(), TIMER_SOUND);

        //Display the match found message
        visibleMessage.setVisible(false); visibleMessage = found.setVisible(true);
        spinner.setVisible(false);

        // Set the avatar and label for the partner
        partnerAvatar.setPlayer(message.getPartner()).setVisible(true);
        partnerUsername.setText(message.getPartner().getUsername()).setVisible(true);

        // Create the packet listener
        roundPackageListener = new RoundPackageListener(getGame(), Sloth.getInstance().newStream(GameEndpoint.NAME_DROPPER, message.getSessionStreamID()));

        // A wait component to allow the match to be shown
        WaitComponent matchFoundDelay = new WaitComponent(getGame().getCurrentScreen(), MATCH_FOUND_PAUSE)
        {
            // Fires after MATCH_FOUND_PAUSE so the partner is shown before rounds begin.
            @Override
            public void trigger() { roundPackageListener.trigger(); }
        };

        // Start running the delay
        matchFoundDelay.start();
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored once a match is found.
        if (!matchFound) super.onBackPressed();
    }
}
