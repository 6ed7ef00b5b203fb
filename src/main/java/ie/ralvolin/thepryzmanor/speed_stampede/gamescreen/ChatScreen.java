/*
 * Shows the post-game chat room for a speed stampede match: the players' stamps and descriptors, a
 * scrolling list of chat messages and a button that leads on. The screen listens to a ChatContext
 * built from the given stream ID and reacts to its join, message, leave and close events. A
 * keyboard overlay collects text and hands it back through inputComplete, which sends it into the
 * context. On load it fills the player slots and asks the server for a leaderboard over a separate
 * stream, and once that answers or fails the next button becomes interactive.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.chat.ChatContext;
import ie.ralvolin.game.networking.chat.message.ChatMessage;
import ie.ralvolin.game.networking.chat.message.ChatParticipant;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ZoomOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.message.stateless.LeaderboardResponse;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

import java.util.List;

public class ChatScreen extends ViewController implements ChatContext.Listener,
        KeyboardOverlay.InputCompleteListener {

    /**
     * Passed as the timeout of the leaderboard request.
     */
    private static final long NEXT_ACTIVATE_TIMEOUT = 7000;

    // Main models
    private StateMachine state;
    private ChatContext chatContext;

    // Message info
    private KeyboardOverlay inputOverlay;
    private Template playerMessage;
    /**
     * Indexed in the same order as state.getOpponents(), with index 0 used for any sender whose ID
     * matches no opponent.
     */
    private List<Template> opponentMessages;
    private List<Stamp> stamps;
    private List<DescriptorView> descriptors;
    /**
     * Stays null until the leaderboard request succeeds, and while null the next button returns to
     * the main menu.
     */
    private GameScreen nextScreen;

    // Input + text display info
    private LinearLayout messages;
    private ScrollView scrollView;
    private View inputBox;
    private View nextButton;

    /**
     * Constructor
     *
     * @param parent
     */
    public ChatScreen(Game parent, StateMachine state, int streamID) {
        super(parent, false, "chat_rev");
        this.state = state;

        chatContext = new ChatContext(null, streamID);
        // The keyboard overlay shows its cursor once loaded, clears its label on every resume so
        // each message starts empty, and scrolls to the bottom after any batch of key events.
        inputOverlay = new KeyboardOverlay(parent, false, "chat-keyboard", false) {
            private ScrollView scroll;

            @Override
            public void loadContent() {
                super.loadContent();
                label.showCursor();
            }

            @Override
            public void resume() {
                super.resume();
                label.clear();
            }

            @Override
            public void handleKeyEvents(List<Input.KeyEvent> events) {
                super.handleKeyEvents(events);
                if (events.size() > 0) {
                    scroll.scrollToBottom(false);
                }
            }
        };
        inputOverlay.setListener(this);
        inputOverlay.setShouldConfirmDiscard(true);
    }

    @Override
    public void loadContent() {
        super.loadContent();
        populateContent();
        requestLeaderboard();
    }

    @Override
    public void resume() {
        super.resume();
        chatContext.setListener(this);
        // Resume brings the views in line with the context's current state. ACTIVE rebuilds the
        // full message history, CLOSED shows the closed overlay, and JOINING disables input until
        // onContextJoined calls loadContextData.
        switch (chatContext.getState()) {
            case ACTIVE:
                loadContextData();
                break;
            case CLOSED:
                onContextClosed(chatContext);
                break;
            case JOINING:
                inputBox.setInteractive(false);
                break;
        }
    }

    @Override
    public void unloadContent() {
        super.unloadContent();
        // The overlay is only loaded once it has been presented, so it is unloaded only when its
        // content is actually loaded.
        if (inputOverlay.contentIsLoaded()) {
            inputOverlay.unloadContent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener before leaving means no further context callbacks reach this
        // screen.
        chatContext.setListener(null);
        chatContext.leave();
        inputOverlay.onDestroy();
    }

    /**
     * Populates the initial information in the screen
     */
    protected void populateContent() {
        // Set stamp and descriptor for each player
        for (int i = 0; i < state.getAllPlayers().size() && i < stamps.size(); i++) {
            // The loop stops at whichever runs out first, players or stamp slots. For example, 3
            // players and 4 stamps fills slots 0 to 2 and leaves slot 3 untouched.
            SpeedStampedePlayer player = state.getAllPlayers().get(i);
            stamps.get(i).setStampID(player.getStampID());
            descriptors.get(i).setDescriptor(player.getDescriptor());
        }
    }

    /**
     * Loads the context data
     */
    protected void loadContextData() {
        inputBox.setInteractive(true);

        // Load in all already sent messages
        messages.clearChildren();
        // The list was cleared just above, so calling this again from resume or onContextJoined
        // rebuilds the messages rather than appending duplicates.
        for (ChatMessage message : chatContext.getMessages()) {
            addMessage(message);
        }
        // Participants may have left before this point, so the check runs once the history is
        // shown.
        checkAllParticipantsLeft();
    }

    /**
     * Inflates the message template and fills with data
     *
     * @param message ChatMessage to display
     */
    protected void addMessage(ChatMessage message) {
        // The current player's messages use playerMessage. An opponent's message uses the template
        // at that opponent's position in getOpponents(); for example, a sender matching the second
        // opponent gets opponentMessages.get(1), and an unmatched sender keeps index 0.
        Template messageTemplate = opponentMessages.get(0);
        if (!message.getSender().isCurrentPlayer()) {
            for (int i = 0; i < opponentMessages.size() && i < state.getOpponents().size(); i++) {
                if (state.getOpponents().get(i).getID() == message.getSenderID()) {
                    messageTemplate = opponentMessages.get(i);
                    break;
                }
            }
        } else {
            messageTemplate = playerMessage;
        }
        View messageView = messages.attach(messageTemplate);
        TPMPlayer player = (TPMPlayer) message.getSender().getPlayer();

        ((Label) messageView.getViewById("username")).setText(player.getUsername());
        ((Label) messageView.getViewById("message")).setText(message.getText());
        ((Avatar) messageView.getViewById("avatar")).setPlayer(player);

        // Scroll to the newest message
        scrollView.layout();
        // The layout pass just before makes the scroll extent include the newly attached message
        // view.
        scrollView.scrollToBottom(true);
    }

    /**
     * Checks if all participants have left the chat, and then shows an error overlay and leaves the chat
     */
    private void checkAllParticipantsLeft() {
        // Check if all participants left
        boolean allParticipantsLeft = chatContext.getParticipants().size() > 1;
        // The flag starts true only with more than one participant, and each participant must then
        // be LEFT or the current player. For example, [me, A LEFT] gives true, [me, A LEFT, B
        // still present] gives false, and a lone [me] is false from the start.
        for (ChatParticipant p : chatContext.getParticipants()) {
            allParticipantsLeft &= p.getStatus() == ChatParticipant.Status.LEFT ||
                    p.isCurrentPlayer();
        }

        // Everyone has left, enter error overlay
        if (allParticipantsLeft) {
            // Besides showing the error, this disables input and detaches before leaving, so the
            // screen stops reacting to this context.
            presentModalScreen(new ErrorOverlay(getGame(), "error", "Player Left",
                    "Everyone has left the chat room"));
            inputBox.setInteractive(false);
            chatContext.setListener(null);
            chatContext.leave();
        }
    }

    /**
     * Requests a leaderboard from the server
     */
    public void requestLeaderboard() {
        // Send request to server.
        final MessageStream leaderboardStream = Sloth.getInstance().newStream(GameEndpoint.SPEED_STAMPEDE);
        // A fresh stream is opened for this one request, and both handlers close it after use.
        leaderboardStream.request(SpeedStampedeMessageMap.LEADERBOARD_REQUEST.getRequest()
                .setTimeout(NEXT_ACTIVATE_TIMEOUT), new ResponseHandler(this) {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                LeaderboardResponse leaderboard = (LeaderboardResponse) response;

                // ChatScreen.this reaches the outer screen's game from inside the anonymous
                // handler.
                nextScreen = new LeaderboardScreen(ChatScreen.this.getGame(), leaderboard.getLeaderboard());
                nextButton.setInteractive(true);
                leaderboardStream.close();
            }

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                // On failure nextScreen stays null, so the next button falls back to the main
                // menu.
                nextButton.setInteractive(true);
                leaderboardStream.close();
            }
        });
    }

    /* Click listeners ----------------------------------------------------------------------- */

    public void onInputClicked(View sender) {
        presentModalScreen(this.inputOverlay);
    }

    public void onNextClicked(View sender) {
        if (nextScreen == null) {
            game.popToScreen(MainMenu.class);
        } else {
            game.pushScreen(nextScreen);
        }
    }

    public void onZoomClicked(View sender) {
        // The sender is cast to Stamp, so this handler only works on stamp views.
        presentModalScreen(new ZoomOverlay(getGame(), ((Stamp) sender).getStampID()), true);
    }

    @Override
    public void onBackPressed() {
        // Destroys the leaderboard screen that was prepared for the next button before the default
        // back handling runs.
        if (nextScreen != null) {
            nextScreen.onDestroy();
        }
        super.onBackPressed();
    }

    /* ChatContext.Listener implementation --------------------------------------------------- */

    @Override
    public void onContextJoined(ChatContext context, List<ChatParticipant> participants,
                                List<ChatMessage> messages) {
        // The participants and messages arguments are not used, because loadContextData reads
        // everything from chatContext.
        loadContextData();
    }

    @Override
    public void onMessageReceived(ChatContext context, ChatMessage message) {
        addMessage(message);

        // Messages whose sender is the current player play the submit sound, and all others play
        // the receive sound.
        Sound.Play(getAssetContext(), message.getSender().isCurrentPlayer() ?
                "SubmitMessage" : "ReceiveMessage");
    }

    @Override
    public void onParticipantJoined(ChatContext context, ChatParticipant participant) {

    }

    @Override
    public void onParticipantLeft(ChatContext context, ChatParticipant participant) {
        // Each departure reruns the check, so the error overlay appears once only the current
        // player remains.
        checkAllParticipantsLeft();
    }

    @Override
    public void onContextClosed(ChatContext context) {
        // Unlike checkAllParticipantsLeft, this only disables input and leaves the listener and
        // membership in place.
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Chat closed",
                "The chat room has closed..."));
        inputBox.setInteractive(false);
    }

    /* InputCompleteListener implementation --------------------------------------------------- */

    @Override
    public void finishedEditing(InputLabel input) {

    }

    @Override
    public void editedInput(InputLabel input) {

    }

    @Override
    public void inputComplete(InputLabel input) {
        // Only sends the text, and the message list grows through addMessage when
        // onMessageReceived fires.
        chatContext.send(input.getText());
    }

    @Override
    public void cancelInput(InputLabel input) {

    }

}
