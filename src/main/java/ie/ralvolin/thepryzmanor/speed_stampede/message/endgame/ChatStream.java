/*
 * Carries a chat stream ID, read as a single int from the message body.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.endgame;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class ChatStream extends Message {

    /**
     * Zero until deserialize runs.
     */
    protected int chatStreamID;

    public ChatStream() {
        super(SpeedStampedeMessageMap.CHAT_STREAM.getAddress());
    }

    @Override
    public void deserialize(Parcel data) throws ParcelUnderflowException, FieldTypeMismatchException {
        // If no int is left in the parcel, the parcel's underflow exception propagates to the
        // caller.
        chatStreamID = data.getInt();
    }

    public int getChatStreamID(){
        return chatStreamID;
    }

}
