/*
 * A header-only message with no body; arriving on the CHAT_UNAVAILABLE address is the whole
 * signal.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.endgame;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class ChatUnavailable extends Message {

    public ChatUnavailable() {
        super(SpeedStampedeMessageMap.CHAT_UNAVAILABLE.getAddress());
    }

}
