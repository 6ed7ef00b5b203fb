/*
 * Shows a round's discussion board: its details and options above a list of chat comments.
 * requestChatContext sends a DiscussRequest, and a ChatStream response creates a ChatContext with
 * this screen as its listener. When the context reports it was joined, the game branches to this
 * screen, and onLayoutConstructed then appends the existing messages and binds the round. A
 * chatContext must therefore exist before the layout is built. Incoming messages are appended as
 * rows, typed comments are sent through the keyboard overlay, and the arrow toggles between the
 * player's guess and the round results.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.chat.ChatContext;
import ie.ralvolin.game.networking.chat.message.ChatMessage;
import ie.ralvolin.game.networking.chat.message.ChatParticipant;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.game.networking.utilities.ResponseHandler;
import ie.ralvolin.thepryzmanor.core.controller.ChatMessageController;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.sol.controller.OptionController;
import ie.ralvolin.thepryzmanor.sol.message.setup.ChatStream;
import ie.ralvolin.thepryzmanor.sol.message.setup.DiscussRequest;
import ie.ralvolin.thepryzmanor.sol.message.setup.DiscussionUnavailable;
import ie.ralvolin.thepryzmanor.sol.model.ImageData;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.model.Round;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DiscussionScreen extends SoLViewController implements ChatContext.Listener, KeyboardOverlay.InputCompleteListener {

    private static final String TAG = "SoL Discussion Screen";
    /**
     * True while the player's guess is shown; it decides which view the arrow switches to.
     */
    protected boolean showingGuess;
    private Round round;
    private List<OptionController> optionControllers;
    private ChatContext chatContext;
    private View comments;
    private Template comment;
    private Template evenComment;
    private Template oddComment;
    /**
     * This is the screen that made the chat request; failures present their error overlay on it.
     */
    private ViewController previous;
    private KeyboardOverlay inputOverlay;

    public DiscussionScreen(Game parent, Round round, MessageStream stream) {
        super(parent, false, "message_board_rev", stream);
        this.round = round;
        optionControllers = new ArrayList<>();
    }

    public void requestChatContext(final ViewController previous, int sessionID) {
        this.previous = previous;
        // The request uses the round's session ID rather than the sessionID parameter.
        request(new DiscussRequest(round.getSessionID()), new ResponseHandler(previous) {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                // A ChatStream response creates the context, and DiscussionUnavailable is treated
                // as a timeout; any other response type is ignored.
                if(response instanceof ChatStream) {
                    ChatStream data = (ChatStream) response;
                    DiscussionScreen.this.chatContext = new ChatContext(DiscussionScreen.this, data.getChatStreamID());
                } else if(response instanceof DiscussionUnavailable) {
                    DiscussionScreen.this.onRequestTimeout();
                }
            }

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                DiscussionScreen.this.onRequestTimeout();
            }
        });
    }

    public void onRequestTimeout() {
        // Every modal on the previous screen is popped first, so the error overlay ends up as its
        // only modal.
        while(previous.isPresentingModalScreen()) { previous.popModalScreen(); }
        previous.presentModalScreen(new ErrorOverlay(getGame(), "error", "Error", "Unable to join the discussion board, please try again later."));
    }

    public void onDiscussionUnavailable(MessageStream source, DiscussionUnavailable message) {
        onRequestTimeout();
    }

    @Override
    public void onLayoutConstructed(LayoutManager manager, Layout layout) {
        super.onLayoutConstructed(manager, layout);
        // This dereferences chatContext, so requestChatContext must have succeeded before this
        // screen's layout is constructed.
        for(ChatMessage comment : chatContext.getMessages()) {
            appendComment(comment);
        }
        bindRoundData(round);
    }

    @Override
    public void unloadContent() {
        super.unloadContent();
        // The keyboard overlay is unloaded only if it was created and its content is loaded.
        if(inputOverlay != null && inputOverlay.contentIsLoaded()) {
            inputOverlay.unloadContent();
        }
    }

    @Override
    public void pause() {
        super.pause();
        // The listener is cleared before leaving, so later chat callbacks no longer reach this
        // screen.
        chatContext.setListener(null);
        chatContext.leave();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(inputOverlay != null) { inputOverlay.onDestroy(); }
    }

    private void bindRoundData(Round round) {
        LayoutManager layout = getLayoutManager();
        View detailContainer = layout.getViewById("detail_container");
        // Today's round shows a clock started from the publish time. Other rounds show the play
        // time as the full month name followed by a two-digit day, in the device's default time
        // zone.
        if(round.isTodaysRound()) {
            Template today = layout.getTemplate("today");
            View root = detailContainer.attach(today);
            ((Label) root.getViewById("title")).setText(round.getTitle());
            ClockController timer = new ClockController(this, (Label) root.getViewById("hours"), (Label) root.getViewById("minutes"), null);
            timer.start(round.getPublishTime());
        } else {
            Template otherDay = layout.getTemplate("other_day");
            View root = detailContainer.attach(otherDay);
            ((Label) root.getViewById("title")).setText(round.getTitle());
            SimpleDateFormat dateForm =
                    new SimpleDateFormat("MMMM dd", Locale.US);
            dateForm.setTimeZone(TimeZone.getDefault());
            String formattedDate = dateForm.format(round.getPlayTime());
            ((Label)root.getViewById("date")).setText(formattedDate);
        }
        bindOptions(round.getOptions());
    }

    private void bindOptions(List<Option> options) {
        LayoutManager layout = getLayoutManager();
        // The template is chosen by option count, so four options use "4_options"; its children
        // are paired with the options by index.
        Template template = layout.getTemplate(options.size() + "_options");
        View container = layout.getViewById("options");
        assert template != null;
        assert container != null;
        container.clearChildren();
        container.attach(template);
        optionControllers.clear();
        for(int i = 0; i < options.size(); ++i) {
            Option option = options.get(i);
            OptionController controller = new OptionController(option, container.getChildren().get(i), ImageData.CroppingContext.MESSAGE_BOARD, null);
            controller.bind();
            optionControllers.add(controller);
        }
        // Once the options are bound, the screen starts on the guess view.
        switchToGuess();
    }

    protected void appendComment(ChatMessage message) {
        if(comments != null) {
            // The row style alternates with the number of existing rows: 0 rows gives the even
            // template, 1 gives odd, 2 gives even again. Nothing is appended while comments is
            // null.
            Template template = (comments.getChildren().size() % 2) == 0 ? evenComment : oddComment;
            View container = comments.attach(template);
            container.attach(comment);
            ChatMessageController controller = new ChatMessageController(container, message);
            controller.bind();
            // The parent is laid out again so that the new row is measured before the scroll. The
            // parent is assumed to be a ScrollView.
            comments.getParent().layout();
            ((ScrollView) comments.getParent()).scrollToBottom(true);
        }
    }

    public void onArrowClicked(View sender) {
        if(showingGuess) { switchToResult(); }
        else { switchToGuess(); }
    }

    public void switchToGuess() {
        showingGuess = true;
        // For an unplayed round, percentages are hidden and the guess and results panels are left
        // untouched.
        if(!round.hasBeenPlayed()){
            for(OptionController c : optionControllers){
                c.showPercentage(false);
            }
        } else {
            LayoutManager manager = getLayoutManager();
            manager.getViewById("guess").setVisible(true);
            manager.getViewById("results").setVisible(false);
            // Both toggle buttons accept input only when the round has results.
            manager.getViewById("switch_to_guess").setInteractive(round.hasResults());
            manager.getViewById("switch_to_results").setInteractive(round.hasResults());
            // Each split goes to the controller whose option ID matches, and the search stops at
            // the first match. A split with no matching controller changes nothing.
            for(Option.Split s : round.getRecord().getSplits()) {
                for(int i = 0; i < optionControllers.size(); ++i) {
                    OptionController controller = optionControllers.get(i);
                    if(controller.getOption().getID() == s.getOptionID()) {
                        controller.setPercentage(s.getValue(), round.getDecimalPlaces());
                        controller.showPercentage(true);
                        break;
                    }
                }
            }
        }
    }

    public void switchToResult() {
        // Can only show results if there are results
        if(round.hasResults()) {
            // showingGuess changes only inside this check, so without results each arrow tap
            // returns here and nothing changes.
            showingGuess = false;
            LayoutManager manager = getLayoutManager();
            manager.getViewById("guess").setVisible(false);
            manager.getViewById("results").setVisible(true);
            for (Option.Split s : round.getResults()) {
                for (int i = 0; i < optionControllers.size(); ++i) {
                    OptionController controller = optionControllers.get(i);
                    if (controller.getOption().getID() == s.getOptionID()) {
                        controller.setPercentage(s.getValue(), round.getDecimalPlaces());
                        controller.showPercentage(true);
                        break;
                    }
                }
            }
        }
    }

    public void onInputClicked(View sender) {
        // The overlay is built once and reused. Its resume override clears the label each time it
        // is shown again.
        if (inputOverlay == null) {
            inputOverlay = new KeyboardOverlay(getGame(), false, "comment_input", false) {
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
            // Discarding typed text asks for confirmation first.
            inputOverlay.setShouldConfirmDiscard(true);
        }
        presentModalScreen(inputOverlay);
    }

    public void onHomeClicked(View sender) {
        Logger.activity(TAG, "Tapped Home Button");
        // This pops the whole game from the suite rather than a single screen.
        game.getSuite().popGame();
    }

    @Override
    public void onContextJoined(ChatContext context, List<ChatParticipant> participants, List<ChatMessage> messages) {
        // If the past games screen is current or anywhere in the stack, the board branches from
        // it; otherwise it branches from MenuScreen.
        if(getGame().getCurrentScreen() instanceof PastGamesScreen || getGame().screenInStack(PastGamesScreen.class))
        {
            getGame().branchFromScreen(PastGamesScreen.class, this);
        }
        else
        {
            getGame().branchFromScreen(MenuScreen.class, this);
        }
    }

    @Override
    public void onParticipantJoined(ChatContext context, ChatParticipant participant) { }

    @Override
    public void onParticipantLeft(ChatContext context, ChatParticipant participant) { }

    @Override
    public void onMessageReceived(ChatContext context, ChatMessage message) {
        appendComment(message);
        // The sound depends on whether the current player sent the message.
        Sound.Play(getAssetContext(), message.getSender().isCurrentPlayer() ? "SubmitMessage" : "ReceiveMessage");
    }

    @Override
    public void onContextClosed(ChatContext context) {
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Information", "This chat session has been closed by the server.") {
            @Override
            public void onDismiss() {
                // This returns to MenuScreen before the overlay's own dismissal runs.
                DiscussionScreen.this.getGame().popToScreen(MenuScreen.class);
                super.onDismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns to the past games screen when it is in the stack, and otherwise to
        // MenuScreen.
        if (getGame().screenInStack(PastGamesScreen.class)){
            getGame().popToScreen(PastGamesScreen.class);
        } else {
            getGame().popToScreen(MenuScreen.class);
        }
    }

    @Override
    public void editedInput(InputLabel label) { }

    @Override
    public void finishedEditing(InputLabel input) { }

    @Override
    public void inputComplete(InputLabel input) {
        Logger.activity(TAG, "Sent New Comment");
        // Nothing is appended here; rows are added only in onMessageReceived and during layout
        // construction.
        chatContext.send(input.getText());
    }

    @Override
    public void cancelInput(InputLabel input) { }
}
