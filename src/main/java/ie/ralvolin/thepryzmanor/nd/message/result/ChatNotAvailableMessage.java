/*
 * Message with no payload: the constructor binds it to the CHAT_NOT_AVAILABLE address, and it
 * overrides neither serialize nor deserialize.
 */
package ie.ralvolin.thepryzmanor.nd.message.result;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class ChatNotAvailableMessage extends Message {

    public ChatNotAvailableMessage() {
        super(NameDropperMessageMap.CHAT_NOT_AVAILABLE.getAddress());
    }
}
