/*
 * Bare message whose only content is the CONTEXT_CLOSED address from ChatMessageMap.
 */
package ie.ralvolin.game.networking.chat.message;

import ie.ralvolin.game.networking.chat.ChatMessageMap;
import ie.ralvolin.game.networking.message.Message;

public class ContextClosed extends Message {

    public ContextClosed() {
        super(ChatMessageMap.CONTEXT_CLOSED.getAddress());
    }

}
