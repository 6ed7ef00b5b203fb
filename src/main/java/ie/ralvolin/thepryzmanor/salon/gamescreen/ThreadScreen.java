package ie.ralvolin.thepryzmanor.salon.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.Sprite;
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
import ie.ralvolin.thepryzmanor.core.controller.ChatMessageController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.KeyboardOverlay;
import ie.ralvolin.thepryzmanor.salon.message.forum.ChatStream;
import ie.ralvolin.thepryzmanor.salon.message.forum.ThreadRequest;
import ie.ralvolin.thepryzmanor.salon.message.forum.ThreadUnavailable;
import ie.ralvolin.thepryzmanor.salon.model.ForumThread;

import java.util.List;

/**
 * Responsible for displaying and managing the viewing of a specified Thread as well as the comments associated with that
 * thread (Subject to the Controller-View-Model paradigm).
 */
public class ThreadScreen extends SalonViewController implements ChatContext.Listener, KeyboardOverlay
        .InputCompleteListener
{
    /** LOG TAG for debugging */
    private static final String TAG = "Salon Thread Screen";
    /** The list to present comments */
    protected LinearLayout list;
    /** The manager responsible for requests this screen makes */
    protected Sloth        manager;
    /** The comment template which will be duplicated */
    protected Template comment;
    /** Background for odd comment/index */
    protected Template oddCommentBackground;
    /** Background for even comment/index */
    protected Template evenCommentBackground;
    /** The thread being managed */
    protected ForumThread thread;
    /** The title label */
    protected Label       title;
    /** Thread Icon Sprite */
    protected Sprite      icon;
    /** The overlay which captures comment input */
    protected KeyboardOverlay inputOverlay;
    /**
     * The chat session the player is in in order to receive comment event updates and to send their comments
     */
    protected ChatContext  chatContext;
    protected GameScreen   previous;

    /**
     * Controller for the thread screen.
     * @param parent The game instance this controller is registered with
     * @param thread The thread to operate on
     * @param stream The message stream to communicate over
     */
    public ThreadScreen(Game parent, ForumThread thread, MessageStream stream)
    {
        // The layout resource name and stream go to SalonViewController; views such as title, icon
        // and list are not assigned in this class.
        super(parent, true, "message-board-messages_rev", stream);
        this.thread = thread;
    }

    @Override
    public void loadContent()
    {
        super.loadContent();

    }

    @Override
    public void unloadContent()
    {
        super.unloadContent();

        // The input overlay is a separate screen with its own content, so it is unloaded here, and
        // only if it was created and loaded.
        if (inputOverlay != null && inputOverlay.contentIsLoaded()) inputOverlay.unloadContent();
    }

    @Override
    public void resume()
    {
        // Requires requestChatContext to have succeeded first, since chatContext is dereferenced
        // without a null check.
        super.resume();

        // Reset everything
        list.clearChildren();
        title.setText(thread.getTitle());
        icon.setTextureURI(thread.getIconURL());

        // Load every comment
        for (ChatMessage comment : chatContext.getMessages())
        {
            // Rebuilds rows from the context's full message history, each row alternating its
            // background.
            appendComment(comment);
        }

        // Handle a context that has already been closed
        if (chatContext.getState() == ChatContext.State.CLOSED) onContextClosed(chatContext);
    }

    @Override
    public void pause()
    {
        super.pause();

        // The listener is cleared before leaving so that no callbacks reach this screen while it
        // is paused.
        chatContext.setListener(null);
        chatContext.leave();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (inputOverlay != null)
            inputOverlay.onDestroy();
    }

    public void requestChatContext(GameScreen previous)
    {
        // Kept so that failures and closures can present their error on the screen the player came
        // from.
        this.previous = previous;
        // This screen is only pushed once the context reports it has joined; until then the player
        // stays on the previous screen.
        request(new ThreadRequest(thread), new ResponseHandler(previous)
        {
            @Override
            public void onSuccess(MessageStream stream, Request request, Response response)
            {
                if (response instanceof ChatStream)
                {
                    ChatStream data = (ChatStream)response;
                    // This screen is passed as the listener, so onContextJoined will push it.
                    ThreadScreen.this.chatContext = new ChatContext(ThreadScreen.this, data.getChatStreamID());
                }
                else if (response instanceof ThreadUnavailable)
                {
                    // A ThreadUnavailable reply is reported the same way as a transport failure.
                    // Any other response type is ignored.
                    ThreadScreen.this.onRequestTimeout();
                }
            }

            @Override
            public void onFailure(MessageStream stream, Request request, RequestError error)
            {
                ThreadScreen.this.onRequestTimeout();
            }
        });
    }

    /**
     * Pops every modal screen on the previous screen first, so the error is the only modal shown
     * there.
     */
    public void onRequestTimeout()
    {
        while(previous.isPresentingModalScreen()) previous.popModalScreen();
        previous.presentModalScreen(new ErrorOverlay(getGame(), "error", "Error",
            "Unable to join the discussion board, please try again later."));
    }

    /**
     * Appends a comment to the managed comment list
     * @param comment The comment to append
     */
    protected void appendComment(ChatMessage comment)
    {
        // Attach a new comment to the comment list
        View container = list.attach((list.getChildren().size() & 1) == 0 ? oddCommentBackground :
            evenCommentBackground);

        // Attach the comment to the container
        container.attach(this.comment);

        // Attach the comment controller to the container
        ChatMessageController controller = new ChatMessageController(container, comment);
        controller.bind();

        // Layout runs before scrolling so that the new row's size is counted in the scroll extent.
        getLayoutManager().getSceneRoot().layout();

        // Scroll the scroll view to the bottom
        ((ScrollView)list.getParent()).scrollToBottom(true);
    }

    public void onInputClicked(View sender)
    {
        // The overlay is built once and reused on later clicks.
        if (inputOverlay == null)
        {
            inputOverlay = new KeyboardOverlay(getGame(), false, "comment_input", false)
            {
                private ScrollView scroll;
                @Override
                public void loadContent()
                {
                    super.loadContent();
                    label.showCursor();
                }

                @Override
                public void resume()
                {
                    super.resume();
                    // The overlay is reused, so the text is cleared each time it is shown again.
                    label.clear();
                }

                @Override
                public void handleKeyEvents(List<Input.KeyEvent> events)
                {
                    super.handleKeyEvents(events);

                    if (events.size() > 0)
                        scroll.scrollToBottom( false );
                }
            };
            inputOverlay.setListener(this);
            // Dismissing with unsent text asks for confirmation first.
            inputOverlay.setShouldConfirmDiscard(true);
        }

        presentModalScreen(inputOverlay);
    }

    @Override
    public void onContextJoined(ChatContext context, List<ChatParticipant> participants, List<ChatMessage>
        messages)
    {
        // Joining is what makes the thread screen visible.
        getGame().pushScreen(this);
    }

    @Override
    public void onMessageReceived(ChatContext context, ChatMessage message)
    {
        // Comments sent by the player are appended only here, when they come back through the
        // context, not when they are sent.
        appendComment(message);

        // The sound depends on the sender: the player's own comments play SubmitMessage, everyone
        // else's play ReceiveMessage.
        if (message.getSender().isCurrentPlayer()) Sound.Play(getAssetContext(), "SubmitMessage");
        else Sound.Play(getAssetContext(), "ReceiveMessage");
    }

    @Override
    public void onParticipantJoined(ChatContext context, ChatParticipant participant)
    {

    }

    @Override
    public void onParticipantLeft(ChatContext context, ChatParticipant participant)
    {

    }

    @Override
    public void onContextClosed(ChatContext context)
    {
        presentModalScreen(new ErrorOverlay(getGame(), "error", "Information", "This chat session has been closed by the server."){
            @Override
            public void onDismiss()
            {
                // Dismissing the notice pops this screen off the game's screen stack as well.
                game.popScreen();
            }
        });
    }

    /**
     * inputlabel edited
     *
     * @param input the input being edited
     */
    @Override
    public void editedInput(InputLabel input)
    {

    }

    /**
     * input is finished
     *
     * @param input the input that's finished
     */
    @Override
    public void finishedEditing(InputLabel input)
    {

    }

    /**
     * invoked when the user presses enter
     *
     * @param input The inputlabel that has been confirmed
     */
    @Override
    public void inputComplete(InputLabel input)
    {
        Logger.activity(TAG, "Sent Comment");

        // The text is sent as typed; no row is added until onMessageReceived.
        chatContext.send(input.getText());
    }

    @Override
    public void cancelInput(InputLabel input)
    {

    }
}
