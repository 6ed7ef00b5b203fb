package ie.ralvolin.thepryzmanor.salon.message.forum;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;

/**
 * This message is sent by the server to the client and contains the ID of the chat stream the client will need to
 * send messages to.
 */
public class ChatStream extends Response
{
    /**
     * The id of the chat session, passed to {@link ie.ralvolin.game.networking.chat.ChatContext} when joining.
     */
    protected int chatStreamID;

    public ChatStream()
    {
        super(SalonMessageMap.CHAT_STREAM.getAddress());
    }

    /**
     * Fill this message's fields with data from the passed parcel instance
     *
     * @param parcel the data-wrapper to read data from
     */
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        // The body is one int; a shorter parcel makes getInt throw ParcelUnderflowException.
        chatStreamID = parcel.getInt();
    }

    public int getChatStreamID()
    {
        return chatStreamID;
    }
}
