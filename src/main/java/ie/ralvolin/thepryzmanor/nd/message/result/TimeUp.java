/*
 * Message with no payload, bound to the TIME_UP address; it adds no fields and overrides no
 * serialization methods.
 */
package ie.ralvolin.thepryzmanor.nd.message.result;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class TimeUp extends Message {

    public TimeUp() {
        super(NameDropperMessageMap.TIME_UP.getAddress());
    }
}
