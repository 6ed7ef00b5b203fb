/*
 * Drives one Speed Stampede match on the client. After joining the session over a message stream,
 * server messages arrive through a ReflectionAdapter and move it from INITIALIZING through
 * descriptor and decoy choice, GET_READY, PLAYING and RESULTS to CHAT, or to KICKED. Each step
 * loads data into a phase object sharing one player list, changes the state, then tells listeners
 * which phase is ready. Local choices, guesses and powerups go out as requests; guesses are
 * checked first against the received settings. Entering CHAT or KICKED closes the stream, stops
 * handler calls and submits the lazily built statistics recorder.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.logic;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.ReflectionAdapter;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.core.statistics.Recorder;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.TutorialOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.message.endgame.ChatStream;
import ie.ralvolin.thepryzmanor.speed_stampede.message.endgame.ChatUnavailable;
import ie.ralvolin.thepryzmanor.speed_stampede.message.endgame.Results;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.CorrectGuess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.DecoyFound;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.DecoyGuess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.DistractorGuess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.Guess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.PowerupActivated;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.PowerupRequest;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.ProgressUpdate;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.RemoveStamp;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.StampFound;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.StampRemoved;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoyOptions;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoysChosen;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoysOK;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoysReady;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DescriptorChosen;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DescriptorOK;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DescriptorOptions;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.GameSettings;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.GameStart;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.Kicked;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Pairing;
import ie.ralvolin.thepryzmanor.speed_stampede.model.PlayerProgress;
import ie.ralvolin.thepryzmanor.speed_stampede.model.PlayerResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handles the control flow of SpeedStampede
 * Functions as an interface to the phases and verifiers, and the stream
 * to the server
 */
