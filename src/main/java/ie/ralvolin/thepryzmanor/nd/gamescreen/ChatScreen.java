/*
 * Shows a finished session's results for up to five topics, then hosts a two-person chat through a
 * ChatContext while a leaderboard is fetched in the background to decide where the next button
 * leads. The constructor builds the context and a keyboard overlay whose finished text comes back
 * through inputComplete and is sent by the context. loadContent fills the result panels, finds the
 * message list views and starts the leaderboard request. resume registers this screen as the
 * context listener and brings the views in line with the context's state. The context callbacks
 * then add messages, fill the participant slots and lock the input box when the partner leaves or
 * the room closes, and onDestroy detaches the listener and leaves the context.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Label;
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
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.message.result.LeaderboardResponse;
import ie.ralvolin.thepryzmanor.nd.message.result.RoundResult;
import ie.ralvolin.thepryzmanor.nd.message.result.SessionResults;

import java.util.List;

public class ChatScreen extends ViewController implements ChatContext.Listener, KeyboardOverlay.InputCompleteListener {
    protected KeyboardOverlay inputOverlay;
    protected final TPMPlayer currentPlayer;

    protected ChatContext chatContext;
    private List<Avatar> avatars;
    private List<Label> usernames;

    protected SessionResults results;
    protected GameScreen nextScreen;

    protected View nextButton;
    protected View messageContainer;
    protected Template playerMessage, partnerMessage;
    protected ChatMessage lastMessage;
    protected ScrollView scrollingList;

    /**
     * Creates the chat context from the given id with a null first argument and reads the
     * signed-in player from the authentication manager, casting it to TPMPlayer.
     */
    public ChatScreen(Game parent, SessionResults results, int contextID) {
        super(parent, false, "chat_rev");
        this.results = results;
        chatContext = new ChatContext(null, contextID);
        currentPlayer = (TPMPlayer) Sloth.getInstance().getAuthenticationManager().getCurrentPlayer();

        // The overlay shows its cursor once loaded and clears its label on every resume, so each
        // time it is presented it starts empty. After any non-empty batch of key events it jumps
        // its scroll view to the bottom without animation.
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
                if(events.size() > 0) {
                    scroll.scrollToBottom(false);
                }

            }
        };
        // Registering this screen routes finished input to inputComplete, and the discard
        // confirmation asks before typed text is thrown away.
        inputOverlay.setListener(this);
        inputOverlay.setShouldConfirmDiscard(true);
    }

    @Override
    public void loadContent() {
        // populateResults and the view lookups below read from the layout manager, so they run
        // after the base load.
        super.loadContent();
        populateResults();

        LayoutManager layoutManager = getLayoutManager();
        scrollingList = (ScrollView)layoutManager.getViewById("scrollView");
        messageContainer = layoutManager.getViewById("messages");
        // The request starts here so the next screen can be settled while the player reads the
        // results.
        requestLeaderboard();
    }

    @Override
    public void unloadContent() {
        super.unloadContent();
        // The overlay loads its content separately when it is presented, so it is unloaded only if
        // that happened.
        if(inputOverlay.contentIsLoaded())
            inputOverlay.unloadContent();
    }

    @Override
    public void resume() {
        super.resume();
        // The listener is set again on every resume and cleared in onDestroy.
        chatContext.setListener(this);
        // The context may have changed while no listener was set. CLOSED replays the closed notice
        // and ACTIVE rebuilds participants and messages. JOINING keeps the input box disabled
        // until onContextJoined calls loadContextData, which enables it, and any other state
        // leaves the views as they are.
        switch(chatContext.getState()) {
            case CLOSED:
                onContextClosed(chatContext);
                break;
            case ACTIVE:
                loadContextData();
                break;
            case JOINING:
                //Disable the button
                View textInput = getLayoutManager().getViewById("inputBox");
                textInput.setInteractive(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener before leave() keeps any notices from leaving away from this
        // screen's views.
        chatContext.setListener(null);
        chatContext.leave();
        inputOverlay.onDestroy();
    }

    /**
     * There are always five topic slots, and slot i + 1 shows round i if it exists. For example,
     * with three rounds rewarding 10 (SUCCESS), 0 (any other result) and 20 (SUCCESS), the slots
     * show topic1-won, topic2-skipped, topic3-won, topic4-hidden and topic5-hidden, baseScore is
     * 30, and a time bonus of 5 gives a total of 35.
     */
    protected void populateResults() {
        LayoutManager layoutManager = getLayoutManager();
        List<RoundResult> rounds = results.getRounds();
        int baseScore = 0, bonusScore = results.getTimeBonus();
        for(int i = 0; i < 5; i++) {
            //i + 1 is the topic number
            if(i >= rounds.size()) {
                View skipped = layoutManager.getViewById("topic" + (i + 1) + "-hidden");
                skipped.setVisible(true);
            }
            else {
                RoundResult roundResult = rounds.get(i);
                baseScore += roundResult.getReward();
                // Any result other than SUCCESS is shown as skipped. Each slot's child labels use
                // the slot id with a "name-" or "sum-" prefix, for example "name-topic2-skipped".
                String resultStr = roundResult.getResult() == RoundResult.Result.SUCCESS ? "-won" : "-skipped";
                String requestedString = "topic" + (i + 1) + resultStr;
                View result = layoutManager.getViewById(requestedString);
                result.setVisible(true);

                Label articleName = (Label)result.getViewById("name-" + requestedString);
                Label points = (Label)result.getViewById("sum-" + requestedString);

                articleName.setText(roundResult.getArticle());
                points.setText(String.valueOf(roundResult.getReward()));
            }
        }
        // A sum of zero or less selects the inactive panel. The null checks skip a panel the
        // layout does not contain, while the total label is always set.
        View subscores = layoutManager.getViewById(baseScore > 0 ? "topicsresult-active" : "topicsresult-inactive");
        View bonus = layoutManager.getViewById(bonusScore > 0 ? "bonusresult-active" : "bonusresult-inactive");

        if(subscores != null) {
            subscores.setVisible(true);
            Label label = (Label)subscores.getViewById("topicsum");
            label.setText(String.valueOf(baseScore));
        }
        if(bonus != null) {
            bonus.setVisible(true);
            Label label = (Label)bonus.getViewById("bonussum");
            label.setText(String.valueOf(bonusScore));
        }

        Label totalsum = (Label) layoutManager.getViewById("totalsum");
        totalsum.setText(String.valueOf(baseScore + bonusScore));

    }
    /**
     * The template is chosen by whether the sender is the current player, and each message
     * attaches a fresh clone to the container. The list is laid out before scrolling so that the
     * new row's height counts.
     */
    protected void addMessage(ChatMessage message) {
        Template msgTemplate = message.getSender().isCurrentPlayer() ? playerMessage : partnerMessage;
        View clone = messageContainer.attach(msgTemplate);

        TPMPlayer sender = (TPMPlayer) message.getSender().getPlayer();
        Label receivedUsername = (Label) clone.getViewById("playerName");
        Label receivedMessage = (Label)clone.getViewById("playerMessage");
        receivedUsername.setText(sender.getUsername());
        receivedMessage.setText(message.getText());

        Avatar plrAvatar = (Avatar) clone.getViewById("avatar");
        plrAvatar.setPlayer(sender);
        scrollingList.layout();
        scrollingList.scrollToBottom(true);
    }



    /**
     * nextScreen stays null until the leaderboard request succeeds, so a failed or unanswered
     * request leads back to MenuScreen.
     */
    public void onNextClicked(View sender) {
        if(nextScreen == null)
            game.popToScreen(MenuScreen.class);
        else
            game.pushScreen(nextScreen);
    }

    public void onInputClicked(View sender) {
        presentModalScreen(inputOverlay);
    }

    public void requestLeaderboard() {
        // Each call opens a new stream with a 10000 ms timeout. Both outcomes enable the next
        // button and close the stream, so the stream serves this one request.
        MessageStream leaderboardStream = Sloth.getInstance().newStream(GameEndpoint.NAME_DROPPER);
        leaderboardStream.request(NameDropperMessageMap.GET_LEADERBOARD.getRequest().setTimeout(10000L), new ResponseHandler(this) {

            @Override
            public void onSuccess(MessageStream stream, Request request, Response response) {
                LeaderboardResponse lbResp = (LeaderboardResponse)response;
                nextScreen = new LeaderboardScreen(getGame(), lbResp.getLeaderboard());
                nextButton.setInteractive(true);
                leaderboardStream.close();
            }

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error) {
                //Silently fail to the main menu
                nextButton.setInteractive(true);
                leaderboardStream.close();
            }
        });
    }

    /**
     * The current player fills slot 0 and the other participant fills slot 1. A participant
     * already marked LEFT triggers the left notice, which disables the input box again after it is
     * enabled above. The container is cleared before the messages are replayed, so repeated calls
     * on join and on each ACTIVE resume do not duplicate rows.
     */
    protected void loadContextData() {
        View textInput = getLayoutManager().getViewById("inputBox");
        textInput.setInteractive(true);

        for(ChatParticipant participant : chatContext.getParticipants()) {
            int index = participant.isCurrentPlayer() ? 0 : 1;
            avatars.get(index).setPlayer((TPMPlayer) participant.getPlayer());
            usernames.get(index).setText(participant.getPlayer().getUsername());
            if(participant.getStatus() == ChatParticipant.Status.LEFT) {
                onParticipantLeft(chatContext, participant);
            }
        }
        messageContainer.clearChildren();
        for(ChatMessage message : chatContext.getMessages()) {
            addMessage(message);
        }
    }

    @Override
    public void onContextJoined(ChatContext context, List<ChatParticipant> participants, List<ChatMessage> messages) {
        loadContextData();
    }

    @Override
    public void onMessageReceived(ChatContext context, ChatMessage message) {
        // inputComplete only sends text, so the player's own messages are drawn when they arrive
        // here. The sound differs for messages the player sent and messages from the partner.
        addMessage(message);
        Sound.Play(getAssetContext(), message.getSender().isCurrentPlayer() ? "SubmitMessage" : "ReceiveMessage");
    }

    @Override
    public void onParticipantJoined(ChatContext context, ChatParticipant participant) {
        // A newly joined participant always goes into slot 1, the partner's slot.
        TPMPlayer secondPlayer = (TPMPlayer) participant.getPlayer();
        usernames.get(1).setText(secondPlayer.getUsername());
        avatars.get(1).setPlayer(secondPlayer);
    }

    @Override
    public void onParticipantLeft(ChatContext context, ChatParticipant participant) {
        // The notice is modal and the input box is locked, but the messages already shown stay in
        // place.
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Player Left", "The other player has left the chat..."));
        View textInput = getLayoutManager().getViewById("inputBox");
        textInput.setInteractive(false);
    }

    @Override
    public void onContextClosed(ChatContext context) {
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Chat closed", "The chat room has closed..."));
        View textInput = getLayoutManager().getViewById("inputBox");
        textInput.setInteractive(false);
    }

    /*
    Input capture
     */

    @Override
    public void editedInput(InputLabel label) {
        //do nothing
    }

    @Override
    public void finishedEditing(InputLabel input) {
        //Do nothing
    }

    @Override
    public void inputComplete(InputLabel input) {
        // The typed text is passed to the context unchanged, and nothing is added to the list
        // here.
        chatContext.send(input.getText());
    }


    @Override
    public void cancelInput(InputLabel input) {
        //Do nothing
    }
}
