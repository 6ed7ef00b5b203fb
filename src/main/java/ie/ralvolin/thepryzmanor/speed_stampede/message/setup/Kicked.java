/*
 * A message with no payload; only its address, taken from the message map, identifies it to
 * receivers.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class Kicked extends Message {
    public Kicked() {
        super(SpeedStampedeMessageMap.KICKED.getAddress());
    }
}
