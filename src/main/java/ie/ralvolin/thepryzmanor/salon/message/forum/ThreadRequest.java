package ie.ralvolin.thepryzmanor.salon.message.forum;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;
import ie.ralvolin.thepryzmanor.salon.model.ForumThread;

/**
 * This is the first step in retrieving a chat context instance from the server. The client sends this message to
 * the server to inform it that they wish to join the chat for a specified thread.
 */
public class ThreadRequest extends Request
{
    protected GameEndpoint threadGameType;
    protected int id;

    public ThreadRequest(ForumThread thread)
    {
        super(SalonMessageMap.THREAD_REQUEST.getAddress());
        // Only the thread ID is kept; threadGameType is never set and never serialized.
        this.id = thread.getID();
    }

    /**
     * Serialize all data and put into passed parcel instance
     *
     * @param parcel the destination data-wrapper to write into
     */
    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException
    {
        // The wire body is this single int, the thread ID.
        parcel.putInt(id);
    }
}
