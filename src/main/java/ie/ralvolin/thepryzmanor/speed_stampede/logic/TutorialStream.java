/*
 * Runs an offline tutorial round by standing in for a network MessageStream: the client's sends
 * and requests are answered locally, and every reply goes to the registered receivers inside a
 * Task on the Game executor. The flow is JOIN_SESSION (descriptor options plus a kick timer),
 * DescriptorChosen (cancels the kick), sendBotDescriptors (staggered bot choices, then decoy
 * options or game settings), optional DecoysChosen, then READY, which starts the gameplay timer
 * and the scripted bot actions. Guesses by the player and by scripted bots update one shared
 * results list and progress list. The round ends when six stamps are found or the gameplay timer
 * fires, and both paths go through sendResults.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.logic;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.component.Component;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.speed_stampede.bot.Action;
import ie.ralvolin.thepryzmanor.speed_stampede.bot.CorrectGuessAction;
import ie.ralvolin.thepryzmanor.speed_stampede.bot.DecoyGuessAction;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.message.endgame.Results;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.CorrectGuess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.DecoyFound;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.DecoyGuess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.DistractorGuess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.Guess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.ProgressUpdate;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.StampFound;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoyOptions;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoysChosen;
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
import ie.ralvolin.thepryzmanor.speed_stampede.model.StampResult;

import java.util.ArrayList;
import java.util.List;

public class TutorialStream implements MessageStream {

    private long gameplayStart;
    private WaitComponent timer;

    private List<Receiver> receivers = new ArrayList<>();
    private ArrayList<PlayerProgress> progress = new ArrayList<>();
    /**
     * Counts down once for each stamp the player finds and once for each bot find of the player's
     * own stamp. Reaching 0 ends the round early, and progress steps of 1/6 are sized to match.
     */
    private int remainingStamps = 6;

    /**
     * Timers for bot actions that have not fired yet, kept so stopSchedule can unregister them
     * when the round ends.
     */
    private List<Component> queuedActions = new ArrayList<>();
    private List<PlayerResult> results = new ArrayList<>();

    private Game executor;
    private TutorialData data;
    private SpeedStampedePlayer player;

    public TutorialStream(Game executor, TutorialData data, SpeedStampedePlayer player) {
        this.executor = executor;
        this.data = data;
        this.player = player;

        // The player's progress and result come first, so index 0 in both lists is the player and
        // index i+1 is bot i. Slot indexes in bot actions rely on this layout.
        this.progress.add(new PlayerProgress(player.getID(), 0));
        PlayerResult result = new PlayerResult(player.getID());
        results.add(result);

        for (int i = 0; i < data.getBots().size(); i++) {
            this.progress.add(new PlayerProgress(data.getBots().get(i).getID(), 0));

            PlayerResult result1 = new PlayerResult(data.getBots().get(i).getID());
            // Bot i takes descriptor i and stamp i from the bot lists, so those lists need at
            // least as many entries as there are bots.
            result1.setOwnStampResult(new StampResult(data.getBotDescriptors().get(i).getID(),
                    data.getBotStamps().get(i), 0, new ArrayList<Integer>()));                    
            results.add(result1);
        }

        // Bot decoys are read in groups of three, one group per bot. With three bots, i=3 gives
        // bot 1 the stamps at positions 3, 4 and 5. The entry at j == botIndex gets
        // Integer.MAX_VALUE as a placeholder descriptor, which DescriptorChosen replaces with the
        // player's descriptor ID.
        for (int i = 0; i < data.getBotDecoys().size(); i += 3) {
            int botIndex = i / 3;
            PlayerResult botResult = getResultByPlayer(data.getBots().get(botIndex).getID());

            for (int j = 0; j < data.getBots().size(); j++) {
                botResult.getDecoyResults().add(new StampResult(j == botIndex ? Integer.MAX_VALUE
                : data.getBotDescriptors().get(j).getID(), data.getBotDecoys().get(i + j), 0, new ArrayList<Integer>()));
            }
        }

        for (int i = 0; i < results.size(); i++) {
            // j starts at 1 because the player's own stamp result is not set until
            // DescriptorChosen, which adds it to the bots' lists then. Each result gets a
            // zero-point copy of every other bot's stamp.
            for (int j = 1; j < results.size(); j++) {
                if (i != j) {
                    StampResult sr = results.get(j).getOwnStampResult();
                    results.get(i).getOthersStampResults().add(new StampResult(sr.getDescriptorID(),
                            sr.getStamp(), 0, new ArrayList<Integer>()));
                }
            }
        }
    }

    @Override
    public void send(Message message) {
        if (message.getAddress() == SpeedStampedeMessageMap.JOIN_SESSION.getAddress()) {
            sendToAll(new DescriptorOptions(data.getDescriptors(), data.getPlayerStamp(),
                    data.getBlockID(), data.getDescriptorTime()));

            // If no descriptor is chosen before this timer fires, Kicked is broadcast;
            // DescriptorChosen stops the timer.
            timer = new WaitComponent(executor, data.getDescriptorTime()) {
                @Override
                public void trigger() {
                    TutorialStream.this.sendToAll(new Kicked());
                }
            };
            timer.start();
        }
        else if (message.getAddress() == SpeedStampedeMessageMap.READY.getAddress()) {
            // Start time for correct guesses by the player; handleGuess turns the elapsed
            // nanoseconds into seconds for scoring.
            gameplayStart = System.nanoTime();
            
            // This replaces the kick timer field with the gameplay timer, whose expiry ends the
            // round through sendResults.
            timer = new WaitComponent(executor, data.getGameplayTime()) {
                @Override
                public void trigger() {
                    TutorialStream.this.sendResults();
                }
            };
            timer.start();

            sendToAll(new GameStart());
            scheduleActions(executor, data.getActions());
        }
    }

    @Override
    public void request(Request request) {
        request(request, new ResponseHandler());
    }

    /**
     * The handler is not used; all replies go out through respondToAll to every receiver.
     */
    @Override
    public void request(Request message, ResponseHandler handler) {
        if (message instanceof Guess) {
            handleGuess((Guess) message);
        }
        else if (message instanceof DescriptorChosen) {
            player.setDescriptor(((DescriptorChosen) message).getDescriptor());

            // This fills slot 0's own stamp result, which getResultByDescriptor and sendResults
            // read, so they rely on this request having arrived first.
            results.get(0).setOwnStampResult(new StampResult(((DescriptorChosen) message).getDescriptor().getID(),
                    data.getPlayerStamp(), 0, new ArrayList<Integer>()));

            // Bots start at index 1, so the player does not get their own stamp as one to find.
            for (int i = 1; i < results.size(); i++) {
                results.get(i).getOthersStampResults().add(new StampResult(
                    ((DescriptorChosen) message).getDescriptor().getID(), data.getPlayerStamp(),
                    0, new ArrayList<Integer>()));
            }

            respondToAll(message, new DescriptorOK());

            if (timer != null) {
                timer.stop();
            }

            // Replaces the Integer.MAX_VALUE placeholders set in the constructor, now that the
            // player's descriptor ID is known.
            for (PlayerResult result : results) {
                for (StampResult decoy : result.getDecoyResults()) {
                    if (decoy.getDescriptorID() == Integer.MAX_VALUE) {
                        decoy.setDescriptorID(player.getDescriptor().getID());
                    }
                }
            }
        }
        else if (message instanceof DecoysChosen) {
            DecoysChosen chosen = (DecoysChosen) message;
            PlayerResult playerResult = getResultByPlayer(player.getID());

            // Each chosen pairing is stored both on the player, where DecoyGuessAction picks from
            // it, and as a zero-point decoy result that bot decoy finds add points to.
            for (Pairing pairing : chosen.getDecoys()) {
                player.getDecoys().add(pairing);
                playerResult.getDecoyResults().add(new StampResult(pairing.getDescriptorID(), pairing.getStamp(),
                        0, new ArrayList<Integer>()));
            }

            sendToAll(new GameSettings(data.getGameplayTime(), data.getStamps(),
                    data.getMaxPoints(), data.getMinPoints(), data.getPointsDecrement(),
                    data.getDecrementTime(), data.getStampedeTime(), new ArrayList<>()));
        }
    }

    /**
     * Bot choices are broadcast at waits of 2, 4, 6 and so on. The next phase comes 2 later: with
     * three bot descriptors, they are sent at 2, 4 and 6 and the phase message at 8. Bots are
     * looked up by descriptor index, so bots needs at least as many entries.
     */
    public void sendBotDescriptors() {
        float wait = 2.0f;

        for (int i = 0; i < data.getBotDescriptors().size(); i++){
            SpeedStampedePlayer bot = data.getBots().get(i);
            Descriptor descriptor = data.getBotDescriptors().get(i);

            new WaitComponent(executor, wait) {
                @Override
                public void trigger() {
                    TutorialStream.this.sendToAll(new DescriptorChosen(descriptor, bot.getID()));
                }
            }.start();

            wait += 2.0f;
        }

        // With decoys, GameSettings waits for the client's DecoysChosen request; without them, it
        // is sent straight after the bot choices.
        if (data.shouldShowDecoyPhase()) {
            new WaitComponent(executor, wait) {
                @Override
                public void trigger() {
                    TutorialStream.this.sendToAll(new DecoyOptions(data.getDecoyStamps(), data.getDecoyTime()));
                } 
            }.start();
        }
        else {
            new WaitComponent(executor, wait) {
                @Override
                public void trigger() {
                    TutorialStream.this.sendToAll(new GameSettings(data.getGameplayTime(), data.getStamps(),
                            data.getMaxPoints(), data.getMinPoints(), data.getPointsDecrement(),
                            data.getDecrementTime(), data.getStampedeTime(), new ArrayList<>()));
                }
            }.start();
        }
    }

    /**
     * Linear search; returns null when no result has that player ID.
     */
    private PlayerResult getResultByPlayer(int playerID) {
        for (PlayerResult result : results) {
            if (result.getPlayerID() == playerID) {
               return result; 
            }
        }

        return null;
    }

    /**
     * Matches a result by its own stamp's descriptor ID and returns the first match, or null if
     * there is none.
     */
    private PlayerResult getResultByDescriptor(int descriptorID) {
        for (PlayerResult result : results) {
            if (result.getOwnStampResult().getDescriptorID() == descriptorID) {
                return result;
            }
        }

        return null;
    }

    private void scheduleActions(Game executor, List<Action> actions) {
        for (Action action : actions) {
            // Each timer removes itself from queuedActions once it fires, so only pending actions
            // stay there.
            WaitComponent wait = new WaitComponent(executor, action.getTime()) {
                @Override
                public void trigger() {
                    executeAction(action);
                    queuedActions.remove(this);
                }
            };
            queuedActions.add(wait);
            wait.start();
        }
    }

    private void executeAction(Action action) {
        // Bot points use the action's scheduled time, so a bot scores as if it had guessed at that
        // moment of the round.
        int points = getPoints(action.getTime());

        switch (action.getType()) {
            case CORRECT_GUESS:
                // Slot 0 is the player, so StampFound is sent only when a bot finds the player's
                // stamp.
                if (((CorrectGuessAction) action).getSlotIndex() == 0) {
                    sendToAll(new StampFound(points));
                }

                //update stamp result
                StampResult ownerResult = results.get(((CorrectGuessAction) action).getSlotIndex()).getOwnStampResult();
                // The owner's own stamp collects the finder and adds up points, while the bot's
                // matching entry in its list of others is set, not added to, at the first
                // descriptor match.
                ownerResult.getFinders().add(action.getBot().getID());
                ownerResult.setPoints(ownerResult.getPoints() + points);

                for (StampResult sr : getResultByPlayer(action.getBot().getID()).getOthersStampResults()) {
                    if (sr.getDescriptorID() == ownerResult.getDescriptorID()) {
                        sr.setPoints(points);
                        break;
                    }
                }

                // Only the player's own stamp counts toward remainingStamps here; a bot finding
                // another bot's stamp leaves it unchanged.
                if (results.get(((CorrectGuessAction) action).getSlotIndex()).getPlayerID() == player.getID()) {
                    remainingStamps--;
                }

                // Both the finder and the owner move forward 1/6, then the list is broadcast,
                // which may end the round.
                updateProgress(((CorrectGuessAction) action).getBot().getID());
                updateProgress(results.get(((CorrectGuessAction) action).getSlotIndex()).getPlayerID());
                sendProgress();

                break;
            case DECOY_GUESS:
                DecoyGuessAction decoyGuess = (DecoyGuessAction) action;
                // The bot picks from a copy of the player's decoys, so getDecoy cannot change the
                // player's own list.
                List<Pairing> decoys = new ArrayList(player.getDecoys());
                int decoyStamp = decoyGuess.getDecoy(decoys);
                sendToAll(new DecoyFound(decoyStamp, points));

                //update decoy results
                PlayerResult result = getResultByPlayer(player.getID());
                // Every decoy result with the found stamp gets the finder and the points; only the
                // player's progress moves, and remainingStamps is not touched.
                for (StampResult decoy : result.getDecoyResults()) {
                    if (decoy.getStamp() == decoyStamp) {
                        decoy.getFinders().add(decoyGuess.getBot().getID());
                        decoy.setPoints(decoy.getPoints() + points);
                    }
                }

                updateProgress(player.getID());
                sendProgress();
                break;
        }
    }

    private void handleGuess(Guess guess) {
        // A guess is correct when both the descriptor ID and the stamp match an entry the player
        // has to find. Otherwise, a stamp listed among bot decoys gets a DecoyGuess response. If
        // no entry matches and the stamp is not a bot decoy, the guess is answered as a distractor
        // after the loop.
        for (StampResult sr : getResultByPlayer(player.getID()).getOthersStampResults()) {
            if (guess.getPairing().getDescriptorID() == sr.getDescriptorID()
                    && guess.getPairing().getStamp() == sr.getStamp()) {
                //correct guess
                int points;

                float seconds = (float) ((System.nanoTime() - gameplayStart) / 1E9);
                points = getPoints(seconds);
                sr.setPoints(points);

                // Finds the stamp's owner by descriptor, gives it the same points and records the
                // player as a finder.
                PlayerResult bot = getResultByDescriptor(guess.getPairing().getDescriptorID());
                StampResult botStamp = bot.getOwnStampResult();
                botStamp.setPoints(botStamp.getPoints() + points);
                botStamp.getFinders().add(player.getID());

                remainingStamps--;
                respondToAll(guess, new CorrectGuess(points));
                updateProgress(player.getID());
                updateProgress(bot.getPlayerID());
                sendProgress();

                return;
            }
            else if (data.getBotDecoys().contains(guess.getPairing().getStamp())){
                //decoy
                respondToAll(guess, new DecoyGuess());
                return;
            }
        }

        //distractor
        respondToAll(guess, new DistractorGuess());
    }

    /**
     * The score drops by pointsDecrement for each full decrementTime that has passed, with
     * minPoints as the floor. With max 1000, min 100, decrementTime 5 and decrement 50: at t=12.3,
     * floor(2.46)=2 gives 900; at t=100, 20 steps give 0, which is raised to 100.
     */
    private int getPoints(float timestamp) {
        return Math.max(data.getMinPoints(), data.getMaxPoints() - ((int) Math.floor((timestamp / data.getDecrementTime())) * data.getPointsDecrement()));
    }

    private void updateProgress(int playerID) {
        for (int i = 0; i < progress.size(); i++) {
            if (progress.get(i).getPlayerID() == playerID) {
                // Each find adds 1/6, so six finds bring a player to 1.0.
                progress.get(i).setProgress(progress.get(i).getProgress() + 1f/6f);
            }
        }
    }

    /**
     * Broadcasts the shared progress list and, once remainingStamps is 0, ends the round without
     * waiting for the gameplay timer.
     */
    private void sendProgress() {
        sendToAll(new ProgressUpdate(progress));

        if (remainingStamps == 0) {
            sendResults();
        }
    }

    private void sendResults() {
        // Unregisters pending bot actions so no more guesses arrive after results are computed.
        stopSchedule();

        for (PlayerResult result : results) {
            // The 500 bonus goes only to the player, and only when the round ended with all stamps
            // found.
            if (result.getPlayerID() == player.getID() && remainingStamps == 0) {
                result.setBonusPoints(500);
            }

            // Total = own stamp points + bonus + points from stamps of others + decoy points.
            int total = result.getOwnStampResult().getPoints() + result.getBonusPoints();

            for (StampResult s : result.getOthersStampResults()) {
                total += s.getPoints();
            }

            if (result.getDecoyResults() != null) {
                for (StampResult s : result.getDecoyResults()) {
                    total += s.getPoints();
                }
            }            

            result.setTotalPoints(total);
        }

        sendToAll(new Results(results));

        // Stops the gameplay timer so an early finish does not also produce a second Results
        // message when it fires.
        if (timer != null) {
            timer.stop();
        }
    }

    private void stopSchedule() {
        for (Component c : queuedActions) {
            executor.unregister(c);
        }
    }

    /**
     * No connection or buffer exists here, so these queue and lifecycle hooks do nothing.
     */
    @Override
    public void close() {}

    @Override
    public void clear() {}

    @Override
    public void buffer(Message message) {}

    @Override
    public void flush() {}

    @Override
    public void receive(Message message) {}

    @Override
    public void clearRequests() {}

    @Override
    public void addReceiver(Receiver receiver) {
        // Removing before adding keeps each receiver in the list once and moves one that is added
        // again to the end.
        receivers.remove(receiver);
        receivers.add(receiver);
    }

    @Override
    public void removeReceiver(Receiver receiver) {
        receivers.remove(receiver);
    }

    @Override
    public void clearReceivers() {}

    @Override
    public List<Receiver> getReceivers() { return null; }

    @Override
    public int getStreamID() { return 0; }

    @Override
    public MessageStream copy() { return null; }

    @Override
    public Endpoint getEndpoint() {
        return GameEndpoint.SPEED_STAMPEDE;
    }

    @Override
    public void onConnectionLost() {}

    @Override
    public void onDisconnect() {}

    @Override
    public void onConnectionIdle() {}

    @Override
    public void onConnectionResumed() {}

    /**
     * Delivery runs inside a Task started on the executor instead of directly in the caller. Each
     * receiver gets the same message object.
     */
    private void sendToAll(Message message) {
        new Task(executor) {
            @Override
            public void run() {
                for (int i = 0; i < receivers.size(); i++) {
                    receivers.get(i).onMessageReceived(TutorialStream.this, message);
                }
            }
        }.start();
    }

    /**
     * Like sendToAll, but passes the original request together with the response so receivers can
     * match them.
     */
    private void respondToAll(Request request, Response response) {
        new Task(executor) {
            @Override
            public void run() {
                for (int i = 0; i < receivers.size(); i++) {
                    receivers.get(i).onResponseReceived(TutorialStream.this, request, response);
                }
            }
        }.start();
    }

    @Override
    public int messageCount() { return 0; }

    @Override
    public Message getMessage() { return null; }

    @Override
    public Message peekMessage() { return null; }

}
