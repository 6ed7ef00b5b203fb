/*
 * A body-less response to a guess that hit a distractor; the DISTRACTOR_GUESS address alone
 * carries the outcome.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class DistractorGuess extends Response {

    public DistractorGuess() {
        super(SpeedStampedeMessageMap.DISTRACTOR_GUESS.getAddress());
    }

}
