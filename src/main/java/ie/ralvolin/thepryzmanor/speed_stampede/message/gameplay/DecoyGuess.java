/*
 * A body-less response to a guess that hit a decoy; the DECOY_GUESS address alone carries the
 * outcome.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class DecoyGuess extends Response {

    public DecoyGuess() {
        super(SpeedStampedeMessageMap.DECOY_GUESS.getAddress());
    }

}
