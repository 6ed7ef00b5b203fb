package ie.ralvolin.thepryzmanor.salon.message.forum;

import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;

/**
 * This message signals that the requested thread cannot be joined.
 */
public class ThreadUnavailable extends Response
{

    public ThreadUnavailable()
    {
        // No body fields are read or written; the message type alone carries the meaning.
        super(SalonMessageMap.THREAD_UNAVAILABLE.getAddress());
    }
}
