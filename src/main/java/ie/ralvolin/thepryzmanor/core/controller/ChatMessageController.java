/*
 * Fills a message view's "received", "sender", "message" and "avatar" children from one
 * ChatMessage. Each child is optional and is skipped when the root has no view with that id. By
 * default the sent date is formatted as a short date and time in the US locale.
 */
package ie.ralvolin.thepryzmanor.core.controller;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.chat.message.ChatMessage;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;

import java.text.DateFormat;
import java.util.Locale;

public class ChatMessageController {

    private DateFormat dateFormatter;
    private View root;
    private ChatMessage message;

    public ChatMessageController(View root, ChatMessage message) {
        this(root, message, DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT,
                Locale.US));
    }

    public ChatMessageController(View root, ChatMessage message,
                                 DateFormat dateFormatter) {
        this.root = root;
        this.message = message;
        this.dateFormatter = dateFormatter;
    }

    public void bind() {
        Label received = (Label)root.getViewById("received");
        Label sender = (Label)root.getViewById("sender");
        Label text = (Label)root.getViewById("message");
        Avatar avatar = (Avatar)root.getViewById("avatar");
        if(received != null)
            received.setText(dateFormatter.format(message.getSentDate()));
        if(sender != null)
            sender.setText(message.getSender().getPlayer().getUsername());
        if(text != null) {
            text.setText(message.getText());
        }
        if(avatar != null)
            avatar.setPlayer((TPMPlayer)message.getSender().getPlayer());
    }

}