public class StateMachine
        extends

        Publisher<StateMachine.Listener>
        implements
        ReflectionAdapter.Receiver
{
    /**************************************************************************
     * Public Data
     *************************************************************************/

    /**
     * defines every state the state machine can be in
     */
    public enum State
    {
        INITIALIZING, // waiting for session and stamp ids, connecting to stream
        CHOOSING_DESCRIPTORS, // waiting for other player to choose a descriptor
        CHOOSING_DECOYS, // waiting for other player to roll decoys
        GET_READY, // game is about to start
        PLAYING, // normal game state
        RESULTS, // results are available, waiting to connect to chat stream
        CHAT, // chat is available, move to chat screen
        KICKED, // removed from or left the game
    }

    /**
     * Tutorial progress passed in at construction; shouldShowInstructions reads it and moves
     * STAGE2 on to STAGE2_SHOWN_DECOY, and getRecorder uses it to pick the session name.
     */
    public enum Instructions
    {
        NONE,
        STAGE1,
        STAGE2,
        STAGE2_SHOWN_DECOY,
    }

    /**
     * mechanism for notifying the play scene of state changes
     */
    public interface Listener
    {
        void onStateChanged(final StateMachine sm, final State state);

        /**
         * Called after onStateChanged for the same step, with the state already updated, so a
         * listener can pair the phase with the screen for that state.
         */
        void onPhaseReady(final StateMachine sm, final State state, final Phase phase);

        void onPowerupActivated(final StateMachine sm, final Powerup powerup, final SpeedStampedePlayer user);

        void onKicked(final StateMachine sm);
    }

    /**************************************************************************
     * Private Data
     *************************************************************************/

    private static final String TAG = "Speed Stampede State Machine";
    /**
     * The three session names passed to the Recorder; getRecorder chooses among them from the
     * tutorial stage.
     */
    private static final String SESSION_NORMAL = "Speed Stampede Session";
    private static final String SESSION_TUTORIAL_S1 = "Speed Stampede Tutorial Stage 1";
    private static final String SESSION_TUTORIAL_S2 = "Speed Stampede Tutorial Stage 2";

    private ReflectionAdapter adapter;
    /**
     * Only setState writes this, so every change reaches listeners.
     */
    private State state = State.INITIALIZING;
    /**
     * The local player first, then the opponents in the given order; the same list object is
     * handed to every phase.
     */
    private List<SpeedStampedePlayer> players;
    private List<SpeedStampedePlayer> opponents;
    private SpeedStampedePlayer localPlayer;

    private GameSettings gameSettings;
    private DescriptorPhase descriptorPhase;
    private DecoyPhase decoyPhase;
    private GameplayPhase gameplayPhase;
    /**
     * Set by setPhaseReady and used to route activated powerups; null until the first phase is
     * ready.
     */
    private Phase currentPhase;
    private ChatPhase chatPhase;

    /**
     * Both counters start at the opponent count; the first drops on each correct local guess, the
     * second on each StampFound message, and neither is clamped at zero.
     */
    private int opponentStampsLeft;
    private int ownStampFindsLeft;

    private Instructions instructions;
    private Recorder recorder;

    /**************************************************************************
     * Constructor
     *************************************************************************/

    public StateMachine(final SpeedStampedePlayer player,
                        final List<SpeedStampedePlayer> opponents,
                        final MessageStream stream,
                        final Instructions instructions)
    {
        // The adapter is registered before JOIN_SESSION is sent, so replies to the join can reach
        // the handler methods below.
        this.adapter = new ReflectionAdapter(this, stream);
        this.adapter.register();

        this.players = new ArrayList<>();
        this.opponents = opponents;
        this.localPlayer = player;
        this.players.add(player);
        this.players.addAll(opponents);

        this.descriptorPhase = new DescriptorPhase(this.players);
        this.decoyPhase = new DecoyPhase(this.players);
        this.gameplayPhase = new GameplayPhase(this.players);

        this.instructions = instructions;

        // Example: with two opponents both counters start at 2.
        this.opponentStampsLeft = this.ownStampFindsLeft = opponents.size();

        stream.send(SpeedStampedeMessageMap.JOIN_SESSION.getMessage());
    }

    /**************************************************************************
     * Helpers
     *************************************************************************/

    /**
     * Makes the given phase the current one and notifies listeners that it is ready
     *
     * @param phase the phase that is now ready
     */
    protected void setPhaseReady(final Phase phase)
    {
        // Recorded before notifying, so a listener that activates a powerup during onPhaseReady is
        // routed to this phase.
        this.currentPhase = phase;
        for (final Listener listener : this.getListeners())
        {
            listener.onPhaseReady(this, this.state, phase);
        }
    }

    protected int getCurrentPoints()
    {
        int points = 0;
        if (this.gameplayPhase != null)
        {
            // Both times are cut to whole seconds before subtracting, so elapsed time is counted
            // in whole seconds.
            final long start = this.gameplayPhase.getStartTime() / 1000;
            final long now = System.currentTimeMillis() / 1000;

            // Points fall by one decrement per full time step and stop at the minimum. With
            // whole-number settings of max 1000, step 5, decrement 10 and 23 seconds elapsed, 23 /
            // 5 gives 4, 4 * 10 gives 40 and the result is 960. Needs gameSettings, which only
            // exists after onGameSettingsReceived.
            points = (int) (this.gameSettings.getMaxPoints() -
                    (now - start) /
                            this.gameSettings.getPointsTimeDelta() *
                            this.gameSettings.getPointsDecrement());
            if (points < this.gameSettings.getMinPoints())
            {
                points = this.gameSettings.getMinPoints();
            }
        }

        return points;
    }

    /**************************************************************************
     * Custom Setters
     *************************************************************************/

    /**
     * Method for the local user to choose their descriptor and notify the server
     * Doesn't actually lock anything in until confirmation has been received
     *
     * @param descriptor the descriptor the user had chosen
     */
    public void choseDescriptor(final Descriptor descriptor)
    {
        // The local descriptor is recorded only in onDescriptorOK, once the server accepts the
        // choice.
        if (this.state != State.CHOOSING_DESCRIPTORS)
        {
            return;
        }

        this.adapter.getStream().request(new DescriptorChosen(descriptor),
                new ResponseHandler()
                {
                    @Override
                    public void onFailure(final MessageStream stream,
                                          final Request request,
                                          final RequestError response)
                    {
                        Logger.error(TAG, "Failed to submit descriptor");
                    }
                });
    }

    /**
     * Unlike the descriptor, the decoys are stored on the local player at once, before the server
     * replies, so a failed request leaves them set and flagged as chosen.
     */
    public void chooseDecoys(final Set<Pairing> decoys)
    {
        if (this.state != State.CHOOSING_DECOYS)
        {
            return;
        }

        this.localPlayer.setDecoys(decoys);

        // The set is copied into a list for the message; on acceptance onDecoysOK rebuilds a
        // TreeSet from that list.
        this.adapter.getStream().request(new DecoysChosen(new ArrayList<>(decoys)),
                new ResponseHandler()
                {
                    @Override
                    public void onFailure(final MessageStream stream,
                                          final Request request,
                                          final RequestError response)
                    {
                        Logger.error(TAG, "Failed to submit decoys");
                    }
                });
    }

    public void activatePowerup(final Powerup powerup)
    {
        this.adapter.getStream().request(new PowerupRequest(powerup));

        // Response will be handled in onPowerupRequestSucceeded / onPowerupRequestFailed
    }

    public void onPowerupRequestFailed(final MessageStream stream,
                                       final PowerupRequest request,
                                       final RequestError response)
    {
        Logger.wtf(TAG, "Powerup Request Failed!");
    }

    public void onPowerupRequestSucceeded(final MessageStream stream,
                                          final PowerupRequest request,
                                          final PowerupActivated response)
    {
        this.handlePowerupActivated(response);
    }

    public void onPowerupActivated(final MessageStream stream,
                                   final PowerupActivated message)
    {
        this.handlePowerupActivated(message);
    }

    /**
     * Reached both from the reply to our own request and from a broadcast about another player, so
     * player is whoever used it, or null if the ID is unknown.
     */
    protected void handlePowerupActivated(final PowerupActivated message)
    {
        final Powerup powerup = message.getPowerup();
        final SpeedStampedePlayer player = this.getPlayerByID(message.getPlayerID());

        // Listeners are told before the null checks, so they can receive a null powerup or player.
        for (int i = 0; i < this.getListenerCount(); ++i)
        {
            this.getListener(i).onPowerupActivated(this, powerup, player);
        }

        // Only a decoded powerup with a ready phase is passed on; otherwise an error is logged and
        // nothing else happens.
        if (powerup != null && this.currentPhase != null)
        {
            this.currentPhase.onPowerupActivated(powerup, player);
        }
        else if (powerup == null)
        {
            Logger.wtf(TAG, "Powerup Failed to Deserialize");
        }
        else
        {
            Logger.wtf(TAG, "Powerup Received at Bizarre Time!");
        }
    }

    public void sendReady()
    {
        if (this.state != State.GET_READY)
        {
            return;
        }

        // Only sent while in GET_READY; onGameStart then starts the timer.
        this.adapter.getStream().send(SpeedStampedeMessageMap.READY.getMessage());
    }

    /**
     * Any call outside PLAYING is dropped without sending anything.
     */
    public void submitGuess(final Pairing pairing)
    {
        if (this.state != State.PLAYING)
        {
            return;
        }

        // Verify locally first; the server response is only used when the local result is unknown
        boolean fallback = false;

        // The local verifier uses the settings received in GET_READY. CORRECT, DECOY and
        // DISTRACTOR are handled at once with locally built replies; CORRECT takes its points from
        // getCurrentPoints at this moment.
        switch (this.gameSettings.guess(pairing.getDescriptorID(), pairing.getStamp()))
        {
            case CORRECT:
                Logger.debug(TAG, "Local Verifier Result: Correct");
                this.onCorrectGuess(this.getStream(), new Guess(pairing), new CorrectGuess(
                        this.getCurrentPoints()));
                break;

            case DECOY:
                Logger.debug(TAG, "Local Verifier Result: Decoy");
                this.onDecoyGuess(this.getStream(), new Guess(pairing), new DecoyGuess());
                break;

            case DISTRACTOR:
                Logger.debug(TAG, "Local Verifier Result: Distractor");
                this.onDistractorGuess(this.getStream(), new Guess(pairing), null);
                break;
            case UNKNOWN:
                fallback = true;
                break;
        }

        // A final copy is needed because fallback is reassigned above and the anonymous handler
        // can only capture effectively final locals.
        final boolean fb = fallback;
        // The guess is sent in every case. When the local verifier already decided, the reply is
        // only logged; in the UNKNOWN case it goes to the base handler so the matching result
        // method runs.
        this.adapter.getStream().request(new Guess(pairing),
                new ResponseHandler()
                {
                    @Override
                    public void onSuccess(final MessageStream stream,
                                          final Request request,
                                          final Response response)
                    {
                        if (fb)
                        {
                            super.onSuccess(stream, request, response);
                        }
                        else
                        {
                            Logger.debug(TAG, "Received Guess Response, Sinking...");
                        }
                    }

                    @Override
                    public void onFailure(final MessageStream stream,
                                          final Request request,
                                          final RequestError error)
                    {
                        Logger.error(TAG, "Failed to submit guess");
                        // Any failed request is handled as a distractor guess, whether or not the
                        // local verifier already produced a result.
                        StateMachine.this.onDistractorGuess(stream, (Guess) request, null);
                    }
                });
    }

    public void finishedDownloadingImages()
    {
        this.adapter.getStream().send(SpeedStampedeMessageMap.IMAGES_DOWNLOADED.getMessage());
    }

    public void stampedeOccurred()
    {
        if (this.state != State.PLAYING)
        {
            return;
        }

        this.adapter.getStream().send(SpeedStampedeMessageMap.STAMPEDE_OCCURRED.getMessage());
    }

    public void removeStamp(final int stampID)
    {
        if (this.state != State.PLAYING)
        {
            return;
        }

        this.adapter.getStream().send(new RemoveStamp(stampID));
    }

    /**
     * LEAVE is sent first because setState(KICKED) closes the stream.
     */
    public void leaveGame()
    {
        this.adapter.getStream().send(SpeedStampedeMessageMap.LEAVE.getMessage());
        this.setState(State.KICKED);
    }

    /**************************************************************************
     * Getters
     *************************************************************************/

    public SpeedStampedePlayer getLocalPlayer()
    {
        return this.localPlayer;
    }

    public List<SpeedStampedePlayer> getOpponents()
    {
        return this.opponents;
    }

    /**
     * The live shared list, not a copy; the phases hold the same list.
     */
    public List<SpeedStampedePlayer> getAllPlayers()
    {
        return this.players;
    }

    /**
     * Get a TPMPlayer by their global (unique) ID
     *
     * @param id the ID of the player to find
     * @return null if player doesn't exist
     */
    public SpeedStampedePlayer getPlayerByID(final int id)
    {
        for (final SpeedStampedePlayer player : this.players)
        {
            if (player.getID() == id)
            {
                return player;
            }
        }

        return null;
    }

    /**
     * Get a TPMPlayer by the ID of their chosen Descriptor
     *
     * @param id the descriptor ID of the player to find
     * @return null if player doesn't exist
     */
    public SpeedStampedePlayer getPlayerByDescriptorID(final int id)
    {
        for (final SpeedStampedePlayer player : this.players)
        {
            // Each player must have a descriptor by now, or this throws; returns the first match
            // or null.
            if (player.getDescriptor().getID() == id)
            {
                return player;
            }
        }

        return null;
    }

    /**
     * Get a descriptor by ID
     *
     * @param id the descriptor ID to search for
     * @return null if descriptor doesn't exist
     */
    public Descriptor getDescriptorByID(final int id)
    {
        // Same search as getPlayerByDescriptorID, returning the matched descriptor instead of its
        // player.
        for (int i = 0; i < this.players.size(); ++i)
        {
            if (this.players.get(i).getDescriptor().getID() == id)
            {
                return this.players.get(i).getDescriptor();
            }
        }

        return null;
    }

    public DescriptorPhase getDescriptorPhase()
    {
        return this.descriptorPhase;
    }

    public DecoyPhase getDecoyPhase()
    {
        return this.decoyPhase;
    }

    public GameplayPhase getGameplayPhase()
    {
        return this.gameplayPhase;
    }

    public ChatPhase getChatPhase()
    {
        return this.chatPhase;
    }

    public GameSettings getSettings()
    {
        return this.gameSettings;
    }

    public State getState()
    {
        return this.state;
    }

    /**
     * Sets the current state and notifies listeners of the change
     *
     * @param state the new state
     */
    protected void setState(final State state)
    {
        this.state = state;
        // Listeners hear the new state before the stream is closed, so while handling CHAT or
        // KICKED they can still reach the open stream.
        for (final Listener listener : this.listenerCopy())
        {
            listener.onStateChanged(this, this.state);
        }

        // If the new state indicates we aren't really playing anymore...
        if (this.state == State.CHAT || this.state == State.KICKED)
        {
            // Close the stream
            this.adapter.getStream().close();
            // Unregister from ReflectionAdapter to avoid any more calls to handler methods
            this.adapter.unregister();
            // Submit the recorded statistics now that the session is over
            if (this.recorder != null)
            {
                this.recorder.submit();
                this.recorder = null;
            }
        }
    }

    /**
     * Remaining correct guesses the local player can make, from the opponent count minus each
     * correct guess.
     */
    public int getOpponentStampsLeft()
    {
        return this.opponentStampsLeft;
    }

    public int getOwnStampFindsLeft()
    {
        return this.ownStampFindsLeft;
    }

    public void onDescriptorOptionsReceived(final MessageStream stream,
                                            final DescriptorOptions data)
    {
        // Options arriving late are logged and ignored, so the descriptor phase is only filled
        // once.
        if (this.state != State.INITIALIZING)
        {
            Logger.error(TAG,
                    "Received Session Data Message while in state " +
                            this.state.toString());
            return;
        }

        this.descriptorPhase.setDescriptors(data.getDescriptors());
        // Copied into a LinkedList because Arrays.asList is fixed-size and the phase is given a
        // list it can add to or remove from.
        this.descriptorPhase.setStamps(new LinkedList<Integer>(Arrays.asList(data.getStamp())));
        this.descriptorPhase.setBlockID(data.getBlockID());
        this.descriptorPhase.setStartTime(System.currentTimeMillis());
        this.descriptorPhase.setPhaseLength(data.getPhaseTime());
        this.descriptorPhase.setPowerups(data.getPowerups());

        // State changes first so onPhaseReady reports CHOOSING_DESCRIPTORS with the phase.
        this.setState(State.CHOOSING_DESCRIPTORS);
        this.setPhaseReady(this.descriptorPhase);
    }

    public void onDescriptorChosen(final MessageStream stream,
                                   final DescriptorChosen choice)
    {
        // Descriptor choices for IDs outside the player list are logged and dropped.
        final SpeedStampedePlayer player = this.getPlayerByID(choice.getPlayer());
        if (null == player)
        {
            Logger.error(TAG, "Received Descriptor Choice for Unknown Player");
            return;
        }

        this.descriptorPhase.onDescriptorChosen(player, choice.getDescriptor());
    }

    public void onDescriptorOK(final MessageStream stream,
                               final DescriptorChosen request,
                               final DescriptorOK response)
    {
        // The local choice is taken from our own request once the server accepts it.
        this.descriptorPhase.onDescriptorChosen(this.localPlayer, request.getDescriptor());
    }

    public void onDecoyOptionsReceived(final MessageStream stream,
                                       final DecoyOptions rolls)
    {
        // Unlike onDescriptorOptionsReceived, the state is not checked here, so a late message
        // resets the decoy phase.
        this.decoyPhase.setDecoys(rolls.getStampIDs());
        this.decoyPhase.setStartTime(System.currentTimeMillis());
        this.decoyPhase.setPhaseLength(rolls.getPhaseTime());
        this.decoyPhase.setPowerups(rolls.getPowerups());

        this.setState(State.CHOOSING_DECOYS);
        this.setPhaseReady(this.decoyPhase);
    }

    public void onDecoysReady(final MessageStream stream,
                              final DecoysReady message)
    {
        // Other players' decoys are reported with a null set; only the local player's set is
        // known.
        this.decoyPhase.onDecoysAssigned(this.getPlayerByID(message.getPlayerID()), null);
    }

    public void onDecoysOK(final MessageStream stream,
                           final DecoysChosen request,
                           final DecoysOK response)
    {
        this.decoyPhase.onDecoysAssigned(this.localPlayer, new TreeSet<>(request.getDecoys()));
    }

    public void onGameSettingsReceived(final MessageStream stream,
                                       final GameSettings settings)
    {
        // Kept for submitGuess and getCurrentPoints; GET_READY follows so the player can send
        // READY.
        this.gameSettings = settings;
        this.gameplayPhase.setStamps(settings.getStamps());
        this.gameplayPhase.setPowerups(settings.getPowerups());
        this.gameplayPhase.setStampedeTime(settings.getStampedeTime());

        this.setState(State.GET_READY);
        this.setPhaseReady(this.gameplayPhase);
    }

    public void onGameStart(final MessageStream stream, final GameStart message)
    {
        // The local clock at this message is the start time that getCurrentPoints counts down
        // from.
        this.gameplayPhase.setStartTime(System.currentTimeMillis());
        this.setState(State.PLAYING);
    }

    public void onKicked(final MessageStream stream, final Kicked message)
    {
        // setState already closes the stream and unregisters before listeners get onKicked.
        this.setState(State.KICKED);
        for (final Listener l :
                this.getListeners())
        {
            l.onKicked(this);
        }
    }

    /**
     * Called both by the local verifier and by the server reply when the guess could not be
     * verified locally; the local player is the guesser.
     */
    public void onCorrectGuess(final MessageStream stream,
                               final Guess request,
                               final CorrectGuess response)
    {
        Logger.info(TAG, "Guess was correct");
        this.opponentStampsLeft--;

        this.gameplayPhase.onCorrectGuess(this.localPlayer,
                this.getPlayerByDescriptorID(request.getPairing().getDescriptorID()),
                this.getDescriptorByID(request.getPairing().getDescriptorID()),
                request.getPairing().getStamp(),
                response.getPoints());
    }

    public void onDecoyGuess(final MessageStream stream,
                             final Guess request,
                             final DecoyGuess response)
    {
        Logger.info(TAG, "Guess was another player's decoy");
        // A decoy is scored at zero points for the guesser.
        this.gameplayPhase.onDecoyGuessed(this.localPlayer,
                this.getPlayerByDescriptorID(request.getPairing().getDescriptorID()),
                this.getDescriptorByID(request.getPairing().getDescriptorID()),
                request.getPairing().getStamp(),
                0);
    }

    /**
     * response is unused here and may be null, as both local callers pass null.
     */
    public void onDistractorGuess(final MessageStream stream,
                                  final Guess request,
                                  final DistractorGuess response)
    {
        Logger.info(TAG, "Guess was a distractor");
        this.gameplayPhase.onDistractorGuessed(this.localPlayer,
                this.getDescriptorByID(request.getPairing().getDescriptorID()),
                request.getPairing().getStamp());
    }

    public void onStampFound(final MessageStream stream, final StampFound message)
    {
        // Someone found the local player's own stamp, so the guesser is passed as null and the
        // local player as owner.
        this.ownStampFindsLeft--;
        this.gameplayPhase.onCorrectGuess(null,
                this.localPlayer,
                this.localPlayer.getDescriptor(),
                this.localPlayer.getStampID(),
                message.getPoints());
    }

    public void onDecoyFound(final MessageStream stream, final DecoyFound message)
    {
        // ID is the stamp ID
        final Pairing decoy = this.localPlayer.getDecoyByStampID(message.getStamp());

        if (decoy == null)
        {
            Logger.error(TAG, "Could not find decoy by stamp ID");
        }
        else
        {
            // The finder is always taken to be the first opponent, and the message's points go
            // with the pairing.
            this.gameplayPhase.onDecoyGuessed(this.getOpponents().get(0),
                    this.localPlayer,
                    this.getDescriptorByID(decoy.getDescriptorID()),
                    decoy.getStamp(),
                    message.getPoints());
        }
    }

    public void onStampRemoved(final MessageStream stream, final StampRemoved message)
    {
        this.gameplayPhase.onStampRemoved(message.getStamp());
    }

    public void onProgressUpdate(final MessageStream stream, final ProgressUpdate message)
    {
        // Entries with unknown player IDs are skipped; the phase is told once afterward with the
        // whole list.
        for (final PlayerProgress progress : message.getProgress())
        {
            final SpeedStampedePlayer player = this.getPlayerByID(progress.getPlayerID());

            if (player != null)
            {
                player.setProgress(progress.getProgress());
            }
        }

        this.gameplayPhase.onProgressUpdated(this.players);
    }

    public void onResults(final MessageStream stream, final Results results)
    {
        // Results for unknown IDs are dropped; setResults also updates each player's stamp ID.
        for (final PlayerResult result : results.getResults())
        {
            final SpeedStampedePlayer player = this.getPlayerByID(result.getPlayerID());

            if (player != null)
            {
                player.setResults(result);
            }
        }

        this.setState(State.RESULTS);
    }

    public void onChatStream(final MessageStream stream, final ChatStream chatStream)
    {
        // Entering CHAT closes the game stream and submits statistics; the chat phase then uses
        // its own stream ID.
        this.chatPhase = new ChatPhase(this.players, chatStream.getChatStreamID());
        this.setState(State.CHAT);
        this.setPhaseReady(this.chatPhase);
    }

    public void onChatUnavailable(final MessageStream stream, final ChatUnavailable error)
    {
        // Built without a stream ID, so the chat screen still opens when chat is unavailable.
        this.chatPhase = new ChatPhase(this.players);
        this.setState(State.CHAT);
        this.setPhaseReady(this.chatPhase);
    }

    /**
     * Should the player be shown tutorial instructions for the given section?
     * The stage 2 decoy section is only shown once; showing it updates the
     * instruction state
     *
     * @param section the tutorial section about to be shown
     * @return true if the instructions should be shown
     */
    public boolean shouldShowInstructions(final TutorialOverlay.Section section)
    {
        // With NONE nothing is shown; otherwise stage 1 gets every section other than the stage 2
        // and decoy ones, stage 2 gets the two intro sections, and the decoy section is shown
        // once.
        boolean show = false;

        if (this.instructions != Instructions.NONE)
        {
            switch (section)
            {
                case STAGE3_DECOY:
                    if (this.instructions == Instructions.STAGE2)
                    {
                        // Moving to STAGE2_SHOWN_DECOY makes a second call for this section return
                        // false while the stage 2 intros still show.
                        this.instructions = Instructions.STAGE2_SHOWN_DECOY;
                        show = true;
                    }
                    break;
                case STAGE2_INTRO1:
                case STAGE2_INTRO2:
                    if (this.instructions == Instructions.STAGE2
                            || this.instructions == Instructions.STAGE2_SHOWN_DECOY)
                    {
                        show = true;
                    }
                break;
                default:
                    show = this.instructions == Instructions.STAGE1;
                    break;
            }
        }

        return show;
    }

    public Instructions getInstructionState()
    {
        return this.instructions;
    }

    /**************************************************************************
     * MessageStream distribution
     *************************************************************************/

    public MessageStream getStream()
    {
        return this.adapter.getStream();
    }

    /**
     * Connection events are ignored; none of them changes the state.
     */
    @Override
    public void onConnectionLost(final MessageStream stream)
    {
    }

    @Override
    public void onDisconnect(final MessageStream stream)
    {
    }

    @Override
    public void onConnectionIdle(final MessageStream stream)
    {
    }

    @Override
    public void onConnectionResumed(final MessageStream stream)
    {
    }

    /**************************************************************************
     * Statistics Recording
     *************************************************************************/

    public Recorder getRecorder()
    {
        // Built on first use with a session name fixed by the tutorial stage at that moment; after
        // setState submits it and clears the field, a later call builds a new one.
        if (this.recorder == null)
        {
            this.recorder = new Recorder(
                    this.instructions == Instructions.STAGE1 ? SESSION_TUTORIAL_S1
                            : this.instructions == Instructions.STAGE2 ? SESSION_TUTORIAL_S2
                            : this.instructions == Instructions.STAGE2_SHOWN_DECOY ?
                            SESSION_TUTORIAL_S2 : SESSION_NORMAL);
        }
        return this.recorder;
    }

    /**
     * The recorder is still set here only if CHAT or KICKED was never reached, or getRecorder was
     * called after it.
     */
    @Override
    public void finalize() throws Throwable
    {
        super.finalize();
        if (this.recorder != null)
        {
            // Statistics not already submitted when the session ended are submitted when the
            // garbage collector finalizes this object, and Java does not run that at any set time.
            this.recorder.submit();
        }
    }
}
