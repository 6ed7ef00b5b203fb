/*
 * Request with an empty body for today's game; only its address identifies it.
 */
package ie.ralvolin.thepryzmanor.sol.message.setup;

import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;

public class TodaysGameRequest extends Request {
    public TodaysGameRequest() {
        super(SliceOfLifeMessageMap.TODAYS_GAME_REQUEST.getAddress());
    }
}
