/*
 * Request with an empty body for past games; only its address identifies it.
 */
package ie.ralvolin.thepryzmanor.sol.message.setup;

import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;

public class PastGamesRequest extends Request {
    public PastGamesRequest() {
        super(SliceOfLifeMessageMap.PAST_GAMES_REQUEST.getAddress());
    }
}
