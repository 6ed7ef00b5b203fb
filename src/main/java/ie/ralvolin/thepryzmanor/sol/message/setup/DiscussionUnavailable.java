/*
 * Response with no payload: arriving at the DISCUSSION_UNAVAILABLE address is the whole message.
 */
package ie.ralvolin.thepryzmanor.sol.message.setup;

import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;

public class DiscussionUnavailable extends Response {
    public DiscussionUnavailable() {
        super(SliceOfLifeMessageMap.DISCUSSION_UNAVAILABLE.getAddress());
    }
}
