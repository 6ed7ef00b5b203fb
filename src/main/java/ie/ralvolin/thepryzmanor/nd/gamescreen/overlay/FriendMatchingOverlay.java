package ie.ralvolin.thepryzmanor.nd.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.PulsateButton;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.controller.FriendController;
import ie.ralvolin.thepryzmanor.nd.logic.RoundPackageListener;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.message.matching.DeselectedAsPartner;
import ie.ralvolin.thepryzmanor.nd.message.matching.FriendPoolList;
import ie.ralvolin.thepryzmanor.nd.message.matching.MatchFound;
import ie.ralvolin.thepryzmanor.nd.message.matching.PlayerJoinedFriendPool;
import ie.ralvolin.thepryzmanor.nd.message.matching.PlayerLeftFriendPool;
import ie.ralvolin.thepryzmanor.nd.message.matching.SelectedAsPartner;

import java.util.Map;
import java.util.TreeMap;

/**
 * Waiting room for picking a friend from the pool. It joins the pool on each resume and leaves the
 * game on pause unless a match was found.
 */
public class FriendMatchingOverlay extends NetworkedViewController implements FriendController.Listener
{
    // Elements
    protected View mainView;
    protected View foundPartner;

    // Partner
    protected Avatar avatar;
    protected Label partnerName;

    // Labels
    protected Label waitingForResponse;

    // Players
    protected LinearLayout playerList;
    protected Template playerElement;
    protected Label playersAvailable;
    protected Label noPlayersAvailable;
    protected ScrollView scrollView;

    // Friend list
    protected PulsateButton arrowTop;
    protected PulsateButton arrowBottom;

    // Listener
    protected RoundPackageListener roundPackageListener;

    // Selection
    protected Map<Integer, FriendController> controllers;
    /**
     * At most one controller is selected. While one is, only the waiting label shows. Otherwise
     * "players available" or "no players" is shown according to whether controllers is empty.
     */
    protected FriendController selected;
    protected boolean matchFound = false;

    public FriendMatchingOverlay(Game parent)
    {
        // Controllers are kept in a TreeMap keyed by player ID.
        super(parent, false, "waiting-room", GameEndpoint.NAME_DROPPER);

        // Store the controllers
        controllers = new TreeMap<>();
    }

    @Override
    public void resume()
    {// Join the friend pool
        // Sent on every resume, so returning to this screen rejoins the pool.
        send(NameDropperMessageMap.JOIN_FRIEND_POOL.getMessage());

        // Now call resume
        super.resume();
    }

    @Override
    public void pause()
    {// Pause
        // After a match the game must not be left, because the session continues on its own
        // stream.
        super.pause();

        // If a match wasn't found, leave the game
        if (!matchFound) send(NameDropperMessageMap.LEAVE_GAME.getMessage());
    }

    /**
     * Adds a player to the available list
     *
     * @param body The player object
     */
    public void addPlayer(TPMPlayer body)
    {// Create and add a controller
        // Each player gets a new row attached from the template, and the controller is bound
        // before it is stored.
        FriendController controller = new FriendController(getStream(), playerList.attach(playerElement), body, this);
        controller.bind(); FriendController previous = controllers.put(body.getID(), controller);
        if (previous != null) playerList.removeChild(previous.getRootView());

        // Correct the labels
        if (selected == null)
        {
            // While a friend is selected, the waiting label is left as it is.
            playersAvailable.setVisible(true);
            noPlayersAvailable.setVisible(false);
        }
    }

    /**
     * Removes a player from the available list
     *
     * @param playerID The ID of the player to remove
     */
    public void removePlayer(int playerID)
    {// Remove the player from the list
        // playerID must be in the map. An unknown ID returns null and the next line fails.
        FriendController controller = controllers.remove(playerID);
        playerList.removeChild(controller.getRootView());

        // Correct the labels
        if (selected == null || controller == selected)
        {
            // Labels are reset only when nothing was selected or the selected player left, and in
            // both cases the selection ends.
            waitingForResponse.setVisible(false);
            playersAvailable.setVisible(!controllers.isEmpty());
            noPlayersAvailable.setVisible(controllers.isEmpty());

            // Clear the selected
            selected = null;
        }
    }

    /**
     * Handles the player list being received
     *
     * @param endpoint The message stream
     * @param message The list of available players
     */
    public void onFriendPoolListReceived(MessageStream endpoint, FriendPoolList message)
    {// Loop through the player list
        // An empty list adds nothing and leaves the labels unchanged.
        for (TPMPlayer body : message.getPlayerList()) addPlayer(body);
    }

    /**
     * Handles a player joining the available players list
     *
     * @param endpoint The message stream
     * @param message The join message information
     */
    public void onPlayerJoinedFriendPoolReceived(MessageStream endpoint, PlayerJoinedFriendPool message)
    {
        addPlayer(message.getPlayer());
    }

    /**
     * Handles a player leaving the available players list
     *
     * @param endpoint The message stream
     * @param message The leave message information
     */
    public void onPlayerLeftFriendPoolReceived(MessageStream endpoint, PlayerLeftFriendPool message)
    {
        removePlayer(message.getPlayerID());
    }

    /**
     * Handles a player being selected as the partner
     *
     * @param endpoint The endpoint
     * @param message The message
     */
    public void onSelectedAsPartnerReceived(MessageStream endpoint, SelectedAsPartner message)
    {
    }

    /**
     * Handles a player being deselected as the partner
     *
     * @param endpoint The endpoint
     * @param message The message
     */
    public void onDeselectedAsPartnerReceived(MessageStream endpoint, DeselectedAsPartner message)
    {
    }

    /**
     * Handles a match being found
     *
     * @param endpoint The stream
     * @param message The server message
     */
    public void onMatchFound(MessageStream endpoint, MatchFound message)
    {
        // Set the match found boolean
        matchFound = true;

        // Show the "match found" region
        mainView.setVisible(false);
        // matchFound is set first so that pause and back no longer leave the game.
        foundPartner.setVisible(true);

        // Set the avatar and label for the partner
        avatar.setPlayer(message.getPartner());
        partnerName.setText(message.getPartner().getUsername());

        // Create the packet listener
        roundPackageListener = new RoundPackageListener(getGame(), Sloth.getInstance().newStream(GameEndpoint.NAME_DROPPER, message.getSessionStreamID()));

        // A wait component to allow the match to be shown
        WaitComponent matchFoundDelay = new WaitComponent(getGame().getCurrentScreen(), MatchingOverlay.MATCH_FOUND_PAUSE)
        {
            @Override
            public void trigger() { roundPackageListener.trigger(); }
        };

        // Start running the delay
        register(matchFoundDelay);
        // The delay is registered with this controller before it starts.
        matchFoundDelay.start();
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored once a match is found.
        if (!matchFound) super.onBackPressed();
    }

    @Override
    public void onFriendSelected(FriendController controller)
    {// Check if there is an already selected
        // Deselects the previous friend so only one stays selected.
        if (selected != null) selected.setSelected(false);

        // Switch the label
        waitingForResponse.setVisible(true);
        playersAvailable.setVisible(false);
        noPlayersAvailable.setVisible(false);

        // Store the selected controller
        selected = controller;
    }

    @Override
    public void onFriendDeselected(FriendController controller)
    {// Check whether we are waiting on a controller
        // Deselecting a friend other than the selected one changes nothing.
        if (controller == selected)
        {// Clear the selected controller
            waitingForResponse.setVisible(false);
            playersAvailable.setVisible(true);

            // Clear
            selected = null;
        }
    }
}
