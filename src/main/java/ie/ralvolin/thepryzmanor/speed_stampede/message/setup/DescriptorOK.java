/*
 * A response with no fields of its own; only its address, taken from the message map, sets it
 * apart.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class DescriptorOK extends Response {
    public DescriptorOK() {
        super(SpeedStampedeMessageMap.DESCRIPTOR_OK.getAddress());
    }
}
