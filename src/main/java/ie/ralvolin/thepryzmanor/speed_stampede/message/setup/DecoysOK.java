/*
 * An empty response that only its address, taken from the message map, identifies.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class DecoysOK extends Response {
    public DecoysOK() {
        super(SpeedStampedeMessageMap.DECOYS_OK.getAddress());
    }
}
