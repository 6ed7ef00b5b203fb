/*
 * Bare message whose only content is the LEAVE_REQUEST address from ChatMessageMap.
 */
package ie.ralvolin.game.networking.chat.message;

import ie.ralvolin.game.networking.chat.ChatMessageMap;
import ie.ralvolin.game.networking.message.Message;

public class LeaveRequest extends Message {

    public LeaveRequest() {
        super(ChatMessageMap.LEAVE_REQUEST.getAddress());
    }

}
