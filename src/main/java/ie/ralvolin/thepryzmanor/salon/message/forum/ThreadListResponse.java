package ie.ralvolin.thepryzmanor.salon.message.forum;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;
import ie.ralvolin.thepryzmanor.salon.model.ForumThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Server response to a request from the client to see a list of threads.
 */
public class ThreadListResponse extends Response
{
    /**
     * Initialised empty, so getThreads never returns null, even before deserialize runs.
     */
    protected List<ForumThread> threads = new ArrayList<>();

    public ThreadListResponse()
    {
        super(SalonMessageMap.THREAD_LIST_RESPONSE.getAddress());
    }

    /**
     * Fill this message's fields with data from the passed parcel instance
     *
     * @param parcel the data-wrapper to read data from
     */
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        // The parcel's list is read into the existing field as ForumThread elements.
        parcel.getList(threads, ForumThread.class);
    }

    public List<ForumThread> getThreads()
    {
        // Returns the field itself, not a copy.
        return threads;
    }
}
