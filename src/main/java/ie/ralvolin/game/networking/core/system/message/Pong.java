/*
 * Payload-free pong, addressed to PONG; Hummingbird sends one for every received ping.
 */
package ie.ralvolin.game.networking.core.system.message;

import ie.ralvolin.game.networking.core.system.SystemMessageMap;
import ie.ralvolin.game.networking.message.Message;

public class Pong extends Message {
    public Pong() {
        super(SystemMessageMap.PONG.getAddress());
    }
}
