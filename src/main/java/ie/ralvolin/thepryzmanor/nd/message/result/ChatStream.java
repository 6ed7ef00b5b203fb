/*
 * Incoming message for the CHAT_STREAM address holding one int chat stream ID, which deserialize
 * reads and getChatStreamID returns.
 */
package ie.ralvolin.thepryzmanor.nd.message.result;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class ChatStream extends Message {

    protected int chatStreamID;

    public ChatStream() {
        super(NameDropperMessageMap.CHAT_STREAM.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The value is stored without a check, so 0 is also what getChatStreamID gives before any
        // deserialize call.
        this.chatStreamID = parcel.getInt();
    }

    public int getChatStreamID() {
        return chatStreamID;
    }
}
