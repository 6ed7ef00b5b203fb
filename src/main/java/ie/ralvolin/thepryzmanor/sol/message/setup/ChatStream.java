/*
 * Response carrying the ID of a chat stream. deserialize reads a single int into chatStreamID, and
 * getChatStreamID returns it. Before deserialize runs, the field holds the int default of 0.
 */
package ie.ralvolin.thepryzmanor.sol.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;

public class ChatStream extends Response {
    protected int chatStreamID;

    public ChatStream() {
        super(SliceOfLifeMessageMap.CHAT_STREAM.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        chatStreamID = parcel.getInt();
    }

    public int getChatStreamID() {
        return chatStreamID;
    }
}
