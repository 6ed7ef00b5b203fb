/*
 * Shows the end-of-round results screen: one slot per player with avatar, total and descriptor,
 * plus a breakdown of match, decoy, bonus and total bloons for whichever player is selected.
 * Loading fills the slots, shows the local player and reports any tutorial stage; layout
 * construction chains the intro animations and sets timers for the next button. The screen listens
 * to the state machine for the chat phase, which decides whether next leads to a chat screen, a
 * fetched leaderboard, or back to the main menu. Player, stamp and decoy clicks are ignored until
 * the animation chain ends, after which they switch the selected player or open zoom and decoy
 * overlays.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChatScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.LeaderboardScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.MainMenu;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.ChatPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.Phase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.message.endgame.TutorialCompleteMessage;
import ie.ralvolin.thepryzmanor.speed_stampede.message.stateless.LeaderboardResponse;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.model.PlayerResult;
import ie.ralvolin.thepryzmanor.speed_stampede.model.StampResult;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;
import ie.ralvolin.thepryzmanor.speed_stampede.view.RevealStamp;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;
import ie.ralvolin.thepryzmanor.vault.VaultManager;

import java.util.List;

public class ResultsOverlay extends ViewController implements StateMachine.Listener {

    /**
     * Seconds after layout before the next button is enabled regardless of animations or whether a
     * next screen is known.
     */
    private static final float NEXT_ACTIVATE_TIMEOUT = 7.0f;

    /**
     * The player, descriptor, stamp and decoy lists are used as parallel arrays: index i in each
     * belongs to slot i, which setupPlayers maps to state.getAllPlayers().get(i).
     */
    private List<View> players;
    private List<DescriptorView> descriptorContainers;
    private List<View> xStamps;
    private List<View> blankDecoys;
    private List<RevealStamp> matchStamps;
    private List<Stamp> decoyStamps;
    private Label matchBloons;
    private Label decoyBloons;
    private Label bonusBloons;
    private Label totalBloons;

    private View nextButton;

    private View winnerFalse;
    private View winnerTrue;

    private Template ownDecoy;
    private Template ownDecoyOther;
    /**
     * At most one decoy popup is held here; hideCurrentOverlay removes it before another is shown.
     */
    private View currentOverlay;

    private StateMachine state;
    /**
     * Stays null until a chat phase or leaderboard response sets it; null makes next return to the
     * main menu.
     */
    private GameScreen nextScreen;

    /**
     * The player whose breakdown is on screen; decoy clicks use it as the decoy owner.
     */
    private SpeedStampedePlayer displayedPlayer;

    private Animation baseAnimation;
    private Animation stampsAnimation;
    private Animation bonusAnimation;
    private Animation decoysAnimation;
    private Animation totalAnimation;

    /**
     * True from construction until the last chained animation ends; while true, click handlers do
     * nothing and the next button is not enabled by phase or leaderboard updates.
     */
    private boolean isAnimating;

    public ResultsOverlay(Game parent, StateMachine state) {
        super(parent, false, "results");

        this.state = state;
        this.isAnimating = true;

        // Registering here lets onPhaseReady deliver the chat phase even before the layout exists.
        state.registerListener(this);
    }

    @Override
    public void onLayoutConstructed(LayoutManager manager, Layout layout) {
        super.onLayoutConstructed(manager, layout);

        // Covers a state machine that is already in CHAT when the layout is built; later arrivals
        // come through onPhaseReady.
        if (state.getState() == StateMachine.State.CHAT)
            onChatPhase(state.getChatPhase());

        // Enable next button after timeout
        new WaitComponent(this, NEXT_ACTIVATE_TIMEOUT) {
            @Override
            public void trigger() {
                // After seven seconds next becomes usable even if no next screen has arrived, in
                // which case it goes to the main menu.
                nextButton.setInteractive(true);
            }
        }.start();

        // If there are decoys, chain animation after stamps
        List<StampResult> decoys = state.getLocalPlayer().getResults().getDecoyResults();
        // decoysAnimation is chained to stampsAnimation only when the local player has at least
        // one decoy result; a null or empty list skips it.
        if (decoys != null && decoys.size() != 0) {
            stampsAnimation.chain(decoysAnimation);
        }

        // The listener goes on the chain's last animation; when it ends clicks are unlocked, and
        // next is enabled if a next screen is known or the tutorial is at STAGE1.
        baseAnimation.chain(stampsAnimation).chain(bonusAnimation).chain(totalAnimation).last().addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) { }

            @Override
            public void animationDidEnd(Animation animation) {
                isAnimating = false;
                if (nextScreen != null || state.getInstructionState() == StateMachine.Instructions.STAGE1)
                    nextButton.setInteractive(true);
            }
        });
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Must run before showPlayer, which reads the player stored as each slot's data.
        setupPlayers();

        // Show results for local player
        showPlayer(state.getLocalPlayer());

        // Report tutorial completion
        if (state.getInstructionState() != StateMachine.Instructions.NONE) {
            // Send the points earned
            MessageStream tutorialStream = Sloth.getInstance().newStream(GameEndpoint.SPEED_STAMPEDE);
            // Any tutorial stage other than NONE sends one message with the stage and the local
            // player's total points, then closes the stream.
            tutorialStream.send(new TutorialCompleteMessage(state.getInstructionState(), state.getLocalPlayer().getResults().getTotalPoints()));
            tutorialStream.close();
        }
    }


    protected void attachDescriptor(DescriptorView view, Descriptor descriptor){
        view.setDescriptor(descriptor);
    }

    protected void showPlayer(SpeedStampedePlayer player){
        PlayerResult result = player.getResults();
        // A player with no results leaves the display and displayedPlayer unchanged.
        if (result != null) {
            int matchPoints = 0, decoyPoints = 0;
            // Calculate results for each stamp
            for (int i = 0; i < players.size(); i++) {
                SpeedStampedePlayer curr = (SpeedStampedePlayer) players.get(i).getData();
                // For each other slot, the viewed player's results are searched by that slot
                // owner's descriptor to find the match and decoy entries for it.
                if (!curr.equals(player)) {
                    StampResult stampResult = getResult(result.getOthersStampResults(), curr.getDescriptor());
                    StampResult decoyResult = getResult(result.getDecoyResults(), curr.getDescriptor());

                    // Reveal match according to winning state
                    matchStamps.get(i).setStampID(stampResult.getStamp());
                    matchStamps.get(i).setValue(stampResult.getPoints());
                    matchStamps.get(i).setRevealState(RevealStamp.RevealState.HIDDEN);
                    // The cross marks a stamp that earned zero points.
                    xStamps.get(i).setVisible(stampResult.getPoints() == 0);
                    matchPoints += stampResult.getPoints();

                    // Disable reveal for decoys if in tutorial
                    if (state.getInstructionState() != StateMachine.Instructions.STAGE1 && decoyResult != null) {
                        // Reveal decoy's points
                        decoyStamps.get(i).setVisible(true);
                        // Reached only outside tutorial STAGE1 and when the viewed player placed a
                        // decoy on this slot's descriptor; the blank placeholder gives way to the
                        // decoy stamp.
                        blankDecoys.get(i).setVisible(false);
                        decoyStamps.get(i).setStampID(decoyResult.getStamp());
                        decoyStamps.get(i).setValue(decoyResult.getPoints());

                        // Only decoys that are shown add to the decoy total.
                        decoyPoints += decoyResult.getPoints();
                    }
                } else {
                    // Setup own data
                    StampResult stampResult = result.getOwnStampResult();

                    // Reveal match according to winning state
                    matchStamps.get(i).setVisible(true);
                    // The viewed player's own slot always shows their stamp with no cross.
                    matchStamps.get(i).setStampID(stampResult.getStamp());
                    matchStamps.get(i).setValue(stampResult.getPoints());
                    xStamps.get(i).setVisible(false);

                    // reveal is then called once per finder, so three finders mean three calls.
                    matchPoints += stampResult.getPoints();

                    // Reveal number of times stamp was found
                    for (int j = 0; j < stampResult.getFinders().size(); j++)
                        matchStamps.get(i).reveal();


                    // The own slot shows the blank decoy instead of a decoy stamp.
                    decoyStamps.get(i).setVisible(false);
                    blankDecoys.get(i).setVisible(true);
                }
            }

            // Set bloon totals
            matchBloons.setText(VaultManager.bloonFormat(matchPoints));
            decoyBloons.setText(VaultManager.bloonFormat(decoyPoints));
            bonusBloons.setText(VaultManager.bloonFormat(result.getBonusPoints()));
            totalBloons.setText(VaultManager.bloonFormat(result.getTotalPoints()));

            // Set winner state
            winnerTrue.setVisible(result.isWinner());
            winnerFalse.setVisible(!result.isWinner());

            // Highlighting, closing any decoy popup and recording displayedPlayer happen only
            // after the breakdown is filled.
            highlightAvatar(player);

            hideCurrentOverlay();

            // Set player to currently selected
            displayedPlayer = player;
        }
    }

    /**
     * Linear search by descriptor ID; a null list or no matching entry returns null.
     */
    protected StampResult getResult(List<StampResult> list, Descriptor descriptor) {
        if (list == null)
            return null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDescriptorID() == descriptor.getID())
                return list.get(i);
        }

        return null;
    }

    protected void setupPlayers(){
        // Add players and their results
        for(int i=0; i < state.getAllPlayers().size(); i++){
            SpeedStampedePlayer player = state.getAllPlayers().get(i);

            // Expects results for every player and at least as many slot views as players; each
            // slot's descriptor comes from that player's own stamp result, and the slot's data is
            // set to the player so clicks can map the view back to it.
            PlayerResult r = player.getResults();

            // Enable inactive avatar
            players.get(i).getViewById("inactive").setVisible(true);
            // Every slot starts inactive until highlightAvatar marks the selected one.
            players.get(i).getViewById("active").setVisible(false);
            // Set winner badge
            players.get(i).getViewById("firstPlace").setVisible(r.isWinner());
            // Update avatar
            ((Avatar) players.get(i).getViewById("avatar")).setPlayer(player);
            ((Avatar) players.get(i).getViewById("inactive")).setPlayer(player);
            // Update username
            ((Label) players.get(i).getViewById("username")).setText(player.getUsername());
            // Update total bloons
            ((Label) players.get(i).getViewById("bloons")).setText(VaultManager.bloonFormat(r.getTotalPoints()));
            // Attach descriptor
            attachDescriptor(descriptorContainers.get(i), state.getDescriptorByID(r.getOwnStampResult().getDescriptorID()));

            // Set player object under data reference in View
            players.get(i).setData(player);
        }
    }

    /**
     * Compares by player ID: the matching slot gets the active view and arrow, every other slot
     * the inactive view.
     */
    protected void highlightAvatar(TPMPlayer player){
        for(int i=0; i<players.size(); i++){
            // Highlight active player
            players.get(i).getViewById("active").setVisible(((TPMPlayer)players.get(i).getData()).getID() == player.getID());
            // Highlight active arrow
            players.get(i).getViewById("activeArrow").setVisible(((TPMPlayer)players.get(i).getData()).getID() == player.getID());
            // Dot out non selected
            players.get(i).getViewById("inactive").setVisible(((TPMPlayer)players.get(i).getData()).getID() != player.getID());
        }
    }

    /**
     * Detaches the popup, unloads it and clears the field, so a second call does nothing.
     */
    private void hideCurrentOverlay(){
        if(currentOverlay != null){
            // Remove view
            currentOverlay.getParent().removeChild(currentOverlay);
            // Unload contents
            currentOverlay.unloadContent();
            currentOverlay = null;
        }
    }

    /**
     * Lays the popup out first so its height is known, then sets Y to minus half of it (a height
     * of 200 gives -100) before adding it to the scene root.
     */
    private void repositionOverlayBelowTarget(View target){
        if(currentOverlay != null){
            currentOverlay.layout();

            currentOverlay.setY(-(currentOverlay.getHeight()/2.0f));

            // Attach to scene root
            getLayoutManager().getSceneRoot().addChild(currentOverlay, true);

        }
    }

    /**
     * The clicked view's data is the player stored by setupPlayers.
     */
    public void onPlayerClicked(View source){
        if (!isAnimating)
            showPlayer((SpeedStampedePlayer) source.getData());
    }

    public void onNextClicked(View source){
        // Without a chat or leaderboard screen, next returns to the main menu instead of pushing a
        // screen.
        if(nextScreen == null)
            game.popToScreen(MainMenu.class);
        else
            game.pushScreen(nextScreen);
    }

    public void onMatchedClicked(View sender) {
        if (!isAnimating) {
            // Find index
            int index = matchStamps.indexOf(sender);
            // indexOf gives -1 for a sender that is not a match stamp; otherwise the slot owner's
            // own stamp is zoomed with the descriptor shown in that slot.
            if (index != -1) {
                SpeedStampedePlayer owner = (SpeedStampedePlayer) players.get(index).getData();
                Descriptor descriptor = descriptorContainers.get(index).getDescriptor();
                StampResult result = owner.getResults().getOwnStampResult();

                // Start stamp zoom
                presentModalScreen(new ResultZoomOverlay(getGame(), state, owner, descriptor, result, false));
            }
        }
    }

    public void onOwnDecoyClicked(View sender){
        if (!isAnimating) {
            // The local viewer gets the ownDecoy text; another player's view gets ownDecoyOther
            // with that player's name filled in.
            hideCurrentOverlay();

            // Select appropriate text
            if (displayedPlayer.isLocal())
                currentOverlay = sender.getParent().attach(ownDecoy);
            else {
                currentOverlay = sender.getParent().attach(ownDecoyOther);

                Label username = (Label) currentOverlay.getViewById("playerName");
                // Update text
                username.setText(displayedPlayer.getUsername());
            }

            repositionOverlayBelowTarget(sender);
        }
    }

    public void onDecoyClicked(View sender){
        if (!isAnimating){
            // Find index
            int index = decoyStamps.indexOf(sender);
            if(index != -1){
                // Decoys on screen belong to the displayed player, so the decoy is looked up in
                // their results by the clicked slot's descriptor.
                SpeedStampedePlayer owner = displayedPlayer;
                Descriptor descriptor = descriptorContainers.get(index).getDescriptor();
                StampResult result = getResult(owner.getResults().getDecoyResults(), descriptor);

                // Start stamp zoom
                presentModalScreen(new ResultZoomOverlay(getGame(), state, owner, descriptor, result, true));
            }
        }
    }

    private void onChatPhase(ChatPhase phase) {
        // Available chat makes the chat screen the next screen; otherwise a leaderboard is
        // requested instead.
        if (phase.isChatAvailable()) {
            nextScreen = new ChatScreen(getGame(), state, phase.getChatStreamID());
            if (!isAnimating)
                nextButton.setInteractive(true);
        } else {
            requestLeaderboard();
        }
    }

    private void requestLeaderboard() {
        // Held final so the handlers can close it; both outcomes close the stream and enable next
        // once animations are done, and a failure leaves nextScreen null so next goes to the main
        // menu.
        final MessageStream leaderboardStream = Sloth.getInstance().newStream(GameEndpoint.SPEED_STAMPEDE);
        leaderboardStream.request(SpeedStampedeMessageMap.LEADERBOARD_REQUEST.getRequest(), new ResponseHandler(this) {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response){
                LeaderboardResponse r = (LeaderboardResponse) response;
                nextScreen = new LeaderboardScreen(ResultsOverlay.this.getGame(), r.getLeaderboard());

                if (!isAnimating)
                    nextButton.setInteractive(true);

                leaderboardStream.close();
            }

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error){
                if (!isAnimating)
                    nextButton.setInteractive(true);

                leaderboardStream.close();
            }
        });
    }

    @Override
    public void onBackPressed(){
        // A prepared next screen is destroyed before returning to the main menu because it will
        // not be shown.
        if (nextScreen != null)
            nextScreen.onDestroy();
        getGame().popToScreen(MainMenu.class);
    }

    @Override
    public void onStateChanged(StateMachine machine, StateMachine.State state) {

    }

    @Override
    public void onPhaseReady(StateMachine machine, StateMachine.State state, Phase phase) {
        // Only the CHAT phase affects this screen.
        if (state == StateMachine.State.CHAT)
            onChatPhase((ChatPhase) phase);
    }

    @Override
    public void onKicked(StateMachine machine) {

    }

    @Override
    public void onPowerupActivated(StateMachine machine, Powerup powerup, SpeedStampedePlayer p) {

    }
}
